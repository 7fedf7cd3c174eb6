/*
 * Collects device, app, game and player attributes in one singleton and hands them out as a JSON
 * object or as three attribute maps. initialize must run first: it reads the device values, keeps
 * the application context and clears the maps. The maps are then built lazily on first request and
 * reused. Each map getter fills the device fields only when it builds its map, but rewrites the
 * user, game and player fields on every call. The KPI and MBI getters also retry the advertising
 * id while it is still null, and setGameInfo and setPlayer supply values that these refreshes pick
 * up.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.pzdatacollector.PZAnalyticsSDK;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application-level attribute information collection
 */
public class PZAppData {

    /**
     * volatile, for the double-checked locking in getInstance.
     */
    private static volatile PZAppData instance;
    private String mGameId;
    private Context mContext;
    private String android_id;
    private String imei;
    private String gaid;
    private String device_type;
    private String os;
    private String os_version;
    private String time_zone;
    private String device_lang;
    private String device_id;
    private String app_version;
    private String sdk_version;
    /**
     * These start as "", so the maps have values for them before setGameInfo or setPlayer is
     * called.
     */
    private String lang = "";
    private String game_version = "";
    private String res_version = "";
    private String playerId = "";
    private String serverId = "";

    /**
     * Built lazily and then cached; null means the map is built afresh on the next request.
     */
    private Map<String, Object> rum_attrs = null;
    private Map<String, Object> kpi_attrs = null;
    private Map<String, Object> mbi_attrs = null;

    public static PZAppData getInstance() {
        if (null == instance) {
            synchronized (PZAppData.class) {
                if (null == instance) {
                    instance = new PZAppData();
                }
            }
        }

        return instance;
    }

    /**
     * init device info
     */
    public void initialize(Context context, String gameId) {
        // Keeps the application context, not the one passed in, since this singleton outlives any
        // activity.
        mContext = context.getApplicationContext();

        mGameId = gameId;
        gaid = PZDevice.getGooglePlayAdId(context);
        imei = PZDevice.getAndroidIMEI(context);
        android_id = PZDevice.getAndroidId(context);
        device_type = PZDevice.getDeviceName();
        os = PZDevice.getOsName();
        os_version = PZDevice.getOsVersion();
        time_zone = PZDevice.getCurrentTimeZone();
        device_lang = PZDevice.getLanguage(Locale.getDefault());
        device_id = PZDevice.getDeviceInstallId(context);
        app_version = PZUtils.getAppVersionName(context);
        sdk_version = PZAccount.getInstance().getSdkVersion();
        // Maps built before this call hold placeholders; they are built again from these values.
        rum_attrs = null;
        kpi_attrs = null;
        mbi_attrs = null;
    }

    public void setGameInfo(PZGameInfo gameConfig) {
        // A null gameConfig leaves the earlier values unchanged, and setPlayer below behaves the
        // same way.
        if (null != gameConfig) {
            lang = gameConfig.getGameLanguage();
            game_version = gameConfig.getGameVersion();
            res_version = gameConfig.getResVersion();
        }
    }

    public void setPlayer(PZPlayer player) {
        if (null != player) {
            playerId = player.getPlayerId();
            serverId = player.getServerId();
        }
    }

