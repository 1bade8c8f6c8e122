/*
 * Shows the details page for one data object: a header section with an optional blurred
 * background, and a row of section tabs in a ViewPager whose header collapses as the first tab
 * scrolls. The details controller is chosen from the navigation target. A worker thread builds and
 * indexes the sections, then posts back to the main thread to add the header view. Once the header
 * has been measured, its height sizes the pager pages and the collapse distance. Scroll, refresh
 * and profile events arrive over the Otto bus while the fragment is resumed. Changing the profile
 * picture runs from the header's result code, through permission requests, to a gallery, camera,
 * social-import or remove flow.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.AttendeeDetailsController;
import com.selbero.azimov.controllers.DetailsControllerImpl;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.controllers.EditableDetailsController;
import com.selbero.azimov.controllers.LeadDetailsController;
import com.selbero.azimov.controllers.LeadEditableDetailsController;
import com.selbero.azimov.controllers.MediaPlayerControllerImpl;
import com.selbero.azimov.controllers.ShareControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.MediaPlayerController;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.ShareController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsTabControllerImpl;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.BottomBarUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AlphaForegroundColorSpan;
import com.selbero.azimov.view.AzimovScrollView;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the DetailsView that the details controllers receive in their constructors, and also as
 * the Otto subscriber for this page.
 */
public class DetailsView_Fragment extends AzimovFragmentImpl implements DetailsView {

    // request code of the profile picture chooser
    public static final int REQUEST_PROFILE_PICTURE = 63;

    /**
     * Static, so it can be raised without a reference to a live instance. The next instance to
     * reach onResume reloads its sections once and clears the flag, so only one instance reacts to
     * each raise.
     */
    public static boolean sReloadFlag = false;

    /**
     * Bundle key for the camera output file path. onSaveInstanceState writes it and onCreate reads
     * it back.
     */
    private static final String STATE_TEMP_IMAGE_PATH = "state_temp_image_path";

    private View mBaseView;
    private ViewGroup mHeaderContent;
    private View mActionBarPadding;
    private View mCroutonWrapper;
    private ViewGroup mCroutonPlace;
    private View mHeader;
    private View mTabMargin;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mSectionPager;
    private PagerAdapter mTabPagerAdapter;

    private ShareController mShareController;

    // views
    private View mLoadingLayout;

    // controllers
    private DetailsController mDetailsController;
    /**
     * Holds the tab list that is built from the controller's sections. It is read by the pager
     * adapter, the first-tab scroll helpers and refreshSections.
     */
    private DetailsTabController mTabController;

    // status flags
    private AtomicBoolean mHasLoaded = new AtomicBoolean();

    // header initial height
    private int mHeaderInitialHeight;

    // handler
    final Handler handler = new Handler(Looper.getMainLooper());

    // profile picture vars
    private static final int REQUEST_CODE_GALLERY = 1223;
    /**
     * Request code for the camera capture. Together with REQUEST_CODE_GALLERY it marks results
     * handled on the worker thread in onActivityResult. These are kept apart from
     * REQUEST_PROFILE_PICTURE, whose result code carries the action picked in the header.
     */
    private static final int REQUEST_CODE_IMAGE = 13242;
    /**
     * Set on the onActivityResult worker thread, then read by updateLoadProfileImage on that same
     * thread right after.
     */
    private Bitmap mUploadBitmap;
    /**
     * Local file path handed to the photo upload: the gallery item's DATA column, or the camera
     * temp file's path.
     */
    private String mPicturePath;

    /**
     * Camera output file. It survives activity recreation through the saved state and is shown in
     * the header while sections reload. It is deleted and cleared only after a successful upload.
     */
    private File mTempImage;

    // Index in the header content at which the header section view is inserted
    private static final int HEADER_INSERT_INDEX = 1;

    /**
     * The camera and storage helpers pair with permission request codes 8 and 7, which
     * onRequestPermissionsResult checks to resume the pending camera or gallery intent.
     */
    private DangerousPermissionHelper mCameraPermissionHelper = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private DangerousPermissionHelper mStoragePermissionHelper = new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Restores the camera temp file after recreation, so a capture result that arrives afterwards
     * can still be decoded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            //If there is a previous image to be restored we restore that
            String tempImagePath = savedInstanceState.getString(STATE_TEMP_IMAGE_PATH);
            if (!TextUtils.isEmpty(tempImagePath)) {
                mTempImage = new File(tempImagePath);
                // A saved path whose file has since gone is dropped, so no later step tries to
                // decode a missing file.
                if (!mTempImage.exists()) {
                    mTempImage = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_details, container, false);
    }

