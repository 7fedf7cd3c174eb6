/*
 * Broadcast receiver for package install and replace events, used as one static instance that the
 * host activity registers in onCreate and unregisters in onDestroy. Every matching broadcast first
 * sends a debug string to the Unity message handler. When the replaced package is this app itself,
 * it looks up the app's launch intent and starts it again; other packages and packages without a
 * launcher entry are ignored.
 */
package com.obterex.androidagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

/** 
 * @addtogroup androidproxy
 * @brief Android相关的系统事件监听器
 */
public class AgentListener extends BroadcastReceiver {
    /**
     * One shared instance, so unregisterReceiver removes exactly the object registerReceiver
     * added.
     */
    private static AgentListener instance = new AgentListener();
    private static IntentFilter mIntentFilter;

    public AgentListener(){

    }

    /**
     * 替代构造函数用于注册广播接收器
     * @param context Android主进程上下文
     */
    public static void registerReceiver(Context context) {
        mIntentFilter = new IntentFilter();
        // Package broadcasts carry "package:" data URIs, so the filter must declare this scheme to
        // match them.
        mIntentFilter.addDataScheme("package");
        mIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        mIntentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        context.registerReceiver(instance, mIntentFilter);
    }

    /**
     * 反注册广播接收器
     * @param context Android主进程上下文
     */
    public static void unregisterReceiver(Context context) {
        context.unregisterReceiver(instance);
    }

    //	============================================================
    //	回调函数
    //	============================================================
    @Override
    public void onReceive(Context context, Intent intent) {
        //抛回测试信息
        String dbgMsg = "AgentListener onReceive() invoked";
        // Sent for every received broadcast, including PACKAGE_ADDED, before the action is
        // checked.
        UnityPlayer.UnitySendMessage(AgentActivity.CALLER_OBJ_NAME, AgentActivity.CALLER_MSG_HANDLER, dbgMsg);
        //执行安装升级
        String action = intent.getAction();
        if("android.intent.action.PACKAGE_REPLACED".equals(action)) {
            PackageManager pm = context.getPackageManager();
            Uri dataUri = intent.getData();
            // For a URI like "package:com.example.app" the scheme-specific part is the package
            // name.
            String pkgName = dataUri.getSchemeSpecificPart();
            // 只拉起本应用自己的升级包
            if (!context.getPackageName().equals(pkgName)) {
                return;
            }

            dbgMsg = "Package to auto-install: " + pkgName;
            UnityPlayer.UnitySendMessage(AgentActivity.CALLER_OBJ_NAME, AgentActivity.CALLER_MSG_HANDLER, dbgMsg);
            Intent launchIntent = pm.getLaunchIntentForPackage(pkgName);
            // 没有启动入口的包无法拉起
            if (launchIntent == null) {
                return;
            }
            // Starting an activity from a non-activity context requires a new task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        }
    }
}
