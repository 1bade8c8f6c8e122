/*
 * Loads a YouTube channel feed as JSON and lists its videos, each row showing a title and a
 * thumbnail. The host activity supplies two listeners: one told when loading starts and finishes,
 * and one given the player URL of a tapped row. The channel URL comes from the fragment arguments.
 * loadChannel starts an async JSON task with this fragment as callback, and onJsonFeedLoadFinished
 * builds a fresh adapter from data.items. The adapter keeps a table from thumbnail URL to row, so
 * a thumbnail that finishes downloading later is drawn into the row that asked for it.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnYoutubeVideoSelectedListener;
import com.selbero.azimov.interfaces.RssFeedStatusListener;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideoList_F extends AzimovList_F implements JSONUtil.OnJsonFeedListener{

    private static final String TAG = "com.selbero.azimov.fragments.YoutubeVideoList_F";

    private OnYoutubeVideoSelectedListener mOnVideoSelectedListener;
    private RssFeedStatusListener mRssStatusListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both casts require the host activity to implement both interfaces; otherwise a
        // ClassCastException is thrown here.
        mOnVideoSelectedListener = (OnYoutubeVideoSelectedListener) getActivity();
        mRssStatusListener = (RssFeedStatusListener) getActivity();
        initAdapter();
        Bundle args = getArguments();
        // Loading starts only when this argument is present and non-empty; otherwise no adapter is
        // set.
        if(args != null && args.containsKey("com.selbero.azimov.constants.Constants.KEY_URL")) {
            String youtubeChannelUrl = args.getString("com.selbero.azimov.constants.Constants.KEY_URL");
            if(youtubeChannelUrl != null && youtubeChannelUrl.length() > 0) {
                loadChannel(youtubeChannelUrl);
            }
        }
    }



    protected void loadChannel(String url) {
        // The task reports back through the OnJsonFeedListener methods below.
        JSONUtil.makeLoadJsonFeedAsyncTask(this)
                .execute(url);
    }

    @Override
    public void initDataset() {
    }


    protected void initAdapter() {
    }

    @Override
    public void onJsonFeedLoadStarted() {
        if (mRssStatusListener != null) {
            mRssStatusListener.onRssFeedStartedLoading();
        }
    }

    @Override
    public void onJsonFeedLoadFinished(final JSONObject json) {
        // A detached fragment or a null feed skips building the list, but the finished callback
        // below still runs, so the status listener always gets its finish signal.
        if (getActivity() != null && json != null) {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            JSONArray items;
            try {
                // A JSONException stops parsing, keeps the items already collected and still lists
                // them. For example, if the third item is not an object, the first two are shown.
                items = json
                        .getJSONObject("data")
                        .getJSONArray("items");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        list.add(items.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "onJsonFeedLoadFinished", e);
            }

            // Each load builds a new adapter that replaces the previous one; every row uses
            // mLinkOnClickListener.
            final YoutubeVideoListAdapter adapter = new YoutubeVideoListAdapter(getActivity(), 0, list, mLinkOnClickListener);
            setListAdapter(adapter);
            getListView().invalidate();
        }
        if (mRssStatusListener != null) {
            mRssStatusListener.onRssFeedFinishedLoading();
        }

    }

    @Override
    public void onJsonFeedLoadFailed() {
        // Failure sends the same finished signal as success, so status listeners get one start and
        // one finish either way.
        if (mRssStatusListener != null) {
            mRssStatusListener.onRssFeedFinishedLoading();
        }
    }

    private View.OnClickListener mLinkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag is the player URL only when getView found one; a row without it opens nothing.
            if(mOnVideoSelectedListener != null && view.getTag() instanceof String) {
                String url = (String) view.getTag();
                mOnVideoSelectedListener.onYoutubeVideoSelected(url);
            }
        }

    };

    private static class YoutubeVideoListAdapter extends ArrayAdapter<JSONObject> implements FileCache.Listener {
        private static final int MSG_UPDATE_THUMB = 1;
        private View.OnClickListener mOnClickListener;
        private LayoutInflater mInflater;
        /**
         * Maps a thumbnail URL to the row bound to it; a URL maps to one row, so when two items
         * share a URL the later-bound row replaces the earlier one.
         */
        protected Hashtable<String, View> mUriLookup = new Hashtable<String, View>();

        public YoutubeVideoListAdapter(Context context, int textViewResourceId,
                                       List<JSONObject> objects, View.OnClickListener onClickListener) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mOnClickListener = onClickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row;
            // A row is inflated only when no recycled view is given.
            if (convertView == null) {
                row = mInflater.inflate(R.layout.row_1line, null);
            } else {
                row = convertView;
            }
            JSONObject item = getItem(position);
            // The item object is the tag at first and is replaced by the player URL below once
            // that is read, which is how the click listener tells the two apart.
            row.setTag(item);
            row.setOnClickListener(mOnClickListener);
            ImageView thumb = (ImageView) row.findViewById(R.id.thumbnail);
            TextView tv = (TextView) row.findViewById(R.id.title);
            // A recycled row drops the URL of the video it showed before, so a late download of
            // that thumbnail is not drawn on this row.
            mUriLookup.values().remove(row);
            try {
                String videoUrl = item.getJSONObject("player")
                        .getString("default");
                row.setTag(videoUrl);
                tv.setText(item.getString("title"));
                String thumbUrl = item.getJSONObject("thumbnail").getString(
                        "sqDefault");
                // Registered before the bitmap request, so a download that finishes later can find
                // this row.
                mUriLookup.put(thumbUrl, row);
                // Passing the adapter as listener lets resourceLoaded be called for this URL; a
                // non-null bitmap is drawn at once.
                Bitmap b = ImageUtil.getBitmapFromUrl(thumbUrl, this);
                if(b != null) {
                    thumb.setImageBitmap(b);
                    thumb
                            .setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getView", e);
            }

            return row;
        }

        // Updates the row's thumbnail once its image has been downloaded
        private Handler mHandler = new Handler() {

            // The no-argument Handler runs on the Looper of the thread that created the adapter,
            // so the thumbnail update lands there even when resourceLoaded is called on another
            // thread.
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case MSG_UPDATE_THUMB:
                        String uri = (String) msg.obj;
                        if(uri != null) {
                            // Only a row still registered for this URL is updated; a recycled row
                            // was removed from the table in getView.
                            View view = mUriLookup.get(uri);
                            if(view != null) {
                                ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                                // Reads the image again with a null listener so no further
                                // callback is registered; if it is still null nothing changes.
                                Bitmap b = ImageUtil.getBitmapFromUrl(uri, null);
                                if(b != null) {
                                    thumbnail.setImageBitmap(b);
                                    thumbnail
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                }
            }
        };

        @Override
        public void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread) {
            // The downloaded file and error message are not used; only the URL is passed to the
            // handler.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UPDATE_THUMB;
            msg.obj = uri;
            mHandler.sendMessage(msg);
        }

    }
}
