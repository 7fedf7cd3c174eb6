/*
 * Integer codes for login and social platform kinds, grouped by source-only IntDef annotations so
 * lint can check which codes each parameter accepts.
 */
package com.dravorio.sdk.common;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PZType {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_AUTO, TYPE_GUEST})
    public @interface PZLoginType {
    }

    public final static int TYPE_AUTO = 0;
    public final static int TYPE_GUEST = 1;

    /**
     * TYPE_AUTO (0) is also a valid social type, so 0 passes both the login and the social checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_AUTO, TYPE_FACEBOOK, TYPE_TWITTER, TYPE_YOUTUBE, TYPE_INSTAGRAM})
    public @interface PZSocialType {
    }

    public final static int TYPE_FACEBOOK = 10;
    public final static int TYPE_TWITTER = 15;
    public final static int TYPE_INSTAGRAM = 17;
    public final static int TYPE_YOUTUBE = 18;

    /**
     * Fan pages accept only Facebook; sharing accepts Facebook and Twitter.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_FACEBOOK})
    public @interface PZFansPageType {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_FACEBOOK, TYPE_TWITTER})
    public @interface PZShareType {
    }

}
