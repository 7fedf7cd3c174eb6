/*
 * Unity proxy activity that, for its lifetime, keeps a package-install broadcast receiver
 * registered and lets Unity query and install APKs. getClientVersionInfos looks up an installed
 * package's version code and name and sends them back to a Unity object as one "code$name" string.
 * installApk hands an APK file to the system installer. The static mContext is set in onCreate and
 * read by getClientVersionInfos, so queries are only meaningful after the activity has been
 * created.
 */
package com.obterex.androidagent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerProxyActivity;

import java.io.File;

/** 
 * @addtogroup androidproxy
 * @brief 	自定义的activity代理类，用于执行启动apk安装进程
 * 			作为AgentListener的消息处理者
 */
public class AgentActivity extends UnityPlayerProxyActivity {
    /**
     * Static reference to the running activity, assigned in onCreate; until then it is null and
     * version lookups would pass a null context.
     */
    public static Context mContext = null;
    //	============================================================
    //	接口常量定义
    //	============================================================
    public static String CALLER_OBJ_NAME = "ClientAutoUpdater"; //回调此对象传递消息
    public static String CALLER_MSG_HANDLER = "_androidMsgHandler"; //回调此方法传递消息
    /**
     * Unity method on CALLER_OBJ_NAME that receives the version string built in
     * getClientVersionInfos.
     */
    private static String _CALLER_VERINFO_RECORDER = "_localVerInfoReceiver";
    private static String _STR_LINKER = "$"; //分隔符

    //	============================================================
    //	系统接口
    //	============================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before registering so the receiver and later version queries share the same context.
        mContext = this;
        //注册广播接收器
        AgentListener.registerReceiver(mContext);
    }

    @Override
    protected void onDestroy() {
        //反注册广播接收器
        AgentListener.unregisterReceiver(this);
        // The shared receiver is removed before the activity is torn down, matching the
        // registration in onCreate.
        super.onDestroy();
    }

    //	============================================================
    //	接口实现
    //	============================================================
	/**
	 * 获取版本信息
	 * @param apkBundleName 对应的apk包名
	 */
    public void getClientVersionInfos(String apkBundleName)
    {
        // If the package is not installed, the code is -1 and the name empty, so Unity receives
        // "-1$".
        int nVerCode = _getVerCode(mContext, apkBundleName);
        String strVerName = _getVerName(mContext, apkBundleName);
        // For example, code 42 and name "1.2.0" produce "42$1.2.0", which Unity splits on the
        // linker.
        String verInfo = Integer.toString(nVerCode) + _STR_LINKER + strVerName;
        UnityPlayer.UnitySendMessage(CALLER_OBJ_NAME, _CALLER_VERINFO_RECORDER, verInfo);
    }

    /**
     * 安装apk
     * @param fileDir apk所在目录
     * @param fileName apk文件名
     */
    public void installApk(String fileDir, String fileName)
    {
        File file = new File(fileDir, fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes ACTION_VIEW resolve to the system package installer
        // for this file URI.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }



    //	============================================================
    //	内部函数
    //	============================================================
    protected int _getVerCode(Context context, String apkBundleName){
		// -1 marks a package that could not be found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(apkBundleName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
            Log.e("version code err ->", e.getMessage());
		}
		return verCode;
	}

    protected String _getVerName(Context context, String apkBundleName){
        // Stays empty when the package lookup fails.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(apkBundleName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("version name err ->", e.getMessage());
        }
        return verName;
    }

}
