/*
 * Stand-in for the Twitter Kit's TwitterCore: keeps the active session until it is cleared.
 */
package com.twitter.sdk.android.core;

/**
 * The active session lives only in memory here, whereas the kit's session manager also saves it to
 * preferences.
 */
public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private final SessionManager mSessionManager = new SessionManager();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public static class SessionManager {
        private TwitterSession mActiveSession;

        public TwitterSession getActiveSession() {
            return mActiveSession;
        }

        public void setActiveSession(TwitterSession session) {
            mActiveSession = session;
        }

        public void clearActiveSession() {
            mActiveSession = null;
        }
    }
}
