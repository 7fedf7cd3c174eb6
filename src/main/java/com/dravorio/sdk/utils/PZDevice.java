/*
 * Answers device questions for the SDK from Build fields, system services, settings and shared
 * preferences. Two values are filled in ahead of use: initializeGooglePlayAdId reads the
 * advertising id on the ThreadPoolManager executor into sGooglePlayAdId, and initDeviceHardWare
 * copies Build fields into the other statics. The matching getters return null until those have
 * run. Of the two ids, getDeviceInstallId is random and stored, while getUniquePseudoID is
 * computed from the build and needs no storage.
 */
package com.dravorio.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device facts for requests and analytics.
 */
public class PZDevice {
    private static final String PREFS = "com.dravorio.sdk.device";
    private static String sGooglePlayAdId;
    private static String sBoard;
    private static String sBrand;
    private static String sDevice;
    private static String sManufacturer;
    private static String sModel;
    private static String sProduct;

    public interface OnGooglePlayAdIdListener {
        void onGooglePlayAdId(String adId);
    }

    /**
     * The advertising id read by initializeGooglePlayAdId, or null before it is read.
     */
    public static String getGooglePlayAdId(Context context) {
        // The context is not used; the value is whatever the last read stored.
        return sGooglePlayAdId;
    }

    /**
     * Reads the advertising id off the calling thread, as Play services requires, and hands it on.
     */
    public static void initializeGooglePlayAdId(final Context context, final OnGooglePlayAdIdListener listener) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On failure the stored id is left as it was, so the listener is still called,
                    // with null after a first failed read.
                    sGooglePlayAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Logger.w("Read advertising id failed: " + e);
                }
                if (listener != null) {
                    // The listener runs on the executor thread, not on the caller's.
                    listener.onGooglePlayAdId(sGooglePlayAdId);
                }
            }
        });
    }

    /**
     * The IMEI needs a permission a game does not ask for, so it is never read.
     */
    public static String getAndroidIMEI(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    /**
     * A random id made at the first call and kept for the life of the install.
     */
    public static String getDeviceInstallId(Context context) {
        // This is the same preferences file PZUtils keeps its client id in, under a different key.
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but later reads in the same process already see the
            // new value, so repeated calls return one id.
            sp.edit().putString("install_id", id).apply();
        }
        return id;
    }

    /**
     * Built from the hardware's build fields, so it stays the same across installs.
     */
    public static String getUniquePseudoID() {
        String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        // The hash of the joined fields fills the upper 64 bits and the fingerprint's hash the
        // lower, each int sign-extended to a long; a system update that changes Build.FINGERPRINT
        // changes the id.
        return new UUID(hardware.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * Reads the hardware's build fields once, at app start, for the getters below.
     */
    public static void initDeviceHardWare(Context context) {
        // The context is not used; these are plain copies of the Build constants.
        sBoard = Build.BOARD;
        sBrand = Build.BRAND;
        sDevice = Build.DEVICE;
        sManufacturer = Build.MANUFACTURER;
        sModel = Build.MODEL;
        sProduct = Build.PRODUCT;
    }

    public static String getBuildBoard(Context context) {
        return sBoard;
    }

    public static String getBuildBrand(Context context) {
        return sBrand;
    }

    public static String getBuildDevice(Context context) {
        return sDevice;
    }

    public static String getBuildManufacturer(Context context) {
        return sManufacturer;
    }

    public static String getBuildModel(Context context) {
        return sModel;
    }

    public static String getBuildProduct(Context context) {
        return sProduct;
    }

    public static int getDisplayWidth(DisplayMetrics displayMetrics) {
        return displayMetrics.widthPixels;
    }

    public static int getDisplayHeight(DisplayMetrics displayMetrics) {
        return displayMetrics.heightPixels;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // availMem is in bytes.
        return info.availMem;
    }

    public static String getLocalIpV4Address() {
        try {
            // The first non-loopback IPv4 address in enumeration order is returned; a device with
            // only IPv6 or no network gives "", and so does a null interface list, whose exception
            // the catch absorbs.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w("Read ip address failed: " + e);
        }
        return "";
    }
}
