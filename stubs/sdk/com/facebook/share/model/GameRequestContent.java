/*
 * Stand-in for the Facebook SDK's GameRequestContent.
 */
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes its fields as extras on the request screen's intent, where the SDK parcels the content;
 * an unset filter goes in as a null extra and unset recipients are left out.
 */
public class GameRequestContent extends ShareContent {
    public enum Filters {
        APP_USERS, APP_NON_USERS
    }

    private final Builder mBuilder;

    private GameRequestContent(Builder builder) {
        mBuilder = builder;
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("title", mBuilder.mTitle).putExtra("message", mBuilder.mMessage)
                .putExtra("data", mBuilder.mData)
                .putExtra("filters", mBuilder.mFilters == null ? null : mBuilder.mFilters.name());
        if (mBuilder.mRecipients != null) {
            intent.putStringArrayListExtra("recipients", new ArrayList<>(mBuilder.mRecipients));
        }
    }

    public static class Builder {
        private String mTitle;
        private String mMessage;
        private String mData;
        private List<String> mRecipients;
        private Filters mFilters;

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setData(String data) {
            mData = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            mFilters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
