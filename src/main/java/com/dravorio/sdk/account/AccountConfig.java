package com.dravorio.sdk.account;

import com.dravorio.sdk.PZConfig;

/**
 * The account module's settings: the SDK config plus whether friends are wanted.
 */
public class AccountConfig extends PZConfig {
    private boolean needFriends;

    public boolean isNeedFriends() {
        return needFriends;
    }

    public void setNeedFriends(boolean needFriends) {
        this.needFriends = needFriends;
    }
}
