/*
 * Shows the session's live-poll counts: it returns a text view that reads a loading text at once,
 * asks SessionLiveApi for the object's live info, and later replaces the text with the counts or
 * with a generic error message.
 */
package com.selbero.azimov.pojo.sections;

import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.Util;

/**
 * The session's live polls: the counts of its polls and of its users on the session-live server.
 */
public class SessionLivePollsSection extends BaseSection {

    public SessionLivePollsSection(DetailsSectionFactory factory, DetailsDisplay display) {
        super(factory, display);
    }

    @Override
    public View createView() {
        final TextView text = new TextView(mFactory.getActivity());
        text.setText(R.string.loading_dots);
        SessionLiveApi.getInstance().getSessionLiveInfo(mFactory.getDataObject(), new SessionLiveApi.OnSessionLiveInfoListener() {
            @Override
            public void onSessionLiveInfo(final int radarCount, final int pollCount, int contentCount) {
                // Both callbacks post their text change through Util.runOnUiThread, so the view is
                // changed on that thread whichever thread calls the listener.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The format string gets the poll count first and the radar count second:
                        // 3 polls and 40 radar entries give arguments (3, 40).
                        text.setText(text.getContext().getString(R.string.session_live_polls_counts, pollCount, radarCount));
                    }
                });
            }

            @Override
            public void onFailed() {
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        text.setText(R.string.generic_error_msg);
                    }
                });
            }
        });
        return text;
    }
}
