package com.dravorio.sdk.analyze;

import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The KPI events of the app's life, sent as they happen through the RUM channel.
 */
public class PZRealTimeData {
    private static final PZRealTimeData INSTANCE = new PZRealTimeData();

    public static PZRealTimeData getInstance() {
        return INSTANCE;
    }

    /**
     * The game's extra device attributes travel with the launch event.
     */
    public void launchEvent(Map<String, Object> extendDeviceInfo, boolean isProduction) {
        if (!isProduction) {
            Logger.i("Launch event of a non-production environment.");
        }
        PZRUMHelper.getInstance().init(new HashMap<>(extendDeviceInfo));
    }

    public void loginEvent() {
        PZRUMHelper.getInstance().traceKPIEvent("login");
    }

    public void newUserEvent() {
        PZRUMHelper.getInstance().traceKPIEvent("new_user");
    }

    public void paymentEvent(PZOrder order) {
        PZRUMHelper.getInstance().tracePaymentKPIEvent("payment", order);
    }
}
