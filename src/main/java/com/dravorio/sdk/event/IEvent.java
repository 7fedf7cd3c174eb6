/*
 * Operations for event tracing, user and device attributes, and the session timeout. It also reads
 * attributes back as strings or a map, and reports to crash tracking a user id, custom keys and
 * recorded exceptions.
 */
package com.dravorio.sdk.event;

import java.util.Map;

public interface IEvent {
    void traceEvent(int eventType, String eventId, String eventParams);

    void traceCompleteTutorial();

    void setUserProperties(Map<String, Object> userProperties);

    void setExtendDeviceAttrs(Map<String, Object> deviceAttrs);

    void setSessionTimeoutDuration(long millisecond);

    Map<String, Object> getBIAttrs();

    String getKPIAttrs();

    String getConfigAttrs();

    String getMBIBasics();

    String getMBIProperties();

    void setCrashUserId(String clientID);

    void setCrashCustomKey(Map<String, Object> keyValues);

    void recordException(String name, String reason, String stack);
}
