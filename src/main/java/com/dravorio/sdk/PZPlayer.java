/*
 * Bean pairing a player id with a server id; both are null until set.
 */
package com.dravorio.sdk;

public class PZPlayer {
    private String playerId;
    private String serverId;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
