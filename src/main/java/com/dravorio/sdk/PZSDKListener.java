package com.dravorio.sdk;

import com.dravorio.sdk.Listener.NotificationListener;
import com.dravorio.sdk.Listener.PushDeviceTokenListener;
import com.dravorio.sdk.account.GlobalAccountListener;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.payment.GlobalPayListener;

/**
 * Every result the SDK reports to the game: account, payment, push token, notification clicks
 * and deep links, plus the end of SDK init and of exit.
 */
public interface PZSDKListener extends GlobalAccountListener, GlobalPayListener, PushDeviceTokenListener,
        NotificationListener, PZDeepLinkWrapper.DeepLinkListener {
    void onSDKInitFinish(int code, String message);

    void onExitFinish(int code, String message);
}
