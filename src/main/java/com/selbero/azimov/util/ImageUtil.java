package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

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

    /** Loads the bitmap of a URL for a listener: with(context, url, listener).run(). */
    public static class LoadBitmapFromUrl {

        private final String mUrl;
        private final FileCache.ListenerBitmap mListener;

        private LoadBitmapFromUrl(String url, FileCache.ListenerBitmap listener) {
            mUrl = url;
            mListener = listener;
        }

        public static LoadBitmapFromUrl with(Context context, String url, FileCache.ListenerBitmap listener) {
            return new LoadBitmapFromUrl(url, listener);
        }

        /** Tells the listener at once when the bitmap is in memory (or there is no URL), else from a worker thread. */
        public void run() {
            if (TextUtils.isEmpty(mUrl) || sMemory.get(mUrl) != null) {
                mListener.resourceLoaded(mUrl, TextUtils.isEmpty(mUrl) ? null : sMemory.get(mUrl), false);
                return;
            }
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mListener.resourceLoaded(mUrl, loadBitmap(mUrl), true);
                }
            });
        }
    }

    /**
     * A blurred copy of the bitmap (a box blur of that radius across and down), kept in memory
     * under the key; null without a bitmap.
     */
    public static Bitmap fastBlur(Context context, Bitmap source, String key, Integer radius) {
        if (source == null) {
            return null;
        }
        int r = (radius == null) ? 0 : Math.max(0, radius);
        String cacheKey = "blur" + r + ":" + key;
        Bitmap blurred = sMemory.get(cacheKey);
        if (blurred == null) {
            int width = source.getWidth();
            int height = source.getHeight();
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] across = new int[pixels.length];
            blurPass(pixels, across, width, height, r, false);
            blurPass(across, pixels, width, height, r, true);
            blurred = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            sMemory.put(cacheKey, blurred);
        }
        return blurred;
    }

    /** Each pixel becomes the mean of the 2r+1 pixels around it in its row (or column). */
    private static void blurPass(int[] in, int[] out, int width, int height, int r, boolean down) {
        int lines = down ? width : height;
        int length = down ? height : width;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int[] sum = new int[4];
                int from = Math.max(0, i - r);
                int to = Math.min(length - 1, i + r);
                for (int k = from; k <= to; k++) {
                    int pixel = in[down ? k * width + line : line * width + k];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (pixel >>> (24 - 8 * c)) & 0xff;
                    }
                }
                int mean = 0;
                for (int c = 0; c < 4; c++) {
                    mean |= (sum[c] / (to - from + 1)) << (24 - 8 * c);
                }
                out[down ? i * width + line : line * width + i] = mean;
            }
        }
    }
}
