/*
 * Explains the game to a visitor who is not logged in and offers a login button. When the view is
 * created, it reads one JSON settings object and inflates a row for each object in its
 * instructions array. It labels the button from the same object, and the button starts the
 * AttendeeApi login with the host activity.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This page provides information about what a user can do with the game module and how they can
 * access it by logging in.
 */
public class GameIntroLogin_F extends Azimov_F {

    private static final String TAG = GameIntroLogin_F.class.getCanonicalName();

    @Override
    public View onCreateView(LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState) {
        return pInflater.inflate(R.layout.game_intro_login, pContainer, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get the instructions
        final JSONObject lInstructionsObj = Settings.getJSONObject("SEMANTICS_game_intro_instructions");

        // Populate the instructions
        final LinearLayout lInstructionsLL = (LinearLayout) view.findViewById(R.id.game_login_instructions);
        // optJSONArray returns null when the key is absent or is not an array; in that case no
        // rows are added.
        final JSONArray lInstructionsArray = lInstructionsObj.optJSONArray("instructions");
        if (lInstructionsArray != null) {
            for (int i = 0; i < lInstructionsArray.length(); i++) {
                final JSONObject lInstructionObj = lInstructionsArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, but the loop index still
                // advances. So if entry 0 is skipped, no row gets the larger tablet margin.
                if (lInstructionObj == null) {
                    continue;
                }

                // Render this instruction
                final View lInstructionV = LayoutInflater.from(getActivity()).inflate(R.layout.game_intro_login_instruction, lInstructionsLL, false);

                // Icon
                final ImageView lIconIV = (ImageView) lInstructionV.findViewById(R.id.game_intro_login_instruction_icon);
                // optString returns an empty string when the key is missing, so a missing icon
                // hides the icon view instead of loading an empty URL.
                final String lIconUrl = lInstructionObj.optString("icon_url");
                if (!TextUtils.isEmpty(lIconUrl)) {
                    ImageUtil.PopulateImageView.with(lIconIV, lIconUrl).placeholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC).run();
                } else {
                    lIconIV.setVisibility(View.GONE);
                }

                // Text
                final TextView lTextTV = (TextView) lInstructionV.findViewById(R.id.game_intro_login_instruction_text);
                // A missing text key leaves the row with empty text.
                final String lText = lInstructionObj.optString("text");
                lTextTV.setText(lText);

                // Add the View
                final LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels. Each row gets 50 above and 50 below, so neighbouring rows
                // sit 100 apart; the first row on a tablet gets 150 above instead.
                int margin = 50;
                if (i == 0 && Util.isTablet()) {
                    margin = 150;
                }
                lLayoutParams.setMargins(0, margin, 0, 50);
                lInstructionsLL.addView(lInstructionV, lLayoutParams);
            }
        }

        // Get the button label
        final Button lOpenSettingsBtn = (Button) view.findViewById(R.id.game_login_btn);
        // The label comes from the login_button key and falls back to the string resource when
        // that key is absent.
        lOpenSettingsBtn.setText(lInstructionsObj.optString("login_button", getString(R.string.game_login_btn)));
        lOpenSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendeeApi.getInstance().login(getActivity(), null);
            }
        });
    }

}
