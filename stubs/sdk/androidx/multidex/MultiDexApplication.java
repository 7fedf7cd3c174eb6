/*
 * Stand-in for androidx.multidex's MultiDexApplication (an AAR that plain Maven can't use). On the
 * JVM every class is on one class path, so there are no secondary dex files to install.
 */
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
