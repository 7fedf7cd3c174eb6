/*
 * Stand-in for Firebase's RemoteMessage: a push message's sender and data.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * The builder's argument comes back from getFrom here, while the SDK's builder takes the message's
 * destination.
 */
public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;

    private RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public static class Builder {
        private final String mFrom;
        private final Map<String, String> mData = new HashMap<>();

        public Builder(String from) {
            mFrom = from;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mFrom, mData);
        }
    }
}
