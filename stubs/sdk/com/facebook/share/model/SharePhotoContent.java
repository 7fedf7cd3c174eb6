/*
 * Stand-in for the Facebook SDK's SharePhotoContent: one photo with a caption.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Holds one bitmap rather than the SDK's list of photos and passes on only its size, so showing
 * content built without a photo throws.
 */
public class SharePhotoContent extends ShareContent {
    private final Bitmap mBitmap;
    private final String mCaption;

    private SharePhotoContent(Bitmap bitmap, String caption) {
        mBitmap = bitmap;
        mCaption = caption;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("photo_size", mBitmap.getWidth() + "x" + mBitmap.getHeight()).putExtra("caption", mCaption);
    }

    public static class Builder {
        private Bitmap mBitmap;
        private String mCaption;

        public Builder setPhoto(Bitmap bitmap, String caption) {
            mBitmap = bitmap;
            mCaption = caption;
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(mBitmap, mCaption);
        }
    }
}
