package com.selbero.azimov.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.core.model.Prefs;
import com.selbero.azimov.AppRunner;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The feedback tests' user: opens a session's page an hour after its start and finds its form,
 * the views and texts on the screen.
 */
class FeedbackForms {

    static <T extends View> List<T> find(View view, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type, text));
        }
        return found;
    }

    /** The only view of the type (with the text) under the view. */
    static <T extends View> T one(View view, Class<T> type, String text) {
        List<T> found = find(view, type, text);
        if (found.size() != 1) {
            throw new AssertionError(found.size() + " " + type.getSimpleName() + " " + text);
        }
        return found.get(0);
    }

    static void waitShows(final Activity activity, final String text) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                for (TextView view : find(activity.getWindow().getDecorView(), TextView.class, text)) {
                    if (view.isShown()) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The form on the page of the session, opened an hour after the session starts. */
    static FeedbackViewGroup openSession(final Activity activity, long serial) throws Exception {
        Prefs.getInstance().setDebugDatetime(new Date(new Event(serial).timeStart().getTime() + 3600000));
        ReplaceInfoUtil.post(new Nav("/details?type=e&serial=" + serial));
        return form(activity);
    }

    /** The newest form on the screen, once there is one. */
    static FeedbackViewGroup form(final Activity activity) throws Exception {
        AppRunner.waitFor(new AppRunner.Condition() {
            public boolean holds() {
                return !find(activity.getWindow().getDecorView(), FeedbackViewGroup.class, null).isEmpty();
            }
        });
        List<FeedbackViewGroup> forms = find(activity.getWindow().getDecorView(), FeedbackViewGroup.class, null);
        return forms.get(forms.size() - 1);
    }
}
