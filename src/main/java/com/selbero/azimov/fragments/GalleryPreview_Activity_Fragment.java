/*
 * Shows the gallery photos from InstagramGalleryConnect in a ViewPager, one ImageView per page.
 * Pages are created and removed as the pager needs them, starting at the Nav's selected_tab index.
 * When the Nav's gallery_thumbnails flag is set, it fills a strip with one thumbnail per photo,
 * each jumping the pager to its page, and makes the strip's bar visible. A static helper builds
 * picture addresses on an upload server chosen from settings.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.instagram.connect.InstagramGalleryConnect;
import com.selbero.instagram.model.GalleryPhoto;

import java.util.List;

/**
 * The photo gallery (Nav "/instagram"): the event's Instagram photos at full size, one a page,
 * opened at the Nav's selected_tab; with gallery_thumbnails, a row of thumbnails under them picks
 * the page. It also gives the address of a picture on the event's gallery server.
 */
public class GalleryPreview_Activity_Fragment extends Azimov_F {

    /** The address of an uploaded picture on the gallery server: large, or its thumbnail. */
    public static String buildGalleryImageUrl(Context context, String imageId, boolean large) {
        // The root comes from the CONFIG_upload_photo_server_root setting, with a default that
        // differs between debug and release builds.
        String root = Settings.getString("CONFIG_upload_photo_server_root",
                Util.isDebugBuild() ? "http://staging.upload.example/" : "http://live.upload.example/");
        // The id is URI-encoded. For example, imageId "a b" with large false gives root +
        // "photo.php?id=a%20b&thumb=1"; with large true the thumb parameter is left off.
        return root + "photo.php?id=" + Uri.encode(imageId) + (large ? "" : "&thumb=1");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once; the pager adapter and the thumbnail loop both index into this list, so its
        // size fixes the page count.
        final List<GalleryPhoto> photos = InstagramGalleryConnect.getPhotos();
        final ViewPager pager = (ViewPager) view.findViewById(R.id.gallery_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View page, Object object) {
                // Each page is its own key: instantiateItem returns the ImageView it added, so an
                // identity check matches them.
                return page == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setContentDescription(photos.get(position).getCaption());
                ImageUtil.PopulateImageView.with(image, photos.get(position).getImageUrl()).run();
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view instantiateItem added, so pages the pager drops leave the
                // container.
                container.removeView((View) object);
            }
        });
        Nav nav = getNav();
        // false jumps straight to the starting page without the scroll animation.
        pager.setCurrentItem(nav.getQueryInt(Nav.PARAM_SELECTED_TAB), false);

        if (nav.getQueryBoolean(Nav.PARAM_GALLERY_THUMBNAILS)) {
            LinearLayout thumbnails = (LinearLayout) view.findViewById(R.id.gallery_thumbnails);
            int size = getResources().getDimensionPixelSize(R.dimen.instagram_thumbnail_size);
            for (int i = 0; i < photos.size(); i++) {
                // Copied into a final local so each click listener keeps its own page index rather
                // than the changing loop variable.
                final int position = i;
                ImageView thumbnail = new ImageView(getActivity());
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageUtil.PopulateImageView.with(thumbnail, photos.get(i).getThumbnailUrl()).run();
                thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pager.setCurrentItem(position);
                    }
                });
                // Each thumbnail is a square of the instagram_thumbnail_size dimension, with
                // CENTER_CROP filling it.
                thumbnails.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
            }
            // The bar is only shown when the flag asked for thumbnails, after the strip is filled.
            view.findViewById(R.id.gallery_thumbnails_bar).setVisibility(View.VISIBLE);
        }
    }
}
