/*
 * Connects a native layer to Android. sendMessage queues each id/object pair on the main looper,
 * and UspSys.driveMsg then handles it on the main thread. getLibPath finds the app's native
 * library directory and loads libuspbase.so from it. The Context passed to the constructor is used
 * only by getLibPath; when it is null, getLibPath returns null.
 */
package com.huawei.uspos.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysInterface;

import java.io.File;

public class UspOsAndroid implements UspSysInterface {

	public UspOsAndroid(Context context) {
		mContext = context;
	}

	private Context mContext = null;
	private static final String LOG_TAG = "UspOsAndroid";

	/**
	 * Static, so every instance posts to the same main-thread queue, and driveMsg never runs on
	 * the caller's thread.
	 */
	private static final Handler mJniMsgHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			UspSys.driveMsg(msg.what, msg.obj);
		}
	};

	public int sendMessage(int id, Object object) {
		Message msg = mJniMsgHandler.obtainMessage(id, object);
		// Returns 0 when the message was queued and 1 when Handler.sendMessage refuses it, for
		// example because the looper is quitting.
		return mJniMsgHandler.sendMessage(msg) ? 0 : 1;
	}

	public void loadThirdLibrary() {
	}

	public String getLibIgnore() {
		return null;
	}

	public String getLibPath() {
		String libPath = null;
		if (null != mContext) {
			// Newer releases report the native library directory directly; older ones fall back to
			// the fixed per-package path.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				libPath = mContext.getApplicationInfo().nativeLibraryDir;
			}
			else {
				String pkgName = mContext.getPackageName();
				libPath = "/data/data/" + pkgName + "/lib";
			}

			// A null result means the library file was missing or failed to load; a non-null
			// result means libuspbase.so is already loaded into this process.
			try {
				String basePath = libPath + "/" + "libuspbase.so";
				File f = new File(basePath);
				if (!f.exists()) {
					Log.i(LOG_TAG, "usp cannot find libPath: " + libPath);
					libPath = null;
				}
				else {
					System.load(basePath);
				}
			}
			catch (UnsatisfiedLinkError e) {
				Log.e(LOG_TAG, "usp cannot load libPath: " + libPath);
				libPath = null;
			}
		}
		return libPath;
	}
}
