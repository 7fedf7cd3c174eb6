/*
 * Mutable holder for the SDK settings: a debug flag, the game's id and secret, and an offline
 * switch. The flags start false and the strings null until set. AccountConfig extends it to add
 * the friends flag.
 */
package com.dravorio.sdk;

public class PZConfig {
    private boolean debug;
    private String gameId;
    private String gameSecret;
    private boolean offlineEnable;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    public boolean isOfflineEnable() {
        return offlineEnable;
    }

    public void setOfflineEnable(boolean offlineEnable) {
        this.offlineEnable = offlineEnable;
    }
}
