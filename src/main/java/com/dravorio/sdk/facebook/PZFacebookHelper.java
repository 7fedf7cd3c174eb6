/*
 * Wraps the Facebook SDK behind one shared instance whose single CallbackManager receives every
 * sign-in, share and game-request dialog result, so the host must forward onActivityResult for any
 * listener to fire. Sign-in registers a callback and then starts the login; a success reads the
 * profile with a Graph me request before reporting. Photo sharing decodes or downloads the image
 * on a worker thread and shows the dialog on the UI thread. Avatar URLs for the user and friends
 * are built from the current avatar size, and success is always reported as code 0.
 */
package com.dravorio.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.PZFriend;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook sign-in, sharing, friends, game requests and app events. Its screens report through
 * onActivityResult, which the host activity forwards. A cancel gives 42002 and an error 42001.
 */
public class PZFacebookHelper {
    /**
     * Reported for SDK errors, for a missing profile and for a friends query made while signed
     * out.
     */
    private static final int CODE_ERROR = 42001;
    private static final int CODE_CANCEL = 42002;
    private static final PZFacebookHelper INSTANCE = new PZFacebookHelper();

    /**
     * One manager serves all dialogs; each register call attaches a callback to it, and results
     * arrive only through onActivityResult.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Pixels for both width and height of avatar URLs; 200 until setAvatarSize changes it.
     */
    private int mAvatarSize = 200;

    public static PZFacebookHelper getInstance() {
        return INSTANCE;
    }

    public interface FBLoginListener {
        void onLoginFinish(int code, String msg, FBUserInfo fbUserInfo);
    }

    /**
     * Immutable sign-in result; avatar is a Graph picture URL sized when the object is built, and
     * token is the access token string.
     */
    public static class FBUserInfo {
        private final String id;
        private final String name;
        private final String email;
        private final String avatar;
        private final String token;

        FBUserInfo(String id, String name, String email, String avatar, String token) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.avatar = avatar;
            this.token = token;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * Must be called from the host activity's onActivityResult, or login, share and request
     * callbacks never run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always shows the Facebook sign-in.
     */
    public void login(Activity activity, final FBLoginListener listener) {
        // The callback is registered before the login starts, so the result already has a
        // receiver.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success still needs a profile read before the listener hears back.
                readUserInfo(loginResult.getAccessToken(), listener);
            }

