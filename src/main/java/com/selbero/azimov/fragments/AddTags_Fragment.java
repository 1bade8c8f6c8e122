/*
 * Lets the user edit the active tags of the item whose serial comes from the Nav.
 * onActivityCreated builds a TagsControllerImpl for that serial. The controller's active tags are
 * drawn as deletable TagViews in a scrolling holder. A cursor loader fills the suggestion list
 * from the search box. Tapping a suggestion adds that tag through the controller, and tapping a
 * tag view removes it. Between onResume and onPause the fragment observes the controller, and
 * every onTagUpdate rebuilds the holder. Save runs saveTags on a background thread and then leaves
 * the screen on the UI thread.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.TagCursorAdapter;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

/**
 * Allows the user to add tags
 */
public class AddTags_Fragment extends AzimovFragmentImpl implements TagObserver, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key that carries the search text from updateWithSearchText to onCreateLoader, which
     * falls back to "" when it is absent.
     */
    private static final String ARGS_SEARCH = "args_search";
    /**
     * A single loader id is used for every search, so restartLoader replaces the previous query
     * and only the cursor for the latest text reaches onLoadFinished.
     */
    private static final int LOADER_AUTO_COMPLETE_ID = 123542;

    /**
     * Stays null until onActivityCreated runs, which is why onResume and onPause check it before
     * touching the observer list.
     */
    private TagsController mTagController;

    private ViewGroup mHolderTags;
    private EditText mTxtAddTag;

    private ListView mListTags;
    /**
     * Gets no cursor until the first load finishes; onLoadFinished swaps each new cursor in.
     */
    private CursorAdapter mAutoCompleteAdapter;

    /**
     * Stops a second Save tap from starting another save thread. Nothing clears it,
     * so Save works once per fragment instance.
     */
    private volatile boolean mSaving;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tags, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller is scoped to this serial, so tags are read, matched and saved for the
        // item the Nav points at.
        String serial = getNav().getSerial();
        mTagController = new TagsControllerImpl(serial);

        // The order matters: initGlobalViews must run first because the other three init methods
        // use mHolderTags, mListTags and mTxtAddTag. initAutoComplete needs mTagController, since
        // restarting the loader calls onCreateLoader.
        initGlobalViews();
        initScrollView();
        initTags();
        initAutoComplete();
    }

    /**
     * Make view scroll into view
     */
    private void initScrollView() {

        final MaxHeightScrollView scrollView = (MaxHeightScrollView) getView().findViewById(R.id.layout_scroll);
        // Limits the holder's scroll area to a maximum height of 80, so a long set of tags scrolls
        // inside it.
        scrollView.setMaxHeight(80);

        // Any relayout of the holder, whether a tag is added, removed or all tags are rebuilt,
        // scrolls to the bottom, where addView puts the newest tag.
        mHolderTags.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Initialize the auto complete adapter
     */
    private void initAutoComplete() {

        mTxtAddTag.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke restarts the loader with the whole current text, not just the
                // typed characters.
                updateWithSearchText(s.toString());
            }

            @Override public void afterTextChanged(Editable s) {
            }
        });

        // Starts with a null cursor, so the list stays empty until the first load delivers rows.
        mAutoCompleteAdapter = new TagCursorAdapter(getApplicationContext(), null);

        // just load blank
        updateWithSearchText("");

        // The initial empty-text load was already requested above; its cursor reaches this adapter
        // through onLoadFinished.
        mListTags.setAdapter(mAutoCompleteAdapter);
        mListTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at a position must be a Tag, or this cast throws.
                Tag tag = (Tag) parent.getItemAtPosition(position);
                // The holder is not updated here. The new TagView appears only if the controller
                // answers addTag with an onTagUpdate.
                tag.setActive(true);

                // add the tag
                mTagController.addTag(tag);
            }
        });

    }

    /**
     * Restart the auto complete loader with the given search
     *
     * @param search the search
     */
    private void updateWithSearchText(String search) {

        Bundle args = new Bundle();
        args.putString(ARGS_SEARCH, search);

        // restartLoader drops any loader already running under this id and builds a new one
        // through onCreateLoader.
        getLoaderManager().restartLoader(LOADER_AUTO_COMPLETE_ID, args, this);
    }

    /**
     * Init the tags
     */
    private void initTags() {

        // load the active tags
        Collection<Tag> tags = mTagController.getActiveTags();

        // An empty collection leaves the holder empty.
        for (Tag tag : tags) {

            TagView tagView = createTagView(tag);
            mHolderTags.addView(tagView);
        }
    }

    /**
     * Create the tag view
     *
     * @param tag the tag
     * @return the view
     */
    private TagView createTagView(final Tag tag) {
        TagView tagView;

        // Receives mHolderTags, so the holder must already be found by initGlobalViews.
        tagView = new TagView(tag, getNav(), mHolderTags);
        tagView.enableDelete();
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes only through the controller; the view disappears when onTagUpdate
                // rebuilds the holder.
                mTagController.removeTag(tag);
            }
        });

        return tagView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mTagController != null) {
            // Updates that happen while the fragment is paused are not replayed, and the holder is
            // not rebuilt here, so they appear only with the next onTagUpdate.
            mTagController.registerObserver(this);
        }
    }

    @Override public void onPause() {
        super.onPause();

        if (mTagController != null) {
            mTagController.removeObserver(this);
        }
    }

    /**
     * Init the global views
     */
    private void initGlobalViews() {

        View view = getView();
        // When getView() returns null, the three view fields keep their previous values, which are
        // null on first use.
        if (view != null) {
            mHolderTags = (ViewGroup) view.findViewById(R.id.layout_tags_holder);
            mListTags = (ListView) view.findViewById(R.id.list_auto_complete);
            mTxtAddTag = (EditText) view.findViewById(R.id.txt_search_tags);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // add text actions to the action bar
        ViewUtil.addActionBarTextAction(menu, getString(R.string.cancel).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DualScreenUtils.goToPreviousScreen(getActivity());
            }
        });

        ViewUtil.addActionBarTextAction(menu, getString(R.string.save).toUpperCase(), new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                ((TextView) view).setText(getString(R.string.saving).toUpperCase());

                if (!mSaving) {

                    Analytics.getInstance().trackEvent(getNav(), "Tags Saved", null);

                    // Set on the UI thread before the thread starts, so a second tap always sees
                    // true.
                    mSaving = true;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // saveTags runs off the UI thread.
                            mTagController.saveTags();

                            // The label reset and navigation are posted back to the main thread,
                            // because views may only be touched there.
                            Util.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) view).setText(R.string.save);
                                    DualScreenUtils.goToPreviousScreen(getActivity());
                                }
                            });
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before super.onStop runs.
        Util.hideKeyboard(this);
        super.onStop();
    }

    @Override
    public void onTagUpdate(Collection<Tag> tags) {

        // Rebuilds from mTagController.getActiveTags() through initTags, not from the tags
        // argument.
        mHolderTags.removeAllViews();
        initTags();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args always comes from updateWithSearchText; the "" default covers a missing key.
        return mTagController.getAllTagsThatMatch(args.getString(ARGS_SEARCH, ""));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // CursorAdapter.swapCursor returns the old cursor without closing it.
        mAutoCompleteAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
