package com.dravorio.sdk.analyze.pzdatacollector.utils;

import java.util.Arrays;
import java.util.List;

public class PZConstants {
    /**
     * Events the SDK sends by itself; every other event is tagged custom.
     */
    public static final List<String> coreEvents = Arrays.asList("launch_start", "launch_end", "session_start",
            "session_end", "focus_in", "focus_out", "new_user", "payment");
}
