/*
 * Shows a grid of photo thumbnails drawn from InstagramGalleryConnect's shared photo list, and
 * passes taps and login requests to a host: the parent fragment if there is one, otherwise the
 * activity. onViewCreated builds the adapter over the current list, wires the taps, and calls
 * loadImages when the grid is empty, unless the login was already shown and there is still no
 * login. loadImages either puts the login fragment in this fragment's container on the back stack,
 * or fetches more photos and refills the adapter from the shared list on the UI thread.
 */
package com.selbero.instagram.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.instagram.connect.InstagramGalleryConnect;
import com.selbero.instagram.model.GalleryPhoto;

import java.util.ArrayList;

/**
 * The grid of the event's Instagram photos. Without a login it asks its host for one and shows
 * the Instagram login (InstagramAuth_Fragment) in its place; a photo tap goes to the host.
 * The host (parent fragment or activity) is a PhotosPreviewListener.
 */
public class InstagramPreview_F extends Fragment {

    /** What hosts the grid. */
    public interface PhotosPreviewListener {
        void onPhotoSelected(ArrayList<GalleryPhoto> photos, int position);

        void onRequestLogin();
    }

    /**
     * Built in onViewCreated and refilled by the loadImages callback after each fetch.
     */
    private ArrayAdapter<GalleryPhoto> mAdapter;
    /** The login was shown once: coming back without one leaves the grid empty. */
    private boolean mLoginShown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instagram_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cell is a square of this many pixels on a side.
        final int size = getResources().getDimensionPixelSize(R.dimen.instagram_thumbnail_size);
        // Resource id 0 is enough because getView builds its own ImageView instead of inflating a
        // layout.
        mAdapter = new ArrayAdapter<GalleryPhoto>(getActivity(), 0, InstagramGalleryConnect.getPhotos()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every cell this adapter makes is an ImageView, so a recycled view can be cast
                // and reused.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(getContext());
                    // Size and scale type are set only on new cells, and recycled cells keep them;
                    // CENTER_CROP fills the square without stretching.
                    image.setLayoutParams(new GridView.LayoutParams(size, size));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Set on every bind, because a recycled cell still holds the previous photo's
                // caption.
                image.setContentDescription(getItem(position).getCaption());
                ImageUtil.PopulateImageView.with(image, getItem(position).getThumbnailUrl()).run();
                return image;
            }
        };
        GridView grid = (GridView) view.findViewById(R.id.instagram_grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The host is looked up at tap time; with no listener host, the tap is ignored.
                PhotosPreviewListener listener = listener();
                if (listener != null) {
                    // The position is an index into this same shared list.
                    listener.onPhotoSelected(InstagramGalleryConnect.getPhotos(), position);
                }
            }
        });
        // On first creation with no login, mLoginShown is false, so the login opens. On return
        // from it still without a login, the flag is true and the grid stays empty. With a login,
        // the grid loads.
        if (mAdapter.isEmpty() && (InstagramGalleryConnect.isLoggedIn() || !mLoginShown)) {
            loadImages();
        }
    }

    private PhotosPreviewListener listener() {
        // The parent fragment comes first; a host that doesn't implement the interface yields
        // null.
        Object host = getParentFragment() != null ? getParentFragment() : getActivity();
        return host instanceof PhotosPreviewListener ? (PhotosPreviewListener) host : null;
    }

    /** Loads the next page of photos into the grid; without a login, shows the login first. */
    public void loadImages() {
        if (!InstagramGalleryConnect.isLoggedIn()) {
            PhotosPreviewListener listener = listener();
            if (listener != null) {
                listener.onRequestLogin();
            }
            // Set before the swap, so the grid's next onViewCreated does not open the login again.
            mLoginShown = true;
            // getId() is the container this fragment sits in; the back stack entry lets Back
            // return to the grid.
            getFragmentManager().beginTransaction().replace(getId(), new InstagramAuth_Fragment())
                    .addToBackStack(null).commit();
            return;
        }
        // The callback may arrive off the main thread, so the adapter is changed only through
        // Util.runOnUiThread.
        InstagramGalleryConnect.loadMore(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean success) {
                Util.runOnUiThread(InstagramPreview_F.this, new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes the adapter match the shared list, not append a
                        // second copy.
                        mAdapter.clear();
                        mAdapter.addAll(InstagramGalleryConnect.getPhotos());
                    }
                });
            }
        });
    }
}
