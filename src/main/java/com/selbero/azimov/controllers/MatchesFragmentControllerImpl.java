/*
 * Runs a screen that lists matches in grouped rows, with a header, an empty-state view and
 * multi-select deletion. Matches are read through a MatchesControllerImpl. createMatchRows then
 * regroups them into the MatchGroup list that the adapter was built on, filtering by the nav's
 * detail display types, and notifies the adapter. Cached matches load on a background thread at
 * construction. populateData starts a network request, and a MatchesDownloaded bus event re-reads
 * the cache. createHeaderView and createEmptyView must run before populateData or any bus event,
 * since those paths dereference mHeaderView and mEmptyView. Bus events arrive only between
 * onResume and onPause.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.MatchesAdapter;
import com.selbero.azimov.factories.MatchRowFactory;
import com.selbero.azimov.factories.MatchViewFactory;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.MatchesController;
import com.selbero.azimov.interfaces.MatchesFragmentController;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.MatchesDownloaded;
import com.selbero.azimov.pojo.MatchGroup;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.LinkedIn;
import com.selbero.azimov.services.MatchesApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.MatchView;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class MatchesFragmentControllerImpl implements MatchesFragmentController {

    private static final String TAG = MatchesFragmentControllerImpl.class.toString();
    private final Activity mActivity;
    private final Nav mNav;
    private MatchViewFactory mMatchViewFactory;
    private MatchRowFactory mMatchRowFactory;
    private final MatchesAdapter mAdapter;
    private EmptyView mEmptyView;

    private ActionMode mActionMode;
    /**
     * Replaced in the constructor by the nav's list; when that list is empty, createMatchRows
     * keeps every match instead of filtering.
     */
    private List<String> mDetailDisplayTypes = new ArrayList<>();
    /**
     * Records an analytics event, then navigates to tag selection, passing the current attendee id
     * as a string serial.
     */
    private View.OnClickListener editTagsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Analytics.getInstance().trackEvent(mNav, "Edit Tags Opened", null);

            Nav nav = new Nav("/tags_selection");
            nav.setSerial(AttendeeApi.getInstance().getCurrentAttendeeId() + "");
            ReplaceInfoUtil.post(nav);
        }
    };

    private View.OnClickListener linkedInLoginOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LinkedIn.getLinkedInFriendsAndProfile();
        }
    };
    private MatchesApi mMatchesApi = new MatchesApi();
    private View mHeaderView;
    /**
     * This same list instance is handed to the adapter, so createMatchRows clears and refills it
     * in place rather than assigning a new list; copy-on-write lets a reader iterate while it is
     * being rebuilt.
     */
    private List<MatchGroup> mMatchGroups = new CopyOnWriteArrayList<>();
    private Context mContext;
    /**
     * Shows the loading state while login runs; failure or cancel restores the default state, and
     * the success callback leaves the state unchanged.
     */
    private View.OnClickListener mNotLoggedInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEmptyView.setState(EmptyView.STATE_LOADING);
            AttendeeApi.getInstance().login((FragmentActivity) mActivity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onAttendeeActivated(boolean wasAlreadyLoggedIn) {
                }

                @Override
                public void onFail() {
                    mEmptyView.setState(EmptyView.STATE_DEFAULT);
                }

                @Override
                public void onCancel() {
                    mEmptyView.setState(EmptyView.STATE_DEFAULT);
                }
            });
        }
    };

    private MatchesController mMatchesController;

    /**
     * A null result from badge activation counts as failure; only a true result repopulates the
     * screen.
     */
    private View.OnClickListener mNoBadgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttendeeApi.getInstance().activateBadge(mActivity, new OnFinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    if (success != null && success) {
                        populateData();
                    }
                }
            });
        }
    };
    /**
     * Views currently activated during action mode; the delete action reads it and
     * onDestroyActionMode clears it.
     */
    private Set<MatchView> mSelectedMatchViews = new HashSet<>();
    /**
     * Returning false while an action mode is already active means a second long press is not
     * consumed; otherwise it starts the mode and selects the pressed view as the first item.
     */
    private View.OnLongClickListener mOnMatchViewLongPress = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (mActionMode != null) {
                return false;
            }

            mActionMode = ((AppCompatActivity) mActivity).startSupportActionMode(mActionModeCallback);
            setViewActivated(view);

            return true;
        }
    };

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The matches are copied into a new list before finish is called, because finishing
            // runs onDestroyActionMode, which empties mSelectedMatchViews.
            if (item.getItemId() == R.id.menu_item_delete) {
                List<Match> selectedToDelete = new ArrayList<Match>();
                for (MatchView matchView : mSelectedMatchViews) {
                    final Match match = matchView.getMatch();
                    selectedToDelete.add(match);

                    Analytics.getInstance().trackEvent(mNav.getAnalytics(), "Hide Match",
                            match.getTitle());
                }
                deleteMatches(selectedToDelete);

                mActionMode.finish();

                return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resetting to null lets the next long press start a new action mode and routes plain
            // clicks back to normal behaviour.
            mActionMode = null;

            for (MatchView view : mSelectedMatchViews) {
                view.setActivated(false);
            }

            mSelectedMatchViews.clear();
        }
    };

    /**
     * Toggles the view's activated flag and its membership in the selection together: the first
     * call activates and adds it; a second call deactivates it, and the failed add leads to its
     * removal.
     */
    private void setViewActivated(View view) {
        view.setActivated(!view.isActivated());

        boolean added = mSelectedMatchViews.add((MatchView) view);

        if (!added) {
            mSelectedMatchViews.remove(view);
        }
    }

    /**
     * In action mode a click toggles selection instead of opening the match; otherwise the click
     * goes to the MatchView's own handler.
     */
    private View.OnClickListener mOnMatchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mActionMode != null) {
                setViewActivated(view);
            } else {
                ((MatchView) view).onClick(view);
            }
        }
    };

    private View.OnClickListener mSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReplaceInfoUtil.post(new Nav("/settings"));
        }
    };

    /**
     * The fragment's activity is stored as is and is later cast to FragmentActivity and
     * AppCompatActivity. The detail types are read before MatchesControllerImpl is built, so the
     * controller receives the nav's list, and the cache load starts last, after the adapter
     * exists.
     */
    public MatchesFragmentControllerImpl(AzimovFragment fragment) {
        mContext = Controller.getContext();
        mActivity = fragment.getActivity();
        mNav = fragment.getNav();

        mMatchViewFactory = new MatchViewFactory(mActivity, mNav);
        mMatchRowFactory = new MatchRowFactory(mMatchViewFactory);
        mAdapter = new MatchesAdapter(mMatchGroups, mOnMatchViewLongPress,
                mOnMatchClickListener, mMatchRowFactory);

        mDetailDisplayTypes = mNav.getDetailDisplayTypes();

        mMatchesController = new MatchesControllerImpl(mDetailDisplayTypes);
        loadSavedRecommendations();
    }

    /**
     * The cache is read off the UI thread; rebuilding rows and notifying the adapter are posted
     * back to the UI thread because the adapter's backing list changes there.
     */
    private void loadSavedRecommendations() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                mMatchesController.createMatchesFromLocalCache();

                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createMatchRows();
                        mAdapter.notifyDataSetChanged();

                    }
                });


            }
        }).start();
    }


    /**
     * On success the cache is re-read on the thread that delivers the event, and the rows are
     * rebuilt on the UI thread. On failure a connectivity check shows a message. In both cases the
     * empty view returns to its default state.
     */
    @Subscribe
    public void onMatchesDownload(MatchesDownloaded download) {
        if (download.success) {
            mMatchesController.createMatchesFromLocalCache();

            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createMatchRows();

                    mAdapter.notifyDataSetChanged();
                }
            });

        } else {
            NetworkUtil.internetConnectedOrCrouton(mActivity);
        }

        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEmptyView.setState(EmptyView.STATE_DEFAULT);
            }
        });
    }

    /**
     * Walks the matches in order and appends each kept match to the current group. When a group
     * rejects a match, that group is stored and a new group is started with the match. For
     * example, if A and B fit but C is rejected, the rows are [A,B] and [C]. The last group is
     * added only if non-empty, so no matches yields no rows.
     */
    private void createMatchRows() {
        mMatchGroups.clear();
        final Collection<Match> matches = mMatchesController.getMatches();
        MatchGroup matchGroup = new MatchGroup();

        for (Match match : matches) {
            // A match with no data object never counts as a detail match.
            final boolean isDetailMatch = match.getDataObject() != null
                    && mDetailDisplayTypes.contains(match.getDataObject().getDetailsDisplayType());

            // Filtering applies only when detail types were configured; with an empty list every
            // match is kept.
            if (mDetailDisplayTypes.size() != 0 && !isDetailMatch) {
                continue;
            }

            boolean added = matchGroup.add(match);

            if (!added) {
                mMatchGroups.add(matchGroup);
                matchGroup = new MatchGroup();
                matchGroup.add(match);
            }
        }

        if (matchGroup.size() > 0) {
            mMatchGroups.add(matchGroup);
        }
    }

    /**
     * Two overloads with the same name: Otto dispatches on the parameter type, so each event type
     * gets its own handler, and both repopulate.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeDbReady event) {
        populateData();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        populateData();
    }


    /**
     * With an attendee database present, it requests fresh matches and shows the header; otherwise
     * it hides the header. In both cases the empty-state view is refreshed and made visible.
     */
    @Override
    public void populateData() {
        if (AttendeeApi.getInstance().isDBPresent(Controller.getContext())) {
            sendRequest();
            mHeaderView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            mHeaderView.setVisibility(View.GONE);
        }
        updateDefaultEmptyView();
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Because inflate is called with attachToRoot true, it returns the passed parent rather than
     * the layout's root, so the padding and later visibility changes apply to that whole parent
     * group.
     */
    @Override
    public void createHeaderView(ViewGroup header) {
        // 8 dp converted to pixels for the current screen density.
        final int paddingPixels = Util.dpToPixel(8);
        mHeaderView = LayoutInflater.from(mContext)
                .inflate(R.layout.header_matches, header, true);

        mHeaderView.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);

        final TextView txtInstructionsTitle = (TextView) mHeaderView.findViewById(R.id.txt_instructions_title);
        final TextView txtInstructionsSubtitle = (TextView) mHeaderView.findViewById(R.id.txt_instructions_subtitle);
        final TextView txtEdit = (TextView) mHeaderView.findViewById(R.id.btn_edit);

        txtInstructionsTitle.setText(Settings.getString("SEMANTICS_matches_instructions_title", R.string.SEMANTICS_matches_instructions_title));
        txtInstructionsSubtitle.setText(Settings.getString("SEMANTICS_matches_instructions_subtitle", R.string.SEMANTICS_matches_instructions_subtitle));
        txtEdit.setText(Settings.getString("SEMANTICS_matches_instructions_accessory_button_title", R.string.SEMANTICS_matches_instructions_accessory_button_title));
        // Without a login or a current attendee it opens the profile screen; otherwise it opens
        // tag selection keyed by the attendee's serial.
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Attendee attendee = AttendeeApi.getInstance().getCurrentAttendee();
                if (!AttendeeApi.getInstance().isLoggedIn() || attendee == null) {
                    ReplaceInfoUtil.post(new Nav("/my_profile"));
                } else {
                    Nav nav = new Nav("/tags_selection");
                    nav.setSerial(attendee.serial() + "");
                    ReplaceInfoUtil.post(nav);
                }

            }
        });

    }

    /**
     * The empty view starts in the loading state from createDefaultEmptyView, then
     * updateDefaultEmptyView may switch it to the default state.
     */
    @Override
    public EmptyView createEmptyView() {
        mEmptyView = new EmptyView(mContext);
        createDefaultEmptyView();
        updateDefaultEmptyView();

        return mEmptyView;
    }

    @Override
    public void setScrollState(int scrollState) {
    }

    protected View createDefaultEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(Controller.getContext());
        // Inflated without a parent, so the layout is attached only through addView on the empty
        // view.
        View view = inflater.inflate(R.layout.empty_matches, null);
        mEmptyView.addView(view);
        mEmptyView.setState(EmptyView.STATE_LOADING);
        return view;
    }

    /**
     * Fills the default-state view for the first failing condition in priority order: not logged
     * in, restricted, opted out of the attendee list, badge not activated. When all pass and the
     * database exists, it invites adding tags. In the remaining case it falls back to the loading
     * state.
     */
    private void updateDefaultEmptyView() {
        View view = mEmptyView.getStateView(EmptyView.STATE_DEFAULT);

        final Button btnLogin = (Button) view.findViewById(R.id.btn_utility);
        final TextView txtTitle = (TextView) view.findViewById(R.id.empty_title);
        final ImageView imgIcon = (ImageView) view.findViewById(R.id.empty_picture);
        final TextView txtSubtitle = (TextView) view.findViewById(R.id.empty_subtitle);

        // Visibility is reset on every call because earlier branches hide the button or icon, and
        // this method runs again from populateData.
        txtSubtitle.setVisibility(View.GONE);
        btnLogin.setVisibility(View.VISIBLE);
        imgIcon.setVisibility(View.VISIBLE);

        // Set before the checks so that only the final branch needs to override it with the
        // loading state.
        mEmptyView.setState(EmptyView.STATE_DEFAULT);



        if (!AttendeeApi.getInstance().isLoggedIn()) {
            imgIcon.setImageResource(R.drawable.attendee_list_login);

            btnLogin.setOnClickListener(mNotLoggedInClickListener);
            btnLogin.setText(R.string.login);
            txtTitle.setText(Settings.getString("SEMANTICS_tag_login_title", R.string.no_login_attendee_msg));
        } else if (!Restrictions.getInstance().isAllowed(Restrictions.Permission.attendee_list)) {
            imgIcon.setImageResource(R.drawable.attendee_list_login);
            btnLogin.setVisibility(View.GONE);
            txtTitle.setText(Settings.getString("SEMANTICS_no_permission_attendee_list", R.string.no_permission_attendee_list));
        } else if (!AttendeeApi.getInstance().hasAttendeeListPermission()) {
            imgIcon.setImageResource(R.drawable.attendee_list_login);
            btnLogin.setText(R.string.attendee_my_profile_settings);
            btnLogin.setOnClickListener(mSettingsClickListener);
            txtTitle.setText(Settings.getString("SEMANTICS_no_permission_attendee_list_has_optout", R.string.no_permission_attendee_list));
        } else if (AttendeeApi.getInstance().needsBadgeActivation(mActivity)) {
            imgIcon.setVisibility(View.GONE);

            btnLogin.setOnClickListener(mNoBadgeClickListener);
            btnLogin.setText(R.string.btn_link_badge);

            txtTitle.setText(Settings.getString("SEMANTICS_tag_badge_title", R.string.error_matches_no_badge));
        } else if (AttendeeApi.getInstance().isDBPresent(mActivity.getApplicationContext())) {
            imgIcon.setImageResource(R.drawable.networking_tags);
            btnLogin.setOnClickListener(editTagsOnClick);
            btnLogin.setText(R.string.ADD_TAGS);
            txtTitle.setText(Settings.getString("SEMANTICS_description_matches", R.string.description_matches));
        } else {
            mEmptyView.setState(EmptyView.STATE_LOADING);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onRestore(Bundle savedInstanceState) {
    }

    @Override
    public void onSave(Bundle outState) {
    }

    /**
     * Finishing the mode runs onDestroyActionMode, which deactivates and clears the selected
     * views; the field is also cleared here directly.
     */
    @Override
    public void onStop() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    /**
     * Registration is paired with onPause, so download and login events reach this controller only
     * while the screen is resumed.
     */
    @Override
    public void onResume() {
        BusProvider.register(this);
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
    }

    @Override
    public void onDestroy() {
        mMatchRowFactory = null;
        mMatchViewFactory = null;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * The result is not returned here; download results are handled by onMatchesDownload.
     */
    private void sendRequest() {
        mMatchesApi.getMatches(mDetailDisplayTypes);
    }

    /**
     * The deletion runs on a background thread; the rows are then rebuilt from the controller's
     * remaining matches on the UI thread.
     */
    public void deleteMatches(final List<Match> selectedToDelete) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                mMatchesController.deleteMatches(selectedToDelete);

                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createMatchRows();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }
}
