/*
 * Hosts the Instagram photo preview inside a navigation screen and handles events from the preview
 * and from an authentication fragment placed over it. Each of the three login outcomes pops the
 * auth fragment off the child back stack, but only when it is the fragment currently in
 * R.id.layout. Selecting a photo posts a navigation to "/instagram" with gallery thumbnails on.
 * The options menu adds a load-more button that refreshes the current preview and, unless a
 * setting hides it, a post-image button that opens the Instagram app or offers its download.
 */
package com.selbero.instagram.view;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Navigation_Activity_Fragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.instagram.connect.InstagramGalleryConnect;
import com.selbero.instagram.model.GalleryPhoto;

import java.util.ArrayList;

/**
 * Activity wrapper for {@code InstagramPreview_F}
 */
public class InstagramPreview_Activity_Fragment extends Navigation_Activity_Fragment
        implements InstagramPreview_F.PhotosPreviewListener, InstagramAuth_Fragment.InstagramAuthListener {

    public static final int DIALOG_ASK_LOG_IN = 1;

    @Override
    protected Fragment getFragment() {
        // The page URI is kept in the inherited field so the menu click events below are tracked
        // under the same page as this page view.
        mGAPageUri = Model.getPid() + "/Instagram Preview";
        AnalyticsUtils.getInstance().trackPageView(mGAPageUri);

        return new InstagramPreview_F();
    }

    @Override
    public void onLoginSuccess() {
        // Success, denial and token failure are all handled the same way: the preview comes back
        // on top.
        popAuthFragment();
    }

    @Override
    public void onAccessDenied() {
        popAuthFragment();
    }

    @Override
    public void onGetTokenFailed(String msg) {
        popAuthFragment();
    }

    /**
     * For logins, we can open the Preview fragment, and push an authentication fragment on top.
     * Now we'll revert back to the preview on top.
     */
    private void popAuthFragment() {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout);
        // The check stops a callback that arrives while no auth fragment is shown from popping
        // some other entry off the child back stack.
        if (f instanceof InstagramAuth_Fragment) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onPhotoSelected(ArrayList<GalleryPhoto> photos, int position) {
        Nav nav = new Nav("/instagram");
        nav.setGalleryThumbnails(true);
        // The tapped photo's index becomes the selected tab, so the gallery opens on that photo.
        nav.setSelectedTab(position);
        ReplaceInfoUtil.post(nav);
    }

    @Override
    public void onRequestLogin() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Activity indicators are hidden whenever the screen pauses, so they are not left showing
        // after navigating away.
        hideActivityIndicators();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Drawable refreshIcon = getResources().getDrawable(R.drawable.instagram_refresh);
        Theme.tintDrawableWithColor(getApplicationContext(), refreshIcon, R.color.actionbar_textColor);
        MenuItem menuItem = menu.add("Load More")
            .setIcon(refreshIcon)
            .setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        AnalyticsUtils.getInstance().trackEvent(mGAPageUri, "Load More", "", 0);
                        // The fragment is looked up on each click; if the auth fragment is on top,
                        // the click is only tracked and no images are loaded.
                        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout);
                        if (f instanceof InstagramPreview_F) {
                            ((InstagramPreview_F) f).loadImages();
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // The setting defaults to false, so the post button appears unless the config flag is
        // explicitly set.
        if (!Settings.getBoolean("CONFIG_instagram_hide_camera_button", false)) {
            Drawable uploadIcon = getResources().getDrawable(R.drawable.instagram_upload);
            Theme.tintDrawableWithColor(getApplicationContext(), uploadIcon, R.color.actionbar_textColor);
            MenuItem menuItemPost = menu.add("Post Image")
                    .setIcon(uploadIcon)
                    .setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                public boolean onMenuItemClick(MenuItem item) {
                                    AnalyticsUtils.getInstance().trackEvent(mGAPageUri, "Post Image", "", 0);
                                    // The game action fires on every tap, whether the app is then
                                    // launched or the download is offered.
                                    GameApi.getInstance().triggerAction(GameActionType.PICTURE_POST);
                                    if (InstagramGalleryConnect.isAppInstalled(getApplicationContext())) {
                                        InstagramGalleryConnect.launchApp(getActivity());
                                    } else {
                                        InstagramGalleryConnect.downloadApp(getApplicationContext());
                                    }
                                    return true;
                                }
                            });
            MenuItemCompat.setShowAsAction(menuItemPost, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }


}
