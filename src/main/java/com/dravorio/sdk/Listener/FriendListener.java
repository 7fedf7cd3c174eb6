/*
 * Callback receiving a result code, message and list of friends.
 */
package com.dravorio.sdk.Listener;

import com.dravorio.sdk.PZFriend;

import java.util.List;

public interface FriendListener {
    void onFriends(int code, String message, List<PZFriend> friends);
}
