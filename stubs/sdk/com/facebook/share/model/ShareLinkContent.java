/*
 * Stand-in for the Facebook SDK's ShareLinkContent: a link with a quote.
 */
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

/**
 * Writes the link and quote as intent extras, where the SDK parcels the content; an unset URL is
 * written as the string "null".
 */
public class ShareLinkContent extends ShareContent {
    private final Uri mContentUrl;
    private final String mQuote;

    private ShareLinkContent(Uri contentUrl, String quote) {
        mContentUrl = contentUrl;
        mQuote = quote;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("link", String.valueOf(mContentUrl)).putExtra("quote", mQuote);
    }

    public static class Builder {
        private Uri mContentUrl;
        private String mQuote;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            mQuote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(mContentUrl, mQuote);
        }
    }
}
