/*
 * Binds a match (an attendee plus tag serials) into a recycled list cell. The constructor finds or
 * creates a Holder stored on the view under tag_tag_holder, and resets its per-item flags when the
 * cell now shows a different attendee serial. buildView fills the tags, name, company and any
 * cached images, then calls loadNoFling. loadNoFling sets up the favorite control, downloads the
 * picture when the memory cache lacks what the current mode needs, and resolves the top-right
 * image on a background thread. Asynchronous callbacks compare the holder's attendee serial with
 * mSerial and drop results meant for a cell that has since been recycled.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Match;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.MoreTagsView;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagViewCreator implements ViewCreator
{

    private final Match mMatch;
    private final Activity mActivity;
    private final Nav mNav;
    private final long mSerial;
    private Holder mHolder;
    private final boolean mIsBlurBackground;
    private static final int KEY_HOLDER = 1232;

    public TagViewCreator(View convertView, Match match, Activity activity, Nav nav)
    {
        mHolder = (Holder) convertView.getTag(R.id.tag_tag_holder);

        // The match serial must be numeric, because Long.parseLong throws NumberFormatException
        // otherwise.
        mSerial = Long.parseLong(match.getSerial());
        mActivity = activity;
        mMatch = match;
        mNav = nav;

        Attendee attendee = new Attendee(mSerial);

        // The holder is built only the first time this view is bound. Its MoreTagsView is tied to
        // the attendee so it can be rebound later without being recreated.
        if (mHolder == null)
        {
            mHolder = new Holder();

            mHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            mHolder.favoriteView = (FavoriteView) convertView.findViewById(R.id.favorite);
            mHolder.imgAttendee = (ImageView) convertView.findViewById(R.id.img_attendee);
            mHolder.background = (ImageView) convertView.findViewById(R.id.img_background);
            mHolder.txtCompany = (TextView) convertView.findViewById(R.id.txt_company);
            mHolder.layoutTags = (EllipseFlowLayout)convertView.findViewById(R.id.layout_tags_holder);
            // Tags are limited to two lines, and moretagsview is registered as the layout's
            // ellipse view.
            mHolder.layoutTags.setMaxLines(2);
            mHolder.moretagsview = new MoreTagsView(attendee, 0, mNav );
            mHolder.layoutTags.setEllipseView(mHolder.moretagsview);
            mHolder.view = convertView;
            mHolder.attendee = attendee;

            mHolder.topRight = (ImageView) convertView.findViewById(R.id.iv_top_right);

            convertView.setTag(R.id.tag_tag_holder, mHolder);
        }
        // When a recycled cell now shows another attendee, clearing the three flags forces the
        // tags, images and favorite to be rebuilt, and the old tags stay hidden until
        // addTagsToHolder shows the new ones. A new holder already has the same serial, so nothing
        // is reset.
        if (mHolder.attendee.serial() != (mSerial))
        {
            mHolder.imagesSet = false;
            mHolder.tagsSet = false;
            mHolder.favoriteSet = false;

            mHolder.attendee = attendee;
            mHolder.moretagsview.setAttendee( mHolder.attendee );
            mHolder.layoutTags.setVisibility(View.GONE);
        }

        // Blurred backgrounds are on unless the theme dimension is 0; the default is 1.
        mIsBlurBackground = Theme.getDimensionInt("matches_enable_cell_blurred_background", 1) != 0;
    }

    @Override
    public void buildView()
    {

        addTagsToHolder();

        TextView txtName = mHolder.txtName;
        txtName.setText(mHolder.attendee.name());

        Drawable blurDr = getCachedBlurDrawable();
        Bitmap bitmap = getCachedBitmap();

        // Example: with blur on, a cached bitmap but no cached blur, placeholders are shown and
        // loadNoFling starts a download. With blur off and a cached bitmap, populateImages runs at
        // once and the background gets the placeholder color.
        if (blurDr == null && (mIsBlurBackground || bitmap == null))
        {
            // imagesSet is cleared so that populateImages is not blocked when the download
            // finishes.
            mHolder.imagesSet = false;
            setPlaceholders();
        } else
        {
            populateImages(mHolder.attendee.picture_url(), bitmap);
        }

        TextView txtCompany = mHolder.txtCompany;
        txtCompany.setText(mHolder.attendee.subtitle());

        loadNoFling();
    }

    @Override
    public void loadNoFling()
    {
        if (!mHolder.favoriteSet)
        {
            FavoriteView favView = mHolder.favoriteView;
            favView.initFavoriteViewWith(mHolder.attendee, "", mActivity);
            mHolder.favoriteSet = true;
        }

        final Drawable blurDr = getCachedBlurDrawable();
        final Bitmap bitmap = getCachedBitmap();

        // Download when the cache lacks what the current mode displays: the bitmap, and with blur
        // the blurred drawable too.
        if (bitmap == null
                || (mIsBlurBackground && blurDr == null))
        {

            ImageUtil.LoadBitmapFromUrl
                    .with(mActivity.getApplicationContext(), mHolder.attendee.picture_url(), new FileCache.ListenerBitmap()
                    {
                        @Override
                        public void resourceLoaded(final String uri, final Bitmap fileDownloaded,
                                final boolean newThread)
                        {
                            // The result is ignored if the cell has been rebound to another
                            // attendee while the download ran.
                            if (mHolder.attendee.serial() == mSerial)
                            {
                                Runnable load = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        populateImages(uri, fileDownloaded);
                                    }
                                };
                                // When newThread is false the work moves to a new thread. Either
                                // way populateImages may blur the bitmap off the calling thread,
                                // and the view changes are posted to the UI thread by setImages or
                                // setPlaceholders.
                                if (newThread) load.run();
                                else new Thread(load).start();
                            }
                        }
                    }).run();
        }

        populateTopRightImage();
    }

    /**
     * The resource lookup runs on a worker thread and the drawable is posted to the ImageView.
     * That post is skipped if the layout has no iv_top_right, and the drawable is not applied if
     * the cell has been recycled by then.
     */
    private void populateTopRightImage()
    {

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final String topRightResource = mHolder.attendee.getDataExtensionByKey("top_right_image_resource");
                final Drawable topRight = Reflect.getResourceDrawable(Controller.getContext(), topRightResource);

                if (mHolder.topRight != null)
                {
                    mHolder.topRight.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mHolder.attendee.serial() == mSerial)
                            {
                                mHolder.topRight.setImageDrawable(topRight);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    protected Bitmap getCachedBitmap()
    {
        return FileCache.getMemoryBitmap(mHolder.attendee.picture_url());
    }

    protected Drawable getCachedBlurDrawable()
    {
        return FileCache.getMemoryDrawable(getBlurredCacheKey());
    }

    private void addTagsToHolder()
    {
        // Tags are built once per attendee. The constructor clears tagsSet when the serial
        // changes.
        if (mHolder.tagsSet) return;

        EllipseFlowLayout layout = mHolder.layoutTags;
        // The layout stays invisible while it is emptied and refilled, and becomes visible after
        // every TagView has been added.
        layout.setVisibility(View.INVISIBLE);
        layout.removeAllViews();

        Collection<String> tags = mMatch.getSerials();
        List<TagView> views = new ArrayList<>();

        for (String s : tags)
        {
            // Each serial string in the match becomes its own TagImpl and TagView.
            Tag tag = new TagImpl(s);
            TagView tagView = new TagView(tag, mNav, layout);

            views.add(tagView);
        }

        mHolder.tagsSet = true;
        for (TagView tv : views)
            layout.addView(tv);

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when images were already set for this attendee. A null bitmap gives
     * placeholders, and otherwise the bitmap is shown with a blurred background when blur is
     * enabled.
     */
    protected void populateImages(String url, Bitmap b)
    {
        // check the position is still on the same element
        if (mHolder.attendee.serial() != mSerial || mHolder.imagesSet) return;

        if (b == null) setPlaceholders();
        else
        { // we have an image
            Drawable blur = mIsBlurBackground ? blurBitmap(b, url) : null;

            setImages(b, blur);
        }
    }

    protected void setPlaceholders()
    {
        Util.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mHolder.imgAttendee.setImageResource(R.drawable.placeholder_generic_attendee);

                mHolder.background.setImageResource(R.color.bg_placeholder_matches);
            }
        });
    }

    protected void setImages(final Bitmap bitmap, final Drawable blur)
    {
        Util.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mHolder.imagesSet = true;
                mHolder.imgAttendee.setImageBitmap(bitmap);
                mHolder.imgAttendee.invalidate();

                // Without a blurred drawable, the background falls back to the placeholder color.
                if (blur != null) mHolder.background.setImageDrawable(blur);
                else
                { mHolder.background.setImageResource(R.color.bg_placeholder_matches); }

                mHolder.background.invalidate();
            }
        });
    }

    /**
     * Returns the blurred drawable cached under this serial, or builds one using the theme's blur
     * radius and the matches_blurred_bg_alpha alpha and caches it. The key depends only on the
     * serial, not on url.
     */
    public Drawable blurBitmap(Bitmap bitmap, String url)
    {
        Drawable blurDr = null;
        String key = getBlurredCacheKey();
        blurDr = FileCache.getMemoryDrawable(key);
        if (blurDr == null)
        {
            Integer blurRadius = Theme.GetDimension.with(mActivity)
                    .res(R.integer.details_blurred_bg_blur_radius)
                    .getDimensionInt();
            Bitmap bluredBitmap = ImageUtil.fastBlur(mActivity, bitmap, url, blurRadius);
            Integer bluredBgAlpha =
                    Controller.getContext().getResources().getInteger(R.integer.matches_blurred_bg_alpha);
            Drawable blur = new BitmapDrawable(mActivity.getResources(), bluredBitmap);
            blur.setAlpha(bluredBgAlpha);

            FileCache.addMemoryDrawable(key, blur);
            blurDr = blur;
        }
        return blurDr;
    }

    protected String getBlurredCacheKey()
    {
        // For example, serial 42 gives the key "42_blur".
        return mSerial + "_blur";
    }

    /**
     * The same color resource that placeholder and no-blur backgrounds use.
     */
    public int getPlaceholder()
    {
        return R.color.bg_placeholder_matches;
    }

    /**
     * One Holder is stored per row view under R.id.tag_tag_holder and reused across every attendee
     * bound to that row.
     */
    public static class Holder
    {
        TextView txtName;
        FavoriteView favoriteView;
        ImageView imgAttendee, background;
        TextView txtCompany;
        EllipseFlowLayout layoutTags;
        public MoreTagsView moretagsview;

        /**
         * These flags belong to the attendee the holder currently shows, and the constructor
         * clears them when that attendee changes.
         */
        public boolean tagsSet;
        public boolean imagesSet;
        public boolean favoriteSet;
        public View view;
        public ImageView topRight;
        Attendee attendee;
    }
}
