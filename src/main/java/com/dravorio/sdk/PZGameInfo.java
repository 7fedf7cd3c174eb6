/*
 * Bean for the game's language, version and resource version. Each field starts as an empty
 * string, so the getters return non-null values unless a setter passes null.
 */
package com.dravorio.sdk;

public class PZGameInfo {
    private String gameLanguage = "";
    private String gameVersion = "";
    private String resVersion = "";

    public String getGameLanguage() {
        return gameLanguage;
    }

    public void setGameLanguage(String gameLanguage) {
        this.gameLanguage = gameLanguage;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getResVersion() {
        return resVersion;
    }

    public void setResVersion(String resVersion) {
        this.resVersion = resVersion;
    }
}