            @Override
            public void onCancel() {
                listener.onLoginFinish(CODE_CANCEL, "Facebook login cancel", null);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onLoginFinish(CODE_ERROR, error.getMessage(), null);
            }
        });
        // Asks for profile, email and friend read permissions; when the profile has no email,
        // optString later yields an empty string.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * The signed-in user, signing in first when there is none.
     */
    public void acquireUserInfo(Activity activity, FBLoginListener listener) {
        // An unexpired stored token skips the sign-in screen; an expired or missing one goes
        // through login.
        if (isConnected()) {
            readUserInfo(AccessToken.getCurrentAccessToken(), listener);
        } else {
            login(activity, listener);
        }
    }

    /**
     * Reports code 0 with id, name, email and avatar URL, or CODE_ERROR when the response has no
     * JSON object; missing fields become empty strings.
     */
    private void readUserInfo(final AccessToken token, final FBLoginListener listener) {
        GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me) {
                if (me == null) {
                    listener.onLoginFinish(CODE_ERROR, "Facebook user info not found", null);
                    return;
                }
                String id = me.optString("id");
                // The result carries the token passed in, not a fresh lookup of the current one.
                listener.onLoginFinish(0, "Facebook login success",
                        new FBUserInfo(id, me.optString("name"), me.optString("email"), avatar(id), token.getToken()));
            }
        }).executeAsync();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public boolean isConnected() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    /**
     * The size in pixels of the avatar URLs handed out from now on.
     */
    public void setAvatarSize(int size, int channel) {
        // Applies to URLs built after the call; FBUserInfo objects already returned keep their old
        // avatar.
        mAvatarSize = size;
    }

    private String avatar(String id) {
        // With size 200 and id 123, the path is 123/picture with width and height both 200.
        return "https://graph.facebook.com/" + id + "/picture?width=" + mAvatarSize + "&height=" + mAvatarSize;
    }

    public void traceEvent(String eventName, Bundle params) {
        // A new logger is created from PZPlatform's current activity on each call.
        AppEventsLogger.newLogger(PZPlatform.getInstance().getActivity()).logEvent(eventName, params);
    }

    public void tracePurchase(float amount, String currency, Bundle params) {
        // Currency.getInstance throws for a code that is not an ISO 4217 currency, such as an
        // empty string, so currency must be a code like USD.
        AppEventsLogger.newLogger(PZPlatform.getInstance().getActivity())
                .logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), params);
    }

    public void shareLink(Activity activity, String link, String quote, final ShareLinkListener listener) {
        ShareDialog dialog = new ShareDialog(activity);
        // The listener may be null; results are then dropped.
        dialog.registerCallback(mCallbackManager, shareCallback("link", new ShareReply() {
            @Override
            public void send(int code, String message) {
                if (listener != null) {
                    listener.shareLinkCallback(code, message);
                }
            }
        }));
        dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).setQuote(quote).build());
    }

    /**
     * Shares the PNG bytes, or else the photo downloaded from photoUrl.
     */
    public void sharePhoto(final Activity activity, final byte[] imagePNG, int width, final String photoUrl,
                           final String description, final SharePhotoListener listener) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Non-null PNG bytes are decoded; otherwise a non-empty photoUrl is downloaded
                // through PZUtils.returnBitMap, and otherwise the bitmap is null. This runs on a
                // worker thread because the download and decode may block.
                final Bitmap bitmap = imagePNG != null ? BitmapFactory.decodeByteArray(imagePNG, 0, imagePNG.length)
                        : TextUtils.isEmpty(photoUrl) ? null : PZUtils.returnBitMap(photoUrl, 5);
                // Dialogs must be shown on the UI thread, so the result hops back through the
                // activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undecodable bytes, an empty URL or a download that yields null all end
                        // here with 42003.
                        if (bitmap == null) {
                            if (listener != null) {
                                listener.sharePhotoCallback(42003, "Params is not valid");
                            }
                            return;
                        }
                        showPhotoDialog(activity, bitmap, description, listener);
                    }
                });
            }
        });
    }

    private void showPhotoDialog(Activity activity, Bitmap bitmap, String description, final SharePhotoListener listener) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(mCallbackManager, shareCallback("photo", new ShareReply() {
            @Override
            public void send(int code, String message) {
                if (listener != null) {
                    listener.sharePhotoCallback(code, message);
                }
            }
        }));
        dialog.show(new SharePhotoContent.Builder().setPhoto(bitmap, description).build());
    }

    /**
     * Lets link and photo shares reuse one result mapping while calling different listener
     * methods.
     */
    private interface ShareReply {
        void send(int code, String message);
    }

    /**
     * Maps success to 0, cancel to CODE_CANCEL and error to CODE_ERROR with the SDK's message;
     * what names the shared item in the messages.
     */
    private FacebookCallback<Sharer.Result> shareCallback(final String what, final ShareReply reply) {
        return new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                reply.send(0, "Share " + what + " by facebook success");
            }

            @Override
            public void onCancel() {
                reply.send(CODE_CANCEL, "Share " + what + " by facebook cancel");
            }

            @Override
            public void onError(FacebookException error) {
                reply.send(CODE_ERROR, error.getMessage());
            }
        };
    }

    /**
     * The signed-in user's friends who play the game.
     */
    public void findFriends(Activity activity, final FriendListener listener) {
        // Without a live token, it answers at once with CODE_ERROR and a null list instead of
        // calling Graph.
        if (!isConnected()) {
            listener.onFriends(CODE_ERROR, "Facebook not login", null);
            return;
        }
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects) {
                List<PZFriend> friends = new ArrayList<>();
                // A null array gives an empty list and still reports success.
                for (int i = 0; objects != null && i < objects.length(); i++) {
                    JSONObject item = objects.optJSONObject(i);
                    PZFriend friend = new PZFriend();
                    friend.setOpenId(item.optString("id"));
                    friend.setNickname(item.optString("name"));
                    // Uses the avatar size in force when the response arrives, not when the
                    // request was made.
                    friend.setAvatarUrl(avatar(item.optString("id")));
                    friends.add(friend);
                }
                listener.onFriends(0, "Find friends success", friends);
            }
        }).executeAsync();
    }

    /**
     * Invites friends who don't play the game yet.
     */
    public void gameInvite(Activity activity, String title, String message, GameRequestListener listener) {
        // APP_NON_USERS limits the picker to friends who don't have the app.
        showRequest(activity, new GameRequestContent.Builder().setTitle(title).setMessage(message)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS).build(), listener);
    }

    /**
     * A request to the given recipients carrying data; type 1 offers the friends who play, 2 those
     * who don't, any other value everyone.
     */
    public void gameRequest(Activity activity, String title, String message, String data, List<String> recipients,
                            int type, GameRequestListener listener) {
        GameRequestContent.Builder content = new GameRequestContent.Builder().setTitle(title).setMessage(message)
                .setData(data).setRecipients(recipients);
        // For example, type 0 or 3 sets no filter, so the dialog's default applies.
        if (type == 1) {
            content.setFilters(GameRequestContent.Filters.APP_USERS);
        } else if (type == 2) {
            content.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        showRequest(activity, content.build(), listener);
    }

    /**
     * Unlike the share methods, this one needs a non-null listener; success reports the request id
     * and the recipient ids.
     */
    private void showRequest(Activity activity, GameRequestContent content, final GameRequestListener listener) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                listener.requestCallback(0, "Game request success", result.getRequestId(), result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
                listener.requestCallback(CODE_CANCEL, "Game request cancel", null, null);
            }

            @Override
            public void onError(FacebookException error) {
                listener.requestCallback(CODE_ERROR, error.getMessage(), null, null);
            }
        });
        dialog.show(content);
    }
}
