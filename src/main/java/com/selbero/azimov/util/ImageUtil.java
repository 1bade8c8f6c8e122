package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
        private boolean mCheckIfSame;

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

        /** With true, a view that already shows (or loads) this URL is left as it is. */
        public PopulateImageView checkIfSame(boolean checkIfSame) {
            mCheckIfSame = checkIfSame;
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
                if (mCheckIfSame && sRequested.containsKey(view) && TextUtils.equals(sRequested.get(view), mUrl)) {
                    return;
                }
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
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            sMemory.put(url, bitmap);
        }
        return bitmap;
    }

    // --- the interstitial's picture

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The picture's URL asking the image server for one no wider than width pixels. */
    public static String getOptimizedBitmapUrl(String url, int width) {
        return Uri.parse(url).buildUpon().appendQueryParameter("width", String.valueOf(width)).build().toString();
    }

    /**
     * The URL's picture when it is cached; otherwise null, and the picture is fetched into the
     * cache on a worker thread, after which the listener (if any) is told.
     */
    public static Bitmap getBitmapFromUrl(Context context, final String url, final FileCache.Listener listener) {
        Bitmap bitmap = FileCache.getInstance().getBitmap(url);
        if (bitmap == null) {
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    File file = FileCache.getInstance().fetch(url);
                    if (listener != null) {
                        listener.resourceLoaded(url, file, file == null ? "not loaded" : null, true);
                    }
                }
            });
        }
        return bitmap;
    }

    /** The drawable drawn at its own size (1 pixel a side when it has none); null for null. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Drops the decoded images kept in memory. */
    static void clearMemory() {
        sMemory.evictAll();
    }

    /**
     * The bitmap scaled so that its longer side is at most maxSize; the same instance when it
     * already fits. With recycleSource, a replaced source is recycled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize, boolean recycleSource) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** The bitmap scaled down to at most maxWidth wide, keeping its proportions. */
    public static Bitmap resizeImageMaxWidth(Bitmap bitmap, int maxWidth) {
        if (maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * maxWidth / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /** The image file decoded, at most maxWidth wide (0: as it is); null when it can't be read. */
    public static Bitmap decodeBitmap(Context context, File file, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return bitmap == null ? null : resizeImageMaxWidth(bitmap, maxWidth);
    }

    /** As getBitmapFromUrl(Context, url, listener). */
    public static Bitmap getBitmapFromUrl(String url, FileCache.Listener listener) {
        return getBitmapFromUrl(null, url, listener);
    }

    // ---- pictures loaded for code, blurred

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

    // ---- pictures in memory, squared

    /** The image of the URL if it is in memory, else null. */
    static Bitmap memoryBitmap(String url) {
        return url == null ? null : sMemory.get(url);
    }

    /** The middle square of the picture, with rounded corners. */
    public static Bitmap squareImageWithRoundCorners(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap rounded = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, side, side), side / 10f, side / 10f, paint);
        return rounded;
    }
}
