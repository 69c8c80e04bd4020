/*
 * Static device queries: the OS release string, a process name read from procfs, and a telephony
 * device id that falls back to android_id.
 */
package com.solbetia.xcfd.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solbetia.app.SolbeTiaApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {
	private static final String TAG = DeviceInfo.class.getSimpleName();

	/**
	 * 获取系统版本号
	 * @return	//系统版本信息如“4.2.1”
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 根据pid获取进程名
	 * @param pid
	 * @return
	 */
	public static String getProcessName(int pid) {
		BufferedReader reader = null;
		String processName = "";
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/"
					+ "cmdline"));
			// cmdline is read as one line, and trim strips NUL and other control characters at
			// both ends. An empty file makes readLine return null, which is returned as is; a read
			// failure returns the empty string.
			processName = reader.readLine();
			if (!TextUtils.isEmpty(processName)) {
				processName = processName.trim();
			}
		} catch (Throwable throwable) {
			// 读取失败时返回空字符串
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException exception) {
				exception.printStackTrace();
			}
		}
		return processName;
	}

	/**
	 * 获取DeviceId，出错时返回android_id
	 * @return
	 */
	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static String getDeviceId() {
		String result = "";
		String serial = "";
		try {
			TelephonyManager tm = (TelephonyManager) SolbeTiaApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
			// android_id is read before the device id so the catch block can return it. If the
			// exception happens before this line, the empty string is returned.
			serial = Settings.System.getString(SolbeTiaApplication.getAppContext().getContentResolver(), "android_id");
			// A null TelephonyManager yields the empty string, not android_id.
			result = (null == tm ? "" : tm.getDeviceId());
		}catch (Exception e){
			result = serial;
		}
		return result;
	}

}
