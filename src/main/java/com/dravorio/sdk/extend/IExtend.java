/*
 * Operations for social and extra features: web views, surveys, store review, community pages,
 * link and photo sharing, and avatar size. It also covers friend lists, invites, game requests,
 * and checking whether a package is installed. Except for isPackageInstalled, results come back
 * through the listener passed to each call, not through return values, so callers must keep that
 * listener able to receive later.
 */
package com.dravorio.sdk.extend;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;

import java.util.List;

import org.json.JSONObject;

public interface IExtend {
    void showWebView(String url, boolean hideActions, String navColor, WebViewListener webViewListener);

    void showSurvey(String cid, JSONObject customVariables, SurveyListener surveyListener);

    void storeReview();

    void showCommunity(int type);

    void shareLink(int shareType, String contentUrl, String requestId, ShareLinkListener shareLinkListener);

    void sharePhoto(int shareType, byte[] bitmapByte, int byteLength, String assetsPhotoPath,
                    String photoPath, String content, SharePhotoListener sharePhotoListener);

    void setAvatarSize(int width, int height);

    void friends(int type, FriendListener listener);

    void invite(String title, String message, GameRequestListener gameRequestListener);

    void request(String title, String message, String data, List<String> channelIds, int mode,
                 GameRequestListener gameRequestListener);

    boolean isPackageInstalled(int type);
}
