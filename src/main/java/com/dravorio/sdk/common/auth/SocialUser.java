/*
 * Carries a social account's id, tokens and profile fields between Android components as a
 * Parcelable and to callers as JSON. Users compare equal by userId alone, and hashCode follows the
 * same field. The Parcel constructor reads the nine strings in exactly the order writeToParcel
 * writes them, so any field added or moved must change both together.
 */
package com.dravorio.sdk.common.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialUser implements Parcelable {
    public String userId;
    public String accessToken;
    public String tokenSecret;
    public String profilePictureUrl;
    public String username;
    public String fullName;
    public String email; // 可以为 null
    public String pageLink;
    public String avatar;

    public SocialUser() {

    }

    /**
     * Field-by-field copy; the String references are shared, and since Strings are immutable,
     * later reassigning a field on either object leaves the other unchanged.
     */
    public SocialUser(SocialUser socialUser) {
        this.userId = socialUser.userId;
        this.accessToken = socialUser.accessToken;
        this.tokenSecret = socialUser.tokenSecret;
        this.profilePictureUrl = socialUser.profilePictureUrl;
        this.username = socialUser.username;
        this.fullName = socialUser.fullName;
        this.email = socialUser.email;
        this.pageLink = socialUser.pageLink;
        this.avatar = socialUser.avatar;
    }

    protected SocialUser(Parcel in) {
        userId = in.readString();
        accessToken = in.readString();
        tokenSecret = in.readString();
        profilePictureUrl = in.readString();
        username = in.readString();
        fullName = in.readString();
        email = in.readString();
        pageLink = in.readString();
        avatar = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialUser that = (SocialUser) o;

        // Only userId decides equality: two users with different tokens but the same id are equal,
        // and two users whose ids are both null are equal too.
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Lists accessToken but leaves out tokenSecret.
        return "SocialUser {\n\n" +
                "userId=" + userId + "\n\n" +
                "username=" + username + "\n\n" +
                "fullName=" + fullName + "\n\n" +
                "email=" + email + "\n\n" +
                "profilePictureUrl=" + profilePictureUrl + "\n\n" +
                "pageLink=" + pageLink + "\n\n" +
                "accessToken=" + accessToken + "\n\n" +
                "avatar=" + avatar + "\n\n" +
                "}";
    }

    /**
     * Maps userId to "id" and username to "name" and leaves out tokenSecret; org.json's put drops
     * a key whose value is null, so a null email yields no "email" key at all.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", userId);
            jsonObject.put("name", username);
            jsonObject.put("fullName", fullName);
            jsonObject.put("profilePictureUrl", profilePictureUrl);
            jsonObject.put("pageLink", pageLink);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("avatar", avatar);
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(accessToken);
        dest.writeString(tokenSecret);
        dest.writeString(profilePictureUrl);
        dest.writeString(username);
        dest.writeString(fullName);
        dest.writeString(email);
        dest.writeString(pageLink);
        dest.writeString(avatar);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a SocialUser from a Parcel.
     */
    public static final Creator<SocialUser> CREATOR = new Creator<SocialUser>() {
        @Override
        public SocialUser createFromParcel(Parcel in) {
            return new SocialUser(in);
        }

        @Override
        public SocialUser[] newArray(int size) {
            return new SocialUser[size];
        }
    };
}
