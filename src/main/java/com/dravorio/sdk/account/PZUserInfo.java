/*
 * One account's data: user and client ids, a session key, a creation timestamp, a new-account
 * flag, game server parameters, and one social-data record for each of four sign-in kinds. The
 * nested PZUserSocialData and PZGameParams are plain beans too. gameParams and each social record
 * stay null unless the data supplies them. If stored with Gson's default naming, the field names
 * are the JSON keys, so renaming a field stops older stored data from filling it.
 */
package com.dravorio.sdk.account;

/**
 * The logged-in account as the passport returns it. Gson stores it for session and offline login.
 */
public class PZUserInfo {
    private String userId;
    private String sessionKey;
    /**
     * A primitive long, so it reads 0 when the data has no value for it; the unit is not defined
     * here.
     */
    private long userIdCreateTs;
    private String clientId;
    /**
     * The accessors are isNew() and setNew(); the field itself keeps the name isNew.
     */
    private boolean isNew;
    /**
     * Host and port of the game server, with a status; null when not supplied.
     */
    private PZGameParams gameParams;
    /**
     * One slot per sign-in kind; a null slot means that kind is absent from the account data.
     */
    private PZUserSocialData facebookSocialData;
    private PZUserSocialData twitterSocialData;
    private PZUserSocialData googleSocialData;
    private PZUserSocialData emailSocialData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public long getUserIdCreateTs() {
        return userIdCreateTs;
    }

    public void setUserIdCreateTs(long userIdCreateTs) {
        this.userIdCreateTs = userIdCreateTs;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public PZGameParams getGameParams() {
        return gameParams;
    }

    public void setGameParams(PZGameParams gameParams) {
        this.gameParams = gameParams;
    }

    public PZUserSocialData getFacebookSocialData() {
        return facebookSocialData;
    }

    public void setFacebookSocialData(PZUserSocialData facebookSocialData) {
        this.facebookSocialData = facebookSocialData;
    }

    public PZUserSocialData getTwitterSocialData() {
        return twitterSocialData;
    }

    public void setTwitterSocialData(PZUserSocialData twitterSocialData) {
        this.twitterSocialData = twitterSocialData;
    }

    public PZUserSocialData getGoogleSocialData() {
        return googleSocialData;
    }

    public void setGoogleSocialData(PZUserSocialData googleSocialData) {
        this.googleSocialData = googleSocialData;
    }

    public PZUserSocialData getEmailSocialData() {
        return emailSocialData;
    }

    public void setEmailSocialData(PZUserSocialData emailSocialData) {
        this.emailSocialData = emailSocialData;
    }

    /**
     * Static nested class, so instances need no outer PZUserInfo and can be built on their own.
     */
    public static class PZUserSocialData {
        /**
         * Integer code for the social kind; its values are not defined in this class.
         */
        private int type;
        private String id;
        private String name;
        private String email;
        private String avatar;
        /**
         * The social account's token as received, kept alongside the profile fields.
         */
        private String token;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    /**
     * Server connection details handed back with the account.
     */
    public static class PZGameParams {
        private String host;
        /**
         * Kept as a string, so callers must parse it before using it as a number.
         */
        private String port;
        /**
         * Primitive int, so it reads 0 when the data has no value for it.
         */
        private int status;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
