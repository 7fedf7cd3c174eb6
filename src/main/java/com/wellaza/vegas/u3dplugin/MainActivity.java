/*
 * Unity player activity that adds a static helper to play a fixed vibration pattern once through
 * the system vibrator.
 */
package com.wellaza.vegas.u3dplugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	public static void setVibrator(Context context) {  
		Vibrator mVibrator;  
	    mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);  
	    // Waits and vibrations alternate: 200 wait, 2000 on, 2000 wait, 200 on, 200 wait, 200 on,
	    // 4800 ms in total.
	    long pattern[]={200, 2000, 2000, 200, 200, 200};  //自己设置震动时长  
	    //pattern是一个数组，每两个一组，第一个表示等待多长时间后开始振动，第二个表示振动多长时间，  
	    // 第三个表示等待多长时间振动，以此类推。他的单位是毫秒。  
	    //-1表示不重复  
	    mVibrator.vibrate(pattern, -1);
	}  
}
