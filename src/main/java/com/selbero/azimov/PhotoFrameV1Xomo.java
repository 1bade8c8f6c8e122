package com.selbero.azimov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.fragments.Azimov_F;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The photo frame creator (Nav "/photo_frame_creator"): shows the frame; the photo picked from
 * the gallery opens "/frame_your_photo" with it under the frame. TouchView is where the photo is
 * moved under the frame and the two are flattened into one picture.
 */
public class PhotoFrameV1Xomo extends Azimov_F {

    private static final int PICK_PHOTO = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_frame_creator, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.photo_frame_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            ReplaceInfoUtil.post(new Nav(Uri.parse("/frame_your_photo").buildUpon()
                    .appendQueryParameter("overlay", String.valueOf(R.drawable.photo_frame_overlay))
                    .appendQueryParameter("photo", data.getData().toString())
                    .appendQueryParameter("isFilePath", "false").build()));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean useThemeBackground() {
        return true;
    }

    /**
     * A photo under a fixed overlay, in the overlay's size (the photo's without one): the photo
     * starts centred and follows the finger; the whole frame is shown scaled to fit the view.
     * The setters may be called from any thread.
     */
    public static class TouchView extends View {

        private volatile Bitmap mPhoto;
        private volatile Bitmap mOverlay;
        /** The photo's top left corner, in frame pixels. */
        private float mPhotoX;
        private float mPhotoY;
        private float mLastX;
        private float mLastY;

        public TouchView(Context context) {
            super(context);
        }

        public void setOverlay(Bitmap overlay) {
            mOverlay = overlay;
            postInvalidate();
        }

        public void setPhoto(Bitmap photo) {
            mPhoto = photo;
            if (photo != null) {
                mPhotoX = (frameWidth() - photo.getWidth()) / 2f;
                mPhotoY = (frameHeight() - photo.getHeight()) / 2f;
            }
            postInvalidate();
        }

        private int frameWidth() {
            return mOverlay != null ? mOverlay.getWidth() : mPhoto != null ? mPhoto.getWidth() : 1;
        }

        private int frameHeight() {
            return mOverlay != null ? mOverlay.getHeight() : mPhoto != null ? mPhoto.getHeight() : 1;
        }

        /** View pixels per frame pixel. */
        private float scale() {
            float scale = Math.min((float) getWidth() / frameWidth(), (float) getHeight() / frameHeight());
            return scale > 0 ? scale : 1;
        }

        private void drawFrame(Canvas canvas) {
            if (mPhoto != null) {
                canvas.drawBitmap(mPhoto, mPhotoX, mPhotoY, null);
            }
            if (mOverlay != null) {
                canvas.drawBitmap(mOverlay, 0, 0, null);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            canvas.save();
            canvas.translate((getWidth() - frameWidth() * scale) / 2, (getHeight() - frameHeight() * scale) / 2);
            canvas.scale(scale, scale);
            drawFrame(canvas);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mPhotoX += (event.getX() - mLastX) / scale();
                mPhotoY += (event.getY() - mLastY) / scale();
                invalidate();
            }
            mLastX = event.getX();
            mLastY = event.getY();
            return true;
        }

        /** The photo and the overlay flattened on white, in the frame's size; null with neither. */
        public Bitmap getMerged() {
            if (mPhoto == null && mOverlay == null) {
                return null;
            }
            Bitmap merged = Bitmap.createBitmap(frameWidth(), frameHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(merged);
            canvas.drawColor(Color.WHITE);
            drawFrame(canvas);
            return merged;
        }
    }
}
