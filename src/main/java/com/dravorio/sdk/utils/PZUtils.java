package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.UUID;

public class PZUtils {
    private static final String PREFS = "com.dravorio.sdk.device";
    private static final String CLIENT_UUID = "client_uuid";

    public static String generateUniqueId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The client id this device logs in with; made and kept at the first call.
     */
    public static String getDeviceUUID(Context context) {
        String uuid = prefs(context).getString(CLIENT_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = refreshDeviceUUID(context);
        }
        return uuid;
    }

    /**
     * A new client id that is not kept.
     */
    public static String getNewDeviceUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * A new client id that replaces the kept one.
     */
    public static String refreshDeviceUUID(Context context) {
        String uuid = getNewDeviceUUID();
        setDeviceUuid(context, uuid);
        return uuid;
    }

    public static void setDeviceUuid(Context context, String uuid) {
        prefs(context).edit().putString(CLIENT_UUID, uuid).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * True when the Google sign-in library is on the class path.
     */
    public static boolean isGoogleSupported() {
        return hasClass("com.google.android.gms.auth.api.signin.GoogleSignIn");
    }

    /**
     * True when the Twitter library is on the class path.
     */
    public static boolean isTwitterSupported() {
        return hasClass("com.twitter.sdk.android.core.TwitterCore");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in the Play Store app, or on the web when the store is missing.
     */
    public static void storeReview(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    /**
     * Writes PNG bytes to a file in the cache; null when it can't be written.
     */
    public static File bytesToImageFile(Context context, byte[] imagePNG) {
        File file = new File(context.getCacheDir(), "temp1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(imagePNG);
            return file;
        } catch (IOException e) {
            Logger.w("Write image failed: " + e);
            return null;
        }
    }

    /**
     * A content Uri for an image file, copied into the media store; the file's own Uri when the
     * store can't take it.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return Uri.fromFile(imageFile);
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(Files.readAllBytes(imageFile.toPath()));
            return uri;
        } catch (IOException e) {
            Logger.w("Copy image to the media store failed: " + e);
            return Uri.fromFile(imageFile);
        }
    }

    /**
     * Downloads an image; null when it can't be had in timeoutSeconds.
     */
    public static Bitmap returnBitMap(String url, int timeoutSeconds) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.w("Download image failed: " + e);
            return null;
        }
    }

    public static File saveFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A content Uri for a photo given as a local path; null when there is no such file.
     */
    public static Uri getImageUri(Context context, String photoPath) {
        File file = new File(photoPath);
        return file.isFile() ? getImageContentUri(context, file) : null;
    }

    public static void sharePhotoByIns(Activity activity, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setPackage("com.instagram.android");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
