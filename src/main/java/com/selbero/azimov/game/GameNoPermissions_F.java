/*
 * Builds in code, without a layout file, the screen shown to an attendee who opted out of the
 * attendee list. It contains a description with a show-more control and, below it, a button that
 * posts navigation to the settings path.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovButton;

public class GameNoPermissions_F extends AzimovFragmentImpl {

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle pSavedInstanceState) {
        // The vertical layout stacks the views in the order they are added, so the description
        // sits above the button.
        LinearLayout wrapper = new LinearLayout(getContext());
        wrapper.setOrientation(LinearLayout.VERTICAL);

        final View lDescriptionShowMoreV = ViewUtil.makeDescriptionShowMoreView(getContext(), getString(R.string.no_permission_game));
        wrapper.addView(lDescriptionShowMoreV);

        // And add a button that opens the settings
        AzimovButton settingsButton = new AzimovButton(getActivity());
        // The button is created in code rather than inflated, so its secondary background and text
        // color are set by hand.
        Reflect.setViewBackgroundDrawable(settingsButton, ContextCompat.getDrawable(getActivity(), R.drawable.btn_default_secondary_normal));
        settingsButton.setText(R.string.attendee_my_profile_settings);
        settingsButton.setTextColor(getResources().getColor(R.color.default_btn_secondary_text_color));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is requested by posting, through ReplaceInfoUtil, the Nav resolved
                // from the /settings path.
                ReplaceInfoUtil.post(Nav.byPath("/settings"));
            }
        });

        wrapper.addView(settingsButton);

        return wrapper;
    }
}
