package com.dravorio.sdk.account;

public class UrlConfig {
    private static final String accountBaseUrl = "https://passport.studio.example/api/v1";
    private static final String accountBaseTestUrl = "https://test-passport.studio.example/api/v1";

    /**
     * These constants are built once, when UrlConfig is first loaded. The sandbox flag must be set
     * on PZAccount before that point, because later changes do not alter the URLs.
     */
    private static String getAccountBaseUrl() {
        return PZAccount.getInstance().isSandbox() ? accountBaseTestUrl : accountBaseUrl;
    }

    // query
    public static final String checkNetworkState = getAccountBaseUrl() + "/get_response_time";
    public static final String accountAcquireUrl = getAccountBaseUrl() + "/get_client_uuid";

    // oper
    public static final String accountLoginUrl = getAccountBaseUrl() + "/login";
    public static final String accountNewAccountUrl = getAccountBaseUrl() + "/new_account";
    public static final String accountSwitchAccountUrl = getAccountBaseUrl() + "/switch";
    public static final String accountBindUrl = getAccountBaseUrl() + "/bind";
    public static final String accountUnbindUrl = getAccountBaseUrl() + "/unbind";
    public static final String accountSocialLoginUrl = getAccountBaseUrl() + "/social_login";
    public static final String accountUpdateBindUrl = getAccountBaseUrl() + "/update_bind";
}
