/*
 * Stand-in for the Twitter Kit's TweetComposer: opens the Twitter app's composer with the text,
 * link and image, or the web's tweet page when the app is missing.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context mContext;
        private String mText = "";
        private URL mUrl;
        private Uri mImageUri;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            // A null text becomes an empty one in this stub, unlike the Twitter Kit's Builder,
            // which throws IllegalArgumentException on null and IllegalStateException when text is
            // set twice.
            mText = text == null ? "" : text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        public void show() {
            String text = mUrl == null ? mText : mText + " " + mUrl;
            Intent intent;
            if (installed()) {
                intent = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                        .putExtra(Intent.EXTRA_TEXT, text);
                if (mImageUri != null) {
                    intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, mImageUri);
                } else {
                    intent.setType("text/plain");
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text)));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        private boolean installed() {
            try {
                mContext.getPackageManager().getPackageInfo("com.twitter.android", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
