package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BulletSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Locale;

/**
 * Renders the HTML tags of descriptions that Html.fromHtml leaves alone: list items (ul/ol/li)
 * become bulleted or numbered lines, and strike/del/s are struck through.
 */
public class AzimovTagHandler implements Html.TagHandler {

    /** The open lists, innermost last. */
    private final ArrayDeque<ListState> mLists = new ArrayDeque<>();

    public AzimovTagHandler() {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        String t = tag.toLowerCase(Locale.US);
        if ("ul".equals(t) || "ol".equals(t)) {
            if (opening) {
                mLists.addLast(new ListState("ol".equals(t)));
            } else if (!mLists.isEmpty()) {
                mLists.removeLast();
            }
            ensureLineBreak(output);
        } else if ("li".equals(t)) {
            if (opening) {
                ensureLineBreak(output);
                ListState list = mLists.peekLast();
                if (list != null && list.ordered) {
                    output.append(String.valueOf(list.next++)).append(". ");
                } else {
                    start(output, new Bullet());
                }
            } else {
                ensureLineBreak(output);
                end(output, Bullet.class, new BulletSpan(10));
            }
        } else if ("strike".equals(t) || "del".equals(t) || "s".equals(t)) {
            if (opening) {
                start(output, new Strike());
            } else {
                end(output, Strike.class, new StrikethroughSpan());
            }
        }
    }

    private static void ensureLineBreak(Editable output) {
        int len = output.length();
        if (len > 0 && output.charAt(len - 1) != '\n') {
            output.append('\n');
        }
    }

    /** Marks where a tag opened, with an empty span of the marker's type. */
    private static void start(Editable output, Object mark) {
        int len = output.length();
        output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    /** Replaces the last marker of this type by the real span, from the marker to the end. */
    private static void end(Editable output, Class<?> kind, Object replace) {
        int len = output.length();
        Object[] marks = output.getSpans(0, len, kind);
        if (marks.length == 0) {
            return;
        }
        Object mark = marks[marks.length - 1];
        int where = output.getSpanStart(mark);
        output.removeSpan(mark);
        if (where != len) {
            output.setSpan(replace, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class ListState {
        final boolean ordered;
        int next = 1;

        ListState(boolean ordered) {
            this.ordered = ordered;
        }
    }

    private static class Bullet {
    }

    private static class Strike {
    }
}