    /**
     * Tab titles are re-read only after initTabs has attached an adapter. An event that arrives
     * before that is ignored, and the titles are read fresh once the adapter is set.
     */
    @Subscribe
    public void onRefreshPagerTitles(RefreshPagerTitles refresh) {
        if (mTabStrip != null && mSectionPager != null
            && mSectionPager.getAdapter() != null) {

            mTabStrip.notifyDataSetChanged();
        }
    }

    /**
     * Editing takes precedence over type. An editing nav with path "/lead" gets
     * LeadEditableDetailsController, and any other editing nav gets EditableDetailsController. A
     * non-editing "/lead" gets LeadDetailsController, a non-editing object of type "attendee" gets
     * AttendeeDetailsController, and everything else gets DetailsControllerImpl.
     */
    private DetailsController getDetailsController() {
        final Nav nav = getNav();
        final boolean isLead = nav.getPath().equals("/lead");
        final DetailsControllerImpl impl;
        if (nav.isEditing() ) {
            if(isLead) {
                impl = new LeadEditableDetailsController(this);
            } else {
                impl = new EditableDetailsController(this);
            }

        } else if(isLead) {
            impl = new LeadDetailsController(this);
        } else {
            DataObject obj = nav.obj();
            if(obj!=null && obj.isType("attendee")) {
                impl = new AttendeeDetailsController(this);
            } else {
                impl = new DetailsControllerImpl(this);
            }
        }
        return impl;
    }

