package com.selbero.azimov.interfaces;

import android.view.View;

import java.util.Date;

/**
 * A row of the favorites ("my agenda") list that is not a content object, such as a private
 * meeting. The list orders rows by their start date.
 */
public interface FavoriteListItem {

    View buildView(View convertView);

    Date getStartDate();
}
