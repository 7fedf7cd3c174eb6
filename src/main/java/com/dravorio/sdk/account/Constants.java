/*
 * Builds the account service's endpoint URLs by appending one path segment to one of two base
 * URLs. The base is chosen by AccountProcess's sandbox flag, so in sandbox mode accountLoginUrl is
 * the test base plus /login. Every constant is a public static final String fixed when the class
 * initializes, and reading any of them first triggers that initialization.
 */
package com.dravorio.sdk.account;

public class Constants {
    private static final String accountBaseUrl = "https://passport.studio.example/api/v1";
    private static final String accountBaseTestUrl = "https://test-passport.studio.example/api/v1";

    /**
     * These constants are built once, when Constants is first loaded. The sandbox flag must be set
     * on AccountProcess before that point, because later changes do not alter the URLs.
     */
    private static String getAccountBaseUrl() {
        // Called once for each constant below during initialization; each call reads the flag as
        // it stands at that moment.
        return AccountProcess.getInstance().isSandbox() ? accountBaseTestUrl : accountBaseUrl;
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
    public static final String sessionKeyLoginUrl = getAccountBaseUrl() + "/session_login";
    public static final String accountSocialLoginNotAutoBindUrl = getAccountBaseUrl() + "/social_login_not_auto_bind";
    public static final String historyPaidUrl = getAccountBaseUrl() + "/history_paid";

    // email
    public static final String ACCOUNT_REGISTER_URL = getAccountBaseUrl() + "/email_register";
    public static final String ACCOUNT_LOGIN_URL = getAccountBaseUrl() + "/email_login";
}