    /**
     * False while detached or when shown as a slave pane. Otherwise the dedicated setting decides,
     * and when that setting is absent it falls back to the blur setting, so turning on the blurred
     * header also turns on the transparent action bar.
     */
    private boolean isActionBarTransparencyEnabled() {

        return getActivity()!=null &&
                !isSlave() && Settings.getBoolean("CONFIG_details_transparent_action_bar_enabled", isBlurEnabled());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // base view
        mBaseView = view.findViewById(R.id.rl_details_view);
        mLoadingLayout = view.findViewById(R.id.layout_loading);
        mCroutonPlace = ((ViewGroup) view.findViewById(R.id.crouton_place));
        mHeader = view.findViewById(R.id.detail_header);
        mCroutonWrapper = view.findViewById(R.id.crouton_wrapper);
        mHeaderContent = (ViewGroup) view.findViewById(R.id.detail_header_content);

        mTabMargin = view.findViewById(R.id.detail_tabs_margin_view);
        mActionBarPadding = view.findViewById(R.id.detail_header_action_bar_padding);
        mTabStrip = ((PagerSlidingTabStrip) view.findViewById(R.id.detail_tabs));
        mSectionPager = (ViewPager) view.findViewById(R.id.detail_pager_sections);

        // The controller must exist before the worker starts and before initMenu, which reads its
        // data object right away.
        mDetailsController = getDetailsController();
        mTabController = new DetailsTabControllerImpl();
        // The worker keeps its own references: onDestroy clears the fields while it may still run.
        final DetailsController detailsController = mDetailsController;
        final DetailsTabController tabController = mTabController;

        // Section creation runs off the main thread. The order matters: sections are created
        // first, then the tab set for the controller's details type is loaded, and only then are
        // the sections indexed into tabs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    detailsController.createSections();
                    tabController.loadSections(detailsController.getDetailsType());
                    tabController.indexSections(detailsController.getSections());

                    // View work is posted back to the main looper. The activity is checked again
                    // because the fragment may have detached while the worker ran.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                initHeaderAndTabs();
                                mHasLoaded.set(true);
                                initBackground();
                                // Rebuilds the options menu now that the sections exist, so the
                                // controller's menu items reflect the loaded data.
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    });
                }
            }
        }).start();


        // The share menu is set up immediately from the data object, without waiting for the
        // sections.
        initMenu();
        initMediaPlayer();

        // Starts with the title invisible, because the header is fully expanded at first.
        setActionBarTitleAlpha(0f);

    }

    @Override
    protected boolean hasTheme()  {
        return false;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs once the sections are loaded. It does nothing when the view is gone or the controller
     * has no header section.
     */
    private void initHeaderAndTabs() {
        if (getView()!=null) {
            DetailsSection headerSection = mDetailsController.getHeaderSection();
            if (headerSection != null) {

                //If we had a temporary image then we set that as the picture for now until loading is done
                if(mTempImage!=null) {
                    Bitmap tempBitmap = ImageUtil.decodeBitmap(Controller.getContext(), mTempImage, 0);

                    setTempHeaderPicture(tempBitmap);
                }

                View headerContentView = headerSection.createView();
                // Index 1 places the header section view after the first child of the header
                // content.
                mHeaderContent.addView(headerContentView, HEADER_INSERT_INDEX);
                // With fewer than two tabs there is no tab strip to leave room for. initTabs hides
                // the strip itself in that same case.
                if (mTabController.getNumberOfTabs() < 2) {
                    mTabMargin.setVisibility(View.GONE);
                }

                if (!isActionBarTransparencyEnabled()) {
                    mActionBarPadding.setVisibility(View.GONE);
                }
                initHeaderBackground(headerSection);
                // The pre-draw callback runs after layout, so the header's real height is known.
                // That height must be captured before initTabs, because getMinScroll and
                // DetailsPager.instantiateItem both use it. The listener removes itself, so this
                // setup happens only once.
                mHeader.getViewTreeObserver()
                        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                            @Override
                            public boolean onPreDraw() {
                                //We wait until the header has been drawn to initialize the pagers
                                mHeaderInitialHeight = mHeader.getHeight();
                                initTabs();
                                resetScroll();
                                mHeader.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * Always sets the plain header colour first. The blurred picture, if any, is loaded
     * asynchronously and drawn over it later.
     */
    private void initHeaderBackground(DetailsSection headerSection) {

        //Set the default header background
        Reflect.setViewBackgroundDrawable(mHeader, Theme.DrawableBuilder.with(getActivity())
                .res(R.color.details_header_bg).build());

        if (isBlurEnabled()) {

            // The style option "blur_picture_big" equal to "1" selects the big picture URL. A
            // missing option reads as "0", which selects the normal picture URL.
            final String pictureUrl = getBlurImageUrl(headerSection.getStyleOptions().optString("blur_picture_big", "0").equals("1"));

            if (!TextUtils.isEmpty(pictureUrl)) {
                ImageUtil.LoadBitmapFromUrl.with(getActivity(), pictureUrl, new FileCache.ListenerBitmap() {
                    @Override
                    public void resourceLoaded(final String uri, final Bitmap fileDownloaded, final boolean newThread) {
                        // The header may be gone by the time the download finishes, so a late
                        // result is dropped.
                        if (fileDownloaded != null && mHeader != null) {

                            final Context context = getActivity();

                            if (context != null) {
                                Integer radius = Theme.GetDimension.with(context)
                                        .res(R.integer.details_blurred_bg_blur_radius).getDimensionInt();

                                // The blur runs on the thread that delivered the bitmap, before
                                // any view is touched.
                                final Bitmap blurredBitmap = ImageUtil.fastBlur(context, fileDownloaded, pictureUrl, radius);

                                final Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (blurredBitmap != null && mHeader != null) {
                                            mHeader.post(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Integer color = Theme.GetColor.with(context).res(R.color.details_blurred_bg).getColor();
                                                    if (color != null) {
                                                        mHeader.setBackgroundColor(color);
                                                    }
                                                    BitmapDrawable backgroundImage = new BitmapDrawable(context.getResources(), blurredBitmap);
                                                    Integer alpha = Theme.GetDimension.with(context)
                                                            .res(R.integer.details_blurred_bg_alpha).getDimensionInt();
                                                    // The alpha comes from an integer resource and is
                                                    // applied to the drawable, so the colour set above
                                                    // shows through the blurred image.
                                                    backgroundImage.setAlpha(alpha);

                                                    final ImageView blurredBgIV = (ImageView) mHeader.findViewById(R.id.detail_header_background);
                                                    // Pins the background ImageView to its current
                                                    // height, so the blurred bitmap's own size cannot
                                                    // change the header's height.
                                                    blurredBgIV.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, blurredBgIV.getHeight()));
                                                    blurredBgIV.setImageDrawable(backgroundImage);
                                                }
                                            });
                                        }
                                    }
                                };
                                // The view changes always reach the UI through mHeader.post. The
                                // flag only decides whether that posting step runs inline or on a
                                // new thread.
                                if (newThread) {
                                    runnable.run();
                                } else {
                                    new Thread(runnable).start();
                                }
                            }
                        }
                    }
                }).run();
            }
        }
    }

    private String getBlurImageUrl(boolean blurBigPicture) {
        DataObject dataObject = mDetailsController.getDataObject();
        // Both URLs come from the controller's data object; the flag chooses between the big and
        // the normal picture.
        return blurBigPicture ? dataObject.picture_big_url() : dataObject.picture_url();
    }

    private boolean isBlurEnabled() {
        // Off unless the setting is present and true.
        return Settings.getBoolean("CONFIG_details_enable_blurred_bg", false);
    }

    private void initMediaPlayer() {
        // Registered as a lifecycle observer so that it follows this fragment's lifecycle.
        MediaPlayerController mediaPlayerController = new MediaPlayerControllerImpl(getView(), getActivity());
        addLifeCycleObserver(mediaPlayerController);
    }

    @Override
    public CharSequence getTitle() {
        return super.getTitle();
    }

    /**
     * Does nothing unless the action bar is transparent. It rewraps the whole title in a colour
     * span with the given alpha, where 0 is hidden and 1 is fully shown. If the colour resource
     * yields null, the title is left unchanged.
     */
    private void setActionBarTitleAlpha(float alpha) {

        if(isActionBarTransparencyEnabled()) {

            CharSequence title = super.getTitle();
            if (title != null) {
                SpannableString spannableString = new SpannableString(title);
                Integer color = Theme.GetColor.with(getApplicationContext()).res(R.color.actionbar_textColor).getColor();
                if (color != null) {
                    AlphaForegroundColorSpan alphaForegroundColorSpan = new AlphaForegroundColorSpan(color);
                    alphaForegroundColorSpan.setAlpha(alpha);
                    spannableString.setSpan(alphaForegroundColorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    getActionBar().setTitle(spannableString);
                }
            }

        }
    }

    /**
     * Negative distance the header may move up. For example, with a 600 px header, a 168 px
     * transparent action bar and a visible strip of 48dp (144 px at 3x density), the result is
     * -600 + 168 + 144 = -288. The 312 px that stays on screen then equals the action bar plus the
     * strip.
     */
    private int getMinScroll() {
        return -mHeaderInitialHeight + (isActionBarTransparencyEnabled() ? getActionBar().getHeight() : 0)+(mTabStrip.isShown() ? Util.dpToPixel(48) : 0);
    }



    /**
     * Called when the user returns to the first tab. This path applies only when that tab's view
     * cannot scroll, because then no scroll events will arrive to bring the header back. In that
     * case, if the header is collapsed, it animates back to 0 over 300 ms, the content fades in
     * and the title hides. With a min scroll of -288 and a 144 px strip, the crouton wrapper goes
     * to 288 + 144 = 432.
     */
    private void resetFirstTabScroll() {
        View firstTab = mTabController.getTabViewFromCache(0);
        if(firstTab instanceof AzimovScrollView) {
            AzimovScrollView scrollView = (AzimovScrollView) firstTab;
            if (!scrollView.canScroll()) {
                if (mHeader.getTranslationY() < 0) {
                    mHeader.animate().translationY(0).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                    mCroutonWrapper.animate().translationY(-getMinScroll()+(mTabStrip.isShown() ? Util.dpToPixel(48) : 0)).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                    mHeaderContent.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                    setActionBarTitleAlpha(0);
                }
            }
        }
    }
    /**
     * Used right after initTabs. When the pager opened on a later tab (from the nav's tab serial),
     * the header is collapsed at once without animation, the content is hidden and the title is
     * shown. The first tab is then scrolled to match, so its list lines up when the user returns
     * to it.
     */
    private void resetScroll() {
        if(mSectionPager!=null && mSectionPager.getCurrentItem()>0) {
            mHeader.setTranslationY(getMinScroll());
            mCroutonWrapper.setTranslationY(mTabStrip.isShown() ? mTabStrip.getHeight() : 0);
            mHeaderContent.setAlpha(0);
            adjustFirstTabScroll();
            setActionBarTitleAlpha(1);
        }
    }

    /**
     * Posting defers the page background until the current main-thread message, which sets up the
     * header and tabs, has finished.
     */
    private void initBackground() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Reflect.setViewBackgroundDrawable(mBaseView, Theme.DrawableBuilder.with(Controller.getContext())
                        .res(R.color.details_bg).build());
            }
        });
    }

    private void initMenu() {
        // Built from the data object as soon as the view exists; onStart and onStop rely on this
        // field.
        mShareController = new ShareControllerImpl(mDetailsController.getDataObject(), getActivity());

        // Makes the host call onCreateOptionsMenu, and again after each invalidateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both fields are cleared in onDestroy, so each is checked before use.
        if (mShareController != null) {
            mShareController.createMenu(menu, inflater);
        }

        if(mDetailsController!=null) {
            mDetailsController.createMenu(menu);
        }
    }

    /**
     * Shares its monitor with refreshSections, so a section reload cannot interleave with building
     * the adapter.
     */
    @SuppressWarnings("deprecation")
    private synchronized void initTabs() {

        // Caps are on only when the integer resource equals exactly 1.
        mTabStrip.setAllCaps(Theme.GetDimension.with(getApplicationContext())
                                     .res(R.integer.sliding_tab_event_textUppercase).getDimensionInt() == 1);

        mTabPagerAdapter = getPagerAdapter();
        mSectionPager.setAdapter(mTabPagerAdapter);

        String tabSerial = getNav().getTab();

        // Only a non-empty, all-digit tab serial is mapped to a position. Anything else leaves the
        // pager on its first page.
        if (!TextUtils.isEmpty(tabSerial) && TextUtils.isDigitsOnly(tabSerial)) {
            int position = mTabController.getPositionByTabSerial(tabSerial);
            mSectionPager.setCurrentItem(position);
        }

        // With fewer than two pages, the strip is hidden and no page listener is attached. Because
        // isShown is then false, getMinScroll also drops its 48dp term.
        if (mSectionPager.getAdapter().getCount() < 2) {
            mTabStrip.setVisibility(View.GONE);
        } else {
            PagerStripUtil.stylePagerSlidingStrip(mTabStrip, "details_");
            mTabStrip.setViewPager(mSectionPager);
            mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Leaving for any later page collapses the header. Coming back to page 0 lets
                    // resetFirstTabScroll decide whether to expand it again.
                    if(position>0) {
                        scrollToMin();
                    }  else {
                        resetFirstTabScroll();
                    }
                    mTabController.onTabSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        mTabStrip.setShouldExpand(true);
    }

    /**
     * Animates the full collapse over 300 ms: the header moves to the min scroll, the crouton
     * wrapper moves to twice the strip height (or 0 with no strip) and the content fades out. The
     * first tab is scrolled as well, so its list and the header agree when the user swipes back.
     */
    private void scrollToMin() {
        mHeader.animate().translationY(getMinScroll()).setDuration(300)
                .setInterpolator(new AccelerateInterpolator()).start();
        mCroutonWrapper.animate().translationY(mTabStrip.isShown() ? mTabStrip.getHeight()*2 : 0).setDuration(300)
            .setInterpolator(new AccelerateInterpolator()).start();
        mHeaderContent.animate().alpha(0).setDuration(300)
                .setInterpolator(new AccelerateInterpolator()).start();
        adjustFirstTabScroll();
        setActionBarTitleAlpha(1);
    }

    /**
     * Scrolls a cached first-tab scroll view to minus the min scroll, for example 288 px for a min
     * scroll of -288, which is the point where its list meets the collapsed header. Any other view
     * type is left alone.
     */
    private void adjustFirstTabScroll() {
        View firstTab = mTabController.getTabViewFromCache(0);
        if(firstTab instanceof AzimovScrollView) {
            final AzimovScrollView scrollView = (AzimovScrollView) firstTab;
            scrollView.scrollTo(scrollView.getScrollX(), -getMinScroll());
        }
    }

    private PagerAdapter getPagerAdapter() {
        return new DetailsPager();
    }

    @Override
    public WeakReference<Fragment> getFragment() {
        // A new reference is created on every call.
        return new WeakReference<Fragment>(this);
    }

    @Override
    public IBinder getWindowToken() {
        View view = getView();
        // Null once the view has been destroyed or before it exists.
        return view == null ? null : view.getWindowToken();
    }

    @Override
    public BottomBarView getBottomBar() {
        return BottomBarUtil.getBottomBar(getView(), R.id.bbv_bottom_bar);
    }

    @Override
    public void showBottomBar(boolean show) {

        getBottomBar().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        // This page always reports itself as the slave pane.
        return FragmentPlacement.SLAVE;
    }

    /**
     * Only scrolling on the first page moves the header. The scroll is negated and clamped at the
     * min scroll: with a min of -288, a scroll of 100 gives -100 and a scroll of 500 gives -288.
     * The ratio -100 / -288, about 0.35, sets the content alpha to 0.65. The title alpha is 5 ×
     * 0.35 - 4, clamped to 0, so the title appears only over the last fifth of the collapse, going
     * from 0 at a ratio of 0.8 to 1 at a ratio of 1.
     */
    @Subscribe
    public void onScrollChanged(OnDetailListScrollEvent onDetailListScrollEvent) {
        if(mSectionPager.getCurrentItem()==0) {

            int minScroll = getMinScroll();
            int scrollY = Math.max(-onDetailListScrollEvent.getScrollY(), minScroll);
            mHeader.setTranslationY(scrollY);
            mCroutonWrapper.setTranslationY(scrollY-minScroll+(mTabStrip.isShown() ? mTabStrip.getHeight()*2 : 0));
            final float ratio = MathUtil.clamp(mHeader.getTranslationY() / minScroll, 0.0f, 1f);
            mHeaderContent.setAlpha(1.0f - ratio);
            setActionBarTitleAlpha(MathUtil.clamp(5.0f * ratio - 4.0f, 0.0f, 1f));
        }
    }

    /**
     * Opens the pending intent only when the permission was granted. A denial ends the flow
     * without a message from this method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 8: camera permission request, 7: storage permission request
        if (requestCode == 8) {
            if (mCameraPermissionHelper.isPermissionRequestGranted(grantResults)) {
                openCameraIntent();
            }
        } else if (requestCode == 7) {
            if (mStoragePermissionHelper.isPermissionRequestGranted(grantResults)) {
                openGalleryIntent();
            }
        }
    }

    /**
     * Handles two kinds of result. REQUEST_PROFILE_PICTURE carries the header's chosen action in
     * its result code, and it is dispatched here on the main thread. Gallery and camera results
     * are handled afterwards on a worker thread, which starts for every result but acts only on
     * those two request codes.
     */
    @Override
    public void onActivityResult(
            final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PROFILE_PICTURE) {
            // pick from gallery
            if (resultCode == HeaderSectionImpl.RESULT_GALLERY) {
                if (mStoragePermissionHelper.isPermissionEnabledByUser()) {
                    openGalleryIntent();
                } else {
                    mStoragePermissionHelper.requestPermission(
                            R.string.error_message_gallery_storage, this,
                            7
                    );
                }
            // take a photo
            } else if (resultCode == HeaderSectionImpl.RESULT_CAMERA) {
                if (mCameraPermissionHelper.isPermissionEnabledByUser()) {
                    openCameraIntent();
                } else {
                    mCameraPermissionHelper.requestPermission(
                            R.string.error_message_camera_take_photo, this,
                            8
                    );
                }
            // import from a social network
            } else if (resultCode == HeaderSectionImpl.RESULT_IMPORT && data != null) {
                String source = data.getType();
                try {
                    // An unknown name throws before the loading dialog is shown, so the catch
                    // below has no dialog to dismiss.
                    SocialNetwork network = SocialNetwork.valueOf(source.toUpperCase(Locale.US));

                    // The dialog is dismissed whether or not the import succeeds. A null success
                    // counts as a failure and gets no confirmation message.
                    final DialogFragment dialog = DialogController.showLoadingDialog();

                    AttendeeApi.getInstance().importPhoto(
                        getActivity(),
                        network,
                        new OnFinishListener() {

                            @Override
                            public void onFinish(final Boolean success) {
                                if (success != null && success) {
                                    ViewUtil.CroutonBuilder.with(R.string.change_photo_import_success)
                                                  .asConfirm()
                                                  .post();
                                }

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }

                        }
                    );

                } catch (IllegalArgumentException ex) {
                    Log.e(this, "Invalid source", ex);
                }
            // remove the picture
            } else if (resultCode == HeaderSectionImpl.RESULT_REMOVE) {
                // Removal needs a connection. The header picture is cleared locally before the
                // request is sent, rather than after it returns.
                if (NetworkUtil.isInternetConnected()) {
                    HeaderSectionImpl headerSectionImpl = mDetailsController.getHeaderSection();
                    if (headerSectionImpl != null) {
                        headerSectionImpl.clearMainPicture();
                    }

                    AttendeeApi.getInstance().removePhoto(new OnFinishListener() {
                        @Override
                        public void onFinish(final Boolean success) {
                            if (success != null && success) {
                                // On success the cached external picture URLs are blanked, so they
                                // no longer point at the removed photo.
                                Sync.getExtPreferences().getSharedPrefs()
                                        .edit()
                                        .putString("external_user_picture_url", "")
                                        .putString("external_user_picture_big_url", "")
                                        .apply();
                            }

                            // The result callback may run off the main thread, so the confirmation
                            // is moved onto the UI thread.
                            Util.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (success != null && success) {
                                        ViewUtil.CroutonBuilder.with(R.string.change_photo_remove_success)
                                                .asConfirm()
                                                .post();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    ViewUtil.CroutonBuilder.with(R.string.error_no_internet).asConfirm().post();
                }
            }
        }
        // The cursor query and the bitmap decoding run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column, because the upload takes a file path.
                if (requestCode == REQUEST_CODE_GALLERY && data != null) {
                    // Get the Image from data
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = Controller.getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // An empty cursor or one without the column gives no path.
                    mPicturePath = null;
                    if(cursor!=null) {
                        // Get the column index of MediaStore.Images.Media.DATA
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            mPicturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }

                    // No path means no bitmap, and updateLoadProfileImage then shows the error
                    // message instead of uploading.
                    mUploadBitmap = mPicturePath == null ? null : ImageUtil.decodeBitmap(getContext(), new File(mPicturePath), 0);
                    updateLoadProfileImage();

                } else if (requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK && mTempImage!=null) {

                    try {
                        mUploadBitmap = ImageUtil.decodeBitmap(Controller.getContext(), mTempImage, 0);
                        // Only portrait pictures, those taller than they are wide, are squared
                        // with round corners. Landscape and square pictures are uploaded as
                        // decoded.
                        if (mUploadBitmap != null && mUploadBitmap.getHeight() > mUploadBitmap.getWidth()) {
                            mUploadBitmap = ImageUtil.squareImageWithRoundCorners(mUploadBitmap);
                        }
                        mPicturePath = mTempImage.getPath();
                        updateLoadProfileImage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Picks from external image storage. The result comes back under REQUEST_CODE_GALLERY.
     */
    private void openGalleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * The camera writes its full picture into a temp file in the external cache directory, passed
     * as EXTRA_OUTPUT. The result comes back under REQUEST_CODE_IMAGE and is decoded from that
     * file.
     */
    private void openCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // create temp file
        File storageDir = getContext().getExternalCacheDir();
        try {
            mTempImage = File.createTempFile("temp_user_profile", ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            // The user sees an alert when the temp file cannot be created.
            ViewUtil.CroutonBuilder.with(R.string.error_creating_picture).asAlert().post();
        }

        if(mTempImage!=null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempImage));
            startActivityForResult(cameraIntent, REQUEST_CODE_IMAGE);
        }
    }

    /**
     * Called on the onActivityResult worker thread. The picture is shown in the header at once,
     * then uploaded from its file path.
     */
    private void updateLoadProfileImage() {
        if(mUploadBitmap!=null) {
            setTempHeaderPicture(mUploadBitmap);

            AttendeeApi.getInstance().importPhoto(getActivity(), mPicturePath, new OnFinishListener() {
                @Override
                public void onFinish(final Boolean success) {
                    // The callback is ignored once the fragment is detached.
                    if (getActivity() != null) {
                        if (success != null && success) {
                            // Deleting the temp file after success stops it from being restored
                            // and shown again on a later reload or recreation.
                            if(mTempImage!=null) {
                                mTempImage.delete();
                                mTempImage = null;
                            }
                        } else {
                            // On failure, or on a null result, an alert with a close button is
                            // shown.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.attendee_saving_failed)
                                    .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create()
                                    .show();
                        }
                    }
                }
            });
        } else {
            // Nothing could be decoded from the picked or taken picture.
            ViewUtil.CroutonBuilder.with(R.string.error_creating_picture).asAlert().post();
        }
    }

    /**
     * Header views are touched only on the main thread. A call from another thread is posted to
     * the main looper, and a call on the main thread runs at once.
     */
    private void setTempHeaderPicture(final Bitmap bitmap) {
        final Runnable setPicture = new Runnable() {
            @Override
            public void run() {
                // The page may have been closed (its controller cleared) while the picture decoded.
                HeaderSectionImpl headerSection = mDetailsController == null ? null : mDetailsController.getHeaderSection();

                if(headerSection!=null) {
                    headerSection.setTempMainPicture(bitmap);
                }
            }
        };

        if(Looper.myLooper()!=Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(setPicture);
        } else {
            setPicture.run();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Subscribers receive bus events only between onResume and onPause.
        BusProvider.register(this);

        // A static reload request raised while this page was paused is handled here once, and then
        // cleared.
        if (sReloadFlag) {
            refreshSections();
            sReloadFlag = false;
        }
    }

    @Subscribe
    public void refreshSections(RefreshDetailSections refresh) {
        refreshSections();
    }

    @Subscribe
    public void onAttendeeProfileUpdate(AttendeeApi.OnAttendeeProfileUpdated updated) {
        // Reloads only when this page's serial matches the current attendee's id.
        if(getNav().getIntSerial()==AttendeeApi.getInstance().getCurrentAttendeeId()) {
            refreshSections();
        }
    }

    /**
     * Reloads the controller's sections, then re-indexes them into the tabs. Both steps run under
     * the same lock as initTabs.
     */
    private synchronized void refreshSections() {
        mDetailsController.reloadSections();
        mTabController.indexSections(mDetailsController.getSections());
    }

    @Override
    public void onPause() {
        BusProvider.unregister(this);
        super.onPause();
    }

    /**
     * Tears down both controllers and drops every controller reference. Other callbacks check
     * mDetailsController for null before using it.
     */
    @Override
    public void onDestroy() {
        if (mDetailsController != null) {
            mDetailsController.onDestroy();
        }

        if (mTabController != null) {
            mTabController.onDestroy();
        }

        mDetailsController = null;
        mTabController = null;
        mShareController = null;
        mTabPagerAdapter = null;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A transparent action bar is switched to overlay mode, so the header shows beneath it.
        if(isActionBarTransparencyEnabled()) {
            getDualPanelActivity().enableTransparentOverlayActionBar();
        }
        mShareController.onStart(getActivity());
    }

    @Override
    public void onStop() {
        mShareController.onStop();

        super.onStop();
    }

    /**
     * Keeping the path lets a camera result that arrives after recreation still find its output
     * file, because the camera branch needs mTempImage to be set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Keep the temp image path so it can be restored in onCreate
        if(mTempImage!=null) {
            outState.putString(STATE_TEMP_IMAGE_PATH,mTempImage.getPath());
        }
    }

    @Override
    public boolean onBackPress() {
        return super.onBackPress();
    }

    /**
     * One page per tab. Page views come from the tab controller and are sized so that their
     * content starts below the header.
     */
    private class DetailsPager extends PagerAdapter {

        /**
         * Read once, when the adapter is built in initTabs. Later changes to the tab count do not
         * change getCount until a new adapter is set.
         */
        int mCount = mTabController.getNumberOfTabs();

        public DetailsPager() {
            super();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's view is itself the key returned by instantiateItem.
            return view == obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabController.getTabName(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        /**
         * The first page reserves the full header height. Later pages reserve only the collapsed
         * header's visible part: a 600 px header with a min scroll of -288 gives 600 - 288 = 312
         * px.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int dummyHeaderHeight;
            if (position == 0) {
                dummyHeaderHeight = mHeaderInitialHeight;
            } else {
                dummyHeaderHeight = mHeaderInitialHeight + getMinScroll();
            }

            View tabView = mTabController.getTabViewFor(position, dummyHeaderHeight);
            // Applies the first tab's current scroll position right away, so the header state
            // matches it without waiting for a scroll event.
            if(position==0) {
                onScrollChanged(new OnDetailListScrollEvent(tabView.getScrollY()));
            }
            container.addView(tabView);

            return tabView;
        }
    }
}
