package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.selbero.azimov.model.Theme;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images from URLs in ImageViews: a placeholder at once, then the picture, taken from
 * memory, from the FileCache, or downloaded into it on a worker thread.
 */
public class ImageUtil {

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> sMemory = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The URL each view should show now; a late result for an older URL is dropped. */
    private static final Map<ImageView, String> sRequested = new WeakHashMap<>();

    private ImageUtil() {
    }

    /** Shows the placeholder, then the image of the URL when it is available. */
    public static void populateImageView(Context context, ImageView imageView, String url, Drawable placeholder) {
        PopulateImageView.with(imageView, url).placeholder(placeholder).run();
    }

    /** Loads an image URL into an ImageView: with(view, url).placeholder(d).run(). */
    public static class PopulateImageView {

        private final ImageView mImageView;
        private final String mUrl;
        private Drawable mPlaceholder;

        private PopulateImageView(ImageView imageView, String url) {
            mImageView = imageView;
            mUrl = url;
        }

        public static PopulateImageView with(ImageView imageView, String url) {
            return new PopulateImageView(imageView, url);
        }

        public PopulateImageView placeholder(Drawable placeholder) {
            mPlaceholder = placeholder;
            return this;
        }

        public PopulateImageView placeholder(int drawableRes) {
            return placeholder(Theme.DrawableBuilder.with(mImageView.getContext()).res(drawableRes).build());
        }

        public PopulateImageView placeholder(ViewUtil.PLACEHOLDER_TYPE type) {
            return placeholder(ViewUtil.getPlaceholderDrawable(mImageView.getContext(), type));
        }

        public void run() {
            final ImageView view = mImageView;
            if (view == null) {
                return;
            }
            synchronized (sRequested) {
                sRequested.put(view, mUrl);
            }
            if (TextUtils.isEmpty(mUrl)) {
                view.setImageDrawable(mPlaceholder);
                return;
            }
            Bitmap cached = sMemory.get(mUrl);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            view.setImageDrawable(mPlaceholder);
            final String url = mUrl;
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = loadBitmap(url);
                    if (bitmap == null) {
                        return;
                    }
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String wanted;
                            synchronized (sRequested) {
                                wanted = sRequested.get(view);
                            }
                            if (url.equals(wanted)) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    /** The image of the URL (memory, file cache, else downloaded); null when it can't be had. Blocks. */
    private static Bitmap loadBitmap(String url) {
        Bitmap bitmap = sMemory.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        File file = FileCache.getInstance().fetch(url);
        if (file == null) {
            return null;
        }
        bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            sMemory.put(url, bitmap);
        }
        return bitmap;
    }
}
