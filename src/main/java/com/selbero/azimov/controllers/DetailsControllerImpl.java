package com.selbero.azimov.controllers;

import android.view.Menu;

import com.pritelor.core.model.Product;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The details page of the object of the page's nav, with the sections that the product's section
 * factory makes of it; no bottom bar. Subclasses change the sections, the menu and the bar.
 */
public class DetailsControllerImpl implements DetailsController {

    protected final DetailsView mView;
    protected final Nav mNav;
    protected final DataObject mDataObject;
    protected DetailsSectionFactory mFactory;
    private HeaderSectionImpl mHeader;
    private List<DetailsSection> mSections = new ArrayList<>();

    public DetailsControllerImpl(DetailsView view) {
        mView = view;
        mNav = ((AzimovFragment) view.getFragment().get()).getNav();
        mDataObject = mNav.obj();
        // the screen keeps its nav, and the nav its object: a page made again reads it again
        if (mDataObject != null) {
            mDataObject.refresh();
        }
    }

    /** The factory of the object's sections. */
    protected DetailsSectionFactory getSectionFactory() {
        return Product.getInstance().getDetailsSectionFactory(mDataObject, mView);
    }

    @Override
    public void createSections() {
        if (mDataObject != null) {
            mFactory = getSectionFactory();
            mSections = buildSections();
        }
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BottomBarView bar = mView.getBottomBar();
                if (bar != null) {
                    initBottomBar(bar);
                    mView.showBottomBar(hasBottomBar());
                }
            }
        });
    }

    /** The sections below the header; keeps the first header made. */
    protected List<DetailsSection> buildSections() {
        List<DetailsSection> sections = new ArrayList<>();
        for (DetailsSection section : mFactory.createSections()) {
            if (!(section instanceof HeaderSectionImpl)) {
                sections.add(section);
            } else if (mHeader == null) {
                mHeader = (HeaderSectionImpl) section;
            }
        }
        return sections;
    }

    /** True when the page shows its bottom bar. */
    protected boolean hasBottomBar() {
        return false;
    }

    /** Puts the page's items in its bottom bar. */
    protected void initBottomBar(BottomBarView bar) {
    }

    @Override
    public String getDetailsType() {
        return mDataObject == null ? "" : mDataObject.getDetailsDisplayType();
    }

    @Override
    public List<DetailsSection> getSections() {
        return mSections;
    }

    @Override
    public HeaderSectionImpl getHeaderSection() {
        return mHeader;
    }

    @Override
    public DataObject getDataObject() {
        return mDataObject;
    }

    @Override
    public void createMenu(Menu menu) {
    }

    @Override
    public void reloadSections() {
        if (mFactory == null) {
            return;
        }
        mDataObject.refresh();
        mSections = buildSections();
        if (mHeader != null) {
            mHeader.refresh();
        }
    }

    @Override
    public void onDestroy() {
        mSections = new ArrayList<>();
    }
}