    /**
     * Device and app data as JSON
     */
    public JSONObject toJSON() {
        JSONObject json = null;

        try {
            json = new JSONObject();
            // The advertising id and IMEI are read again on each call, so a value that becomes
            // available later shows up here.
            gaid = PZDevice.getGooglePlayAdId(mContext);
            imei = PZDevice.getAndroidIMEI(mContext);

            json.put("gaid", gaid == null ? "" : gaid);
            json.put("imei", imei == null ? "" : imei);
            json.put("android_id", android_id == null ? "" : android_id);
            // Always empty on this platform.
            json.put("idfa", "");
            json.put("idfv", "");
            json.put("device_type", device_type == null ? "" : device_type);
            json.put("os", os);
            // launch_id and session_id are read from PZAnalyticsSDK at call time;
            // Analyze.traceLogin creates session_id if it is empty.
            json.put("launch_id", PZAnalyticsSDK.launch_id);
            json.put("session_id", PZAnalyticsSDK.session_id);
            json.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
            json.put("os_version", os_version == null ? "" : os_version);
            json.put("time_zone", time_zone == null ? "" : time_zone);
            json.put("device_lang", device_lang == null ? "" : device_lang);
            json.put("device_id", device_id == null ? "" : device_id);
            json.put("app_version", app_version == null ? "" : app_version);
            json.put("sdk_version", sdk_version == null ? "" : sdk_version);
            // Timestamp in milliseconds, taken when the JSON is built.
            json.put("cts", System.currentTimeMillis());
            json.put("board", PZDevice.getBuildBoard(mContext));
            json.put("brand", PZDevice.getBuildBrand(mContext));
            json.put("cpu_abi", Build.CPU_ABI);
            json.put("device", PZDevice.getBuildDevice(mContext));
            json.put("manufacturer", PZDevice.getBuildManufacturer(mContext));
            json.put("hardware", Build.HARDWARE);
            json.put("model", PZDevice.getBuildModel(mContext));
            json.put("product", PZDevice.getBuildProduct(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * sdk_version and device_id are fixed when the map is first built; app_id and the user ids are
     * refreshed on every call. A value not known yet is mapped to "".
     */
    public Map<String, Object> getRUMAttrs() {

        try {
            if (null == rum_attrs) {
                // ConcurrentHashMap throws NullPointerException on a null value, and the catch below
                // would skip the remaining puts, which is why values are mapped to "" when null.
                rum_attrs = new ConcurrentHashMap<>();

                rum_attrs.put("sdk_version", sdk_version == null ? "" : sdk_version);
                rum_attrs.put("device_id", device_id == null ? "" : device_id);
            }

            String clientId = PZAccount.getInstance().getCurrentUserInfo().getClientId();
            String userId = PZAccount.getInstance().getCurrentUserInfo().getUserId();
            rum_attrs.put("app_id", mGameId == null ? "" : mGameId);
            rum_attrs.put("client_uuid", clientId == null ? "" : clientId);
            rum_attrs.put("fpid", userId == null ? "" : userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rum_attrs;
    }

    public Map<String, Object> getKPIAttrs() {

        try {
            if (null == kpi_attrs) {
                // Device fields are written only here, when the map is first built.
                kpi_attrs = new ConcurrentHashMap<>();

                kpi_attrs.put("os", os == null ? "" : os);
                kpi_attrs.put("os_version", os_version == null ? "" : os_version);
                kpi_attrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                kpi_attrs.put("device_lang", device_lang == null ? "" : device_lang);
                kpi_attrs.put("device_type", device_type == null ? "" : device_type);

                kpi_attrs.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
                kpi_attrs.put("idfa", "");
                kpi_attrs.put("idfv", "");

                kpi_attrs.put("android_id", android_id == null ? "" : android_id);
                kpi_attrs.put("device_uuid", PZDevice.getUniquePseudoID());
                kpi_attrs.put("time_zone", time_zone == null ? "" : time_zone);

                // 0 when initialize has not set a context; otherwise the stored install time.
                kpi_attrs.put("app_install_ts", null == mContext ? 0 : getInstallTime(mContext));

                kpi_attrs.put("gaid", gaid == null ? "" : gaid);
                kpi_attrs.put("imei", imei == null ? "" : imei);
            }

            // Runs only while gaid is null. The advertising id may be unavailable at initialize,
            // so each call retries until a value is found; after that, the stored map values are
            // kept.
            if (null == gaid) {
                gaid = PZDevice.getGooglePlayAdId(mContext);
                imei = PZDevice.getAndroidIMEI(mContext);
                kpi_attrs.put("gaid", gaid == null ? "" : gaid);
                kpi_attrs.put("imei", imei == null ? "" : imei);
            }

            // The game language, user creation time and versions below are rewritten on every
            // call.
            kpi_attrs.put("lang", lang);

            kpi_attrs.put("fpid_create_ts", PZAccount.getInstance().getCurrentUserInfo().getUserIdCreateTs());

            kpi_attrs.put("game_version", game_version);
            kpi_attrs.put("res_version", res_version);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return kpi_attrs;
    }

    public Map<String, Object> getMBIAttrs() {

        try {
            if (null == mbi_attrs) {
                mbi_attrs = new ConcurrentHashMap<>();

                mbi_attrs.put("device_id", device_id == null ? "" : device_id);
                mbi_attrs.put("app_version", app_version == null ? "" : app_version);
                mbi_attrs.put("sdk_version", sdk_version == null ? "" : sdk_version);

                //device
                mbi_attrs.put("device_type", device_type == null ? "" : device_type);
                mbi_attrs.put("os", os == null ? "" : os);
                mbi_attrs.put("os_version", os_version == null ? "" : os_version);
                mbi_attrs.put("country", PZDevice.getCountryCode(Locale.getDefault()));
                mbi_attrs.put("device_lang", device_lang == null ? "" : device_lang);
                // "device" holds the same value as device_type.
                mbi_attrs.put("device", device_type == null ? "" : device_type);
                mbi_attrs.put("idfa", "");
                mbi_attrs.put("idfv", "");

                mbi_attrs.put("android_id", android_id == null ? "" : android_id);
                mbi_attrs.put("time_zone", time_zone == null ? "" : time_zone);
                mbi_attrs.put("app_install_ts", null == mContext ? 0 : getInstallTime(mContext));
                mbi_attrs.put("gaid", gaid == null ? "" : gaid);
                mbi_attrs.put("imei", imei == null ? "" : imei);
            }

            if (null == gaid) {
                gaid = PZDevice.getGooglePlayAdId(mContext);
                imei = PZDevice.getAndroidIMEI(mContext);
                mbi_attrs.put("gaid", gaid == null ? "" : gaid);
                mbi_attrs.put("imei", imei == null ? "" : imei);
            }

            mbi_attrs.put("lang", lang);

            mbi_attrs.put("fpid_create_ts", PZAccount.getInstance().getCurrentUserInfo().getUserIdCreateTs());

            mbi_attrs.put("game_version", game_version);
            mbi_attrs.put("res_version", res_version);

            // Display size, density and memory are read again on every call. For example, a width
            // of 1080 and a height of 2340 give "1080*2340".
            if (null != mContext) {
                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

                String screenSize = PZDevice.getDisplayWidth(displayMetrics) + "*" + PZDevice.getDisplayHeight(displayMetrics);
                mbi_attrs.put("screen_size", screenSize);
                mbi_attrs.put("density", displayMetrics.density);
                mbi_attrs.put("available_memory", PZDevice.getAvailableMemory(mContext));
            } else {
                mbi_attrs.put("screen_size", "");
                mbi_attrs.put("density", 0);
                mbi_attrs.put("available_memory", "");
            }

            // The local IPv4 address is looked up on each call.
            mbi_attrs.put("ip", PZDevice.getLocalIpV4Address());

            // role
            mbi_attrs.put("game_uid", playerId);
            mbi_attrs.put("game_server_id", serverId);

            // Always empty.
            mbi_attrs.put("cpu_rate", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mbi_attrs;
    }

    /**
     * The first call stores the current time in the "install_time" key of the "pz_rum"
     * preferences, and later calls return that stored value; 0 marks it as unset. For example, a
     * first call at time T stores and returns T, and every later call returns T.
     */
    private long getInstallTime(Context context) {
        long installTime = context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).getLong("install_time", 0);
        if (0 == installTime) {
            installTime = System.currentTimeMillis();
            context.getSharedPreferences("pz_rum", Context.MODE_PRIVATE).edit().putLong("install_time", installTime).apply();
        }

        return installTime;
    }
}
