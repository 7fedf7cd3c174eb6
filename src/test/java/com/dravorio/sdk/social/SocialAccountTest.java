/*
 * Tests social sign-in through the shared platform for channels 10, 13 and 15, run under
 * Robolectric. Each flow calls the bridge or the platform, then play answers the screen the SDK
 * started for result with a crafted Intent, and the JSON answer is read back with awaitPassport.
 * account builds each channel's result extras, and block names the JSON block in which the user
 * carries that channel's account, so the two must agree on the channel mapping. The checks cover
 * parceling and copying of users, login, account switch, bind, unbind, and the codes each provider
 * gives for cancel and error.
 */
package com.dravorio.sdk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.common.auth.SocialUser;
import com.dravorio.sdk.google.PZGoogleHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SocialAccountTest extends HostTestBase {
    /**
     * Taken once per test object from getInstance, so any session it keeps is cleared in
     * signedOutEverywhere rather than here.
     */
    private final PZPlatform platform = PZPlatform.getInstance();

    @Before
    public void signedOutEverywhere() throws Exception {
        // init runs first so the disconnects meet a set-up platform; all three channels these
        // tests sign in with are disconnected, so no test starts connected from an earlier one.
        init();
        platform.disconnect(10);
        platform.disconnect(13);
        platform.disconnect(15);
    }

    /**
     * Plays the user on the screen the SDK started for result.
     */
    private void play(int resultCode, Intent data) {
        // Idling runs posted work first, so a screen the SDK starts through the main looper has
        // been started before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes one started screen off the queue, so every play must answer exactly one
        // start; none started fails with the message below.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen was started", started);
        // Delivering to the started intent lets the result reach the request the SDK made for that
        // screen.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /**
     * Any channel but 10 or 13 gets twitter-shaped extras, e.g. account(15, "903") gives user_id
     * "903", user_name "t903", token "tw-903" and secret "s".
     */
    private static Intent account(int channel, String id) {
        Intent data = new Intent();
        switch (channel) {
            case 10:
                return data.putExtra("id", id).putExtra("name", "F " + id).putExtra("email", id + "@fb.example")
                        .putExtra("token", "fb-" + id);
            case 13:
                return data.putExtra("id", id).putExtra("display_name", "G " + id)
                        .putExtra("email", id + "@gmail.example").putExtra("id_token", "g-" + id);
            default:
                return data.putExtra("user_id", id).putExtra("user_name", "t" + id).putExtra("name", "T " + id)
                        .putExtra("email", id + "@tw.example").putExtra("token", "tw-" + id).putExtra("secret", "s");
        }
    }

    private static String block(int channel) {
        // 10 maps to facebook, 13 to google and every other channel to twitter, matching the cases
        // of account.
        return channel == 10 ? "facebook" : channel == 13 ? "google" : "twitter";
    }

    /**
     * Asserts code 0 before returning, so callers get only a successful user.
     */
    private JSONObject socialLogin(int channel, String id) throws Exception {
        bridge.login(channel);
        play(Activity.RESULT_OK, account(channel, id));
        JSONObject result = awaitPassport(0);
        assertEquals(0, result.getInt("code"));
        return result.getJSONObject("user");
    }

    @Test
    public void signedInUsersKeepTheirTokenSecretWhenCopiedOrParceled() {
        SocialUser user = new SocialUser();
        user.tokenSecret = "s";
        user.avatar = "a.png";
        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading; otherwise createFromParcel would read
        // from where writing ended.
        parcel.setDataPosition(0);
        SocialUser read = SocialUser.CREATOR.createFromParcel(parcel);
        assertEquals("s", read.tokenSecret);
        assertEquals("a.png", read.avatar);
        assertEquals("s", new SocialUser(user).tokenSecret);

        // The Google subclass has its own CREATOR and copy constructor, so it gets the same round
        // trip.
        PZGoogleHelper.GoogleSocialUser google = new PZGoogleHelper.GoogleSocialUser();
        google.tokenSecret = "g";
        google.avatar = "b.png";
        parcel = Parcel.obtain();
        google.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PZGoogleHelper.GoogleSocialUser readGoogle = PZGoogleHelper.GoogleSocialUser.CREATOR.createFromParcel(parcel);
        assertEquals("g", readGoogle.tokenSecret);
        assertEquals("b.png", readGoogle.avatar);
        assertEquals("g", new PZGoogleHelper.GoogleSocialUser(google).tokenSecret);
    }

    @Test
    public void loginWithEachProviderCarriesItsAccount() throws Exception {
        for (int channel : new int[]{10, 13, 15}) {
            // Ids come out as "7010", "7013" and "7015", so each provider's openId is told apart.
            JSONObject user = socialLogin(channel, "70" + channel);
            assertEquals("70" + channel, user.getJSONObject(block(channel)).getString("openId"));
            assertTrue(platform.isConnected(channel));
            assertTrue(platform.isBound(channel));
            // Disconnecting at the end of each pass keeps the next channel's login from meeting a
            // held session.
            platform.disconnect(channel);
            assertFalse(platform.isConnected(channel));
        }
    }

    @Test
    public void switchKeepsOrReplacesTheProviderSession() throws Exception {
        String first = socialLogin(10, "801").getString("fpId");
        // No screen is played for true: the answer under kind 2 carries the same fpId as the first
        // login.
        platform.switchAccount(10, true);
        assertEquals(first, awaitPassport(2).getJSONObject("user").getString("fpId"));

        // With false a sign-in screen is started, and answering it with account "802" yields a
        // different fpId.
        platform.switchAccount(10, false);
        play(Activity.RESULT_OK, account(10, "802"));
        JSONObject other = awaitPassport(2).getJSONObject("user");
        assertNotEquals(first, other.getString("fpId"));
        assertEquals("802", other.getJSONObject("facebook").getString("openId"));
    }

    @Test
    public void bindAndUpdateBindAddTheAccountToTheUser() throws Exception {
        // Login on channel 1 is awaited with no result played, so it starts no sign-in screen
        // here.
        bridge.login(1);
        String fpId = awaitPassport(0).getJSONObject("user").getString("fpId");
        platform.bindAccount(13, false);
        play(Activity.RESULT_OK, account(13, "901"));
        JSONObject bound = awaitPassport(3);
        assertEquals(0, bound.getInt("code"));
        assertEquals(fpId, bound.getJSONObject("user").getString("fpId"));
        assertEquals("901", bound.getJSONObject("user").getJSONObject("google").getString("openId"));

        // updateBind is awaited without a played screen and keeps the same user.
        platform.updateBind(13);
        JSONObject updated = awaitPassport(3);
        assertEquals("Update bind successful !", updated.getString("message"));
        assertEquals(fpId, updated.getJSONObject("user").getString("fpId"));
    }

    @Test
    public void bindingAnAccountOfAnotherUserGivesItsOwner() throws Exception {
        String owner = socialLogin(10, "902").getString("fpId");
        bridge.login(1);
        awaitPassport(0);
        // No screen is played; the answer names the fpId of the user who signed in with facebook
        // "902", whose session was not disconnected, and gives code 20018.
        platform.bindAccount(10, true);
        JSONObject result = awaitPassport(3);
        assertEquals(20018, result.getInt("code"));
        assertEquals(owner, result.getJSONObject("user").getString("fpId"));
    }

    @Test
    public void unbindNeedsTheBoundAccount() throws Exception {
        socialLogin(15, "903");
        platform.unbindAccount(15);
        // Unbinding starts a screen, and answering with the same bound account "903" succeeds and
        // drops the twitter block.
        play(Activity.RESULT_OK, account(15, "903"));
        JSONObject unbound = awaitPassport(3);
        assertEquals(0, unbound.getInt("code"));
        assertFalse(unbound.getJSONObject("user").has("twitter"));
        assertFalse(platform.isBound(15));

        socialLogin(10, "904");
        platform.unbindAccount(10);
        // Answering with "905" while "904" is bound gives 40001.
        play(Activity.RESULT_OK, account(10, "905"));
        assertEquals(40001, awaitPassport(3).getInt("code"));
    }

    @Test
    public void cancelAndErrorOfEachProviderHaveTheirCodes() throws Exception {
        // Each row is channel, cancel code, error code; e.g. channel 15 gives 41002 on cancel and
        // 41001 on error.
        int[][] cases = {{15, 41002, 41001}, {13, 46002, 46001}, {10, 42002, 42001}};
        for (int[] each : cases) {
            bridge.login(each[0]);
            play(Activity.RESULT_CANCELED, null);
            assertEquals(each[1], awaitPassport(0).getInt("code"));
            bridge.login(each[0]);
            // A RESULT_OK result that carries an error extra counts as an error, not a sign-in.
            play(Activity.RESULT_OK, new Intent().putExtra("error", "denied").putExtra("status_code", 10));
            assertEquals(each[2], awaitPassport(0).getInt("code"));
        }
    }
}
