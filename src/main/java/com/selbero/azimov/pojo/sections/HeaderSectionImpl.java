package com.selbero.azimov.pojo.sections;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;

/**
 * The header of a details page: the object's picture, name, subtitle (option "subtitle_field",
 * default "subtitle") and favorite button, in the layout of option "header_type" (a HeaderType).
 * On the user's own attendee page it shows the user's picture and offers to change it: the
 * choice goes to the page as the result of request DetailsView_Fragment.REQUEST_PROFILE_PICTURE.
 */
public class HeaderSectionImpl extends BaseSection {

    /** Result codes of the picture choices. */
    public static final int RESULT_GALLERY = 24525;
    public static final int RESULT_CAMERA = 644;
    public static final int RESULT_IMPORT = 9453;
    public static final int RESULT_REMOVE = 734;

    private View mView;
    private Bitmap mTempPicture;
    private boolean mPictureCleared;

    public HeaderSectionImpl(DetailsSectionFactory factory, DetailsDisplay display) {
        super(factory, display);
    }

    @Override
    public View createView() {
        FragmentActivity activity = mFactory.getActivity();
        mView = LayoutInflater.from(activity).inflate(R.layout.details_header_section, null);
        HeaderType type = HeaderType.DEFAULT;
        try {
            type = HeaderType.valueOf(getStyleOptions().optString("header_type", type.name()));
        } catch (IllegalArgumentException e) {
            // an unknown header type keeps the default one
        }
        ((ViewGroup) mView.findViewById(R.id.header_text)).addView(ViewUtil.makeHeaderItem(activity, type));
        mView.findViewById(R.id.btn_change_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePicture();
            }
        });
        bind();
        return mView;
    }

    /** Shows the object's values again (the page has read it again). */
    public void refresh() {
        mTempPicture = null;
        mPictureCleared = false;
        bind();
    }

    /** Shows no picture until the page reads the object again. */
    public void clearMainPicture() {
        mTempPicture = null;
        mPictureCleared = true;
        bind();
    }

    /** Shows this picture until the page reads the object again. */
    public void setTempMainPicture(Bitmap bitmap) {
        mTempPicture = bitmap;
        mPictureCleared = false;
        bind();
    }

    private void bind() {
        if (mView == null) {
            return;
        }
        DataObject obj = mFactory.getDataObject();
        ((TextView) mView.findViewById(R.id.header_name)).setText(obj.name());
        ViewUtil.setOrHideTextView((TextView) mView.findViewById(R.id.subtitle),
                mFactory.getFieldValue(getStyleOptions().optString("subtitle_field", "subtitle")));
        ((FavoriteView) mView.findViewById(R.id.favorite)).initFavoriteViewWith(obj, "", mFactory.getActivity());

        boolean own = isOwnAttendee();
        mView.findViewById(R.id.btn_change_photo).setVisibility(own ? View.VISIBLE : View.GONE);
        ImageView picture = (ImageView) mView.findViewById(R.id.header_picture);
        String url = own ? Sync.getExtPreferences().get("external_user_picture_url", obj.picture_url()) : obj.picture_url();
        if (mTempPicture != null) {
            picture.setImageBitmap(mTempPicture);
        } else if (!mPictureCleared && !TextUtils.isEmpty(url)) {
            ImageUtil.populateImageView(picture.getContext(), picture, url, null);
        }
        picture.setVisibility(mTempPicture != null || (!mPictureCleared && !TextUtils.isEmpty(url)) ? View.VISIBLE : View.GONE);
    }

    /** True on the signed-in user's own attendee page. */
    private boolean isOwnAttendee() {
        DataObject obj = mFactory.getDataObject();
        return obj.isType("attendee") && AttendeeApi.getInstance().isLoggedIn()
                && obj.serial() == AttendeeApi.getInstance().getCurrentAttendeeId();
    }

    /** Asks where the new picture comes from and gives the answer to the page. */
    private void choosePicture() {
        final Fragment page = mFactory.getFragment();
        if (page == null || page.getActivity() == null) {
            return;
        }
        final int[] codes = {RESULT_GALLERY, RESULT_CAMERA, RESULT_IMPORT, RESULT_IMPORT, RESULT_REMOVE};
        final String[] types = {null, null, "facebook", "linkedin", null};
        new AlertDialog.Builder(page.getActivity())
                .setTitle(R.string.change_photo)
                .setItems(R.array.change_photo_choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.setType(types[which]);
                        page.onActivityResult(DetailsView_Fragment.REQUEST_PROFILE_PICTURE, codes[which], data);
                    }
                })
                .show();
    }
}
