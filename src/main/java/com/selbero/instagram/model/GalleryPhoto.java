package com.selbero.instagram.model;

import org.json.JSONObject;

/**
 * One Instagram photo: its id, caption, and the addresses of its thumbnail and full picture.
 */
public class GalleryPhoto {

    private final String mId;
    private final String mCaption;
    private final String mThumbnailUrl;
    private final String mImageUrl;

    /** A media item of Instagram's API (id, caption.text, images.thumbnail / standard_resolution). */
    public GalleryPhoto(JSONObject media) {
        mId = media.optString("id");
        JSONObject caption = media.optJSONObject("caption");
        mCaption = caption == null ? "" : caption.optString("text");
        JSONObject images = media.optJSONObject("images");
        mThumbnailUrl = url(images, "thumbnail");
        mImageUrl = url(images, "standard_resolution");
    }

    private static String url(JSONObject images, String size) {
        JSONObject image = images == null ? null : images.optJSONObject(size);
        return image == null ? "" : image.optString("url");
    }

    public String getId() {
        return mId;
    }

    public String getCaption() {
        return mCaption;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
