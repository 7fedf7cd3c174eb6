/*
 * Game-session operations: entering with a player, setting game info, exiting and reading
 * versions.
 */
package com.dravorio.sdk.base;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;

public interface IGame {
    void enterGame(PZPlayer player);

    void setGameInfo(PZGameInfo gameInfo);

    void exit();

    String getAppVersion();

    String getSDKVersion();
}
