package com.selbero.azimov.interfaces;

import android.view.Menu;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;

import java.util.List;

/**
 * What a details page shows of its object: the header and the sections (built off the main
 * thread), the details type whose tabs hold them, and the page's own menu items.
 */
public interface DetailsController {

    /** Builds the header and the sections; called on a worker thread. */
    void createSections();

    /** The display type whose tabs and sections the content database configures. */
    String getDetailsType();

    /** The sections below the header, in their order. */
    List<DetailsSection> getSections();

    /** The header section, or null when the page has none. */
    HeaderSectionImpl getHeaderSection();

    DataObject getDataObject();

    void createMenu(Menu menu);

    /** Reads the object again and builds the sections anew; the header shows the new values. */
    void reloadSections();

    void onDestroy();
}
