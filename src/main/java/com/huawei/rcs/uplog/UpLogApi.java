/*
 * Builds zip archives of the SDK's log files and passes them to the native upload layer, and
 * relays that layer's callbacks as local broadcasts. initialApi stores the context, creates a
 * single-thread executor and registers the callback, so it must run before any upload or
 * file-closed event is handled. Each upload method first brings fresh logs into the current log
 * path (copyLastLog, compressHmeLogs). It then gathers those files plus provisioning and crash
 * files and trims them to a size limit, newest first. Finally it zips them and calls
 * SciUplog.upload or nonAuthUpload. The static fields mContext, customLogPath, uploadZipPath and
 * executor are shared by the instance upload methods and the static callback.
 */
package com.huawei.rcs.uplog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.log.LogFileInfo;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi.FileUtils;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciSys;
import com.huawei.sci.SciUplog;
import com.huawei.sci.SciUplogCb;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload methods are instance methods, but every field they read or write is static, so all
 * instances share one log path, one context and one pending archive path.
 */
public class UpLogApi {

  /* Definition result of upoad log */
  public static final int UPLOAD_SUCCESS = 900;
  /**
   * Starting value of result in uploadLog; it is replaced by SciUplog.upload's return before being
   * returned.
   */
  public static final int UPLOAD_FAILED_FILE_DISEXIST = -1;
  public static final int UPLOAD_FAILED_TIME_OUT = -2;
  public static final int UPLOAD_FAILED_HTTP_FAILED = -3;
  /**
   * Sent back through SciUplog.result when the result callback reports a failure that is not
   * completed.
   */
  public static final int RESULT_FAILED = 952;
  /**
   * Same value as UPLOAD_SUCCESS (900).
   */
  public static final int RESULT_SUCCESS = 900;
  public static final int RESULT_USERCANCELED = 902;
  /**
   * Key in the "setting_config" preferences; the result callback resets it to false after a
   * successful upload.
   */
  public static final String CRASH_TAG = "crash_tag";

  /**
   * Empty means getCurrentLogPath falls back to SciSys.getCurLogPath. Callers append file names
   * such as "log.zip" directly, so a set path must end with a separator for those files to land
   * inside the directory.
   */
  private static String customLogPath = "";
  /**
   * fileName, fileCount, fileSize and closeCache are only stored by setLogFileInfo and read back
   * by getLogFileInfo within this class.
   */
  private static String fileName = "hrcs.log";
  private static long fileCount = 40;
  /**
   * Default of 500 * 1024 = 512000 bytes.
   */
  private static long fileSize = 500 * 1024;
  private static boolean closeCache = false;
  private static Context mContext = null;
  /**
   * Path of the last archive prepared for a non-authenticated upload. It is deleted by the result
   * callback and before each new archive is prepared, and checkFileSize leaves it out so an old
   * archive is not packed again.
   */
  private static String uploadZipPath = "/storage/emulated/0/hrslog/log.zip";
  /**
   * Stays null until initialApi runs; until then, closed-file callbacks are dropped.
   */
  private static ExecutorService executor = null;

  private static SciUplogCb.Callback callback =
      new SciUplogCb.Callback() {
        @Override
        public void sciUplogCbUplogNotify(String logUrl) {
          // The URL received here is kept in preferences so that getUploadUrl prefers it over the
          // native default.
          final String UPLOAD_LOG_REQUEST = "com.huawei.rcs.log.UPLOAD_REQUEST";

          Intent intent = new Intent(UPLOAD_LOG_REQUEST);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          SciLog.logNty("UpLogApi", "EVENT_LOG_UPLOAD_REQUEST: logUrl:" + logUrl);

          // Without a context the URL is not stored, but the broadcast below is still sent.
          if (mContext == null) {
            SciLog.e("UpLogApi", "mContext == null");
          } else {
            SharedPreferences urlSharedPrefernces =
                mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
            // commit writes synchronously, so the URL is stored before receivers of the broadcast
            // call an upload method.
            urlSharedPrefernces.edit().putString("upload_log_url_tag", logUrl).commit();
          }
          LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @Override
        public void sciUplogCbUplogResult(int result, boolean completed) {
          final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
          // remove the zipped upload files
          FileUtils.deleteFile(getLogZipPath());
          FileUtils.deleteFile(getAdditionZipPath());
          FileUtils.deleteFile(uploadZipPath);
          // Only 900 clears the stored URL and the crash flag; any other code, for example -2,
          // leaves them in place.
          switch (result) {
            case UPLOAD_SUCCESS:
              if (mContext != null) {
                SharedPreferences urlSharedPrefernces =
                    mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
                // A null value removes the key, so getUploadUrl then reads the "" default and asks
                // SciUplog.getUrl again.
                urlSharedPrefernces.edit().putString("upload_log_url_tag", null).commit();
                urlSharedPrefernces.edit().putBoolean(CRASH_TAG, false).commit();
              }
              break;
            default:
              // RESULT_FAILED is reported back to the native layer only when completed is false.
              if (!completed) {
                SciUplog.result(RESULT_FAILED);
              }
              break;
          }

          SciLog.logNty("UpLogApi", "EVENT_LOG_UPLOAD_RESULT: result:" + result);
          Intent intent = new Intent(UPLOAD_LOG_RESULT);
          // Carries the native result code as is, while the synchronous failure paths in the
          // upload methods broadcast 1.
          intent.putExtra("upload_result", result);
          LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        @Override
        public void sciUplogCbUplogFileClosed(String closedfPath) {
          SciLog.d("UpLogApi", "access sciUplogCbUplogFileClosed");
          // The closed file is archived on the single-thread executor, so files are processed one
          // at a time in arrival order and off the callback thread.
          Runnable r =
              new Runnable() {
                public void run() {
                  archiveLogFile(closedfPath);
                }
              };
          if (executor != null) {
            executor.execute(r);
          }
        }

        @Override
        public void sciUplogCbLogErrorCode(String logErrorCode, String logTime, String logMessage) {
          final String UPLOAD_LOG_ERRORCODE = "com.huawei.rcs.log.LOG_ERRORCODE";
          // Each of the three strings is forwarded unchanged as an intent extra under its own key.
          SciLog.d("UpLogApi", " " + logErrorCode + " " + logTime + " " + logMessage);
          Intent intent = new Intent(UPLOAD_LOG_ERRORCODE);
          intent.putExtra("log_errorcode_code", logErrorCode);
          intent.putExtra("log_errorcode_time", logTime);
          intent.putExtra("log_errorcode_desc", logMessage);
          LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
      };

  /**
   * Each call creates a new executor and replaces the stored reference.
   */
  public static void initialApi(Context context) {
    mContext = context;
    executor = Executors.newSingleThreadExecutor();
    SciUplogCb.setCallback(callback);
  }

  public static void closeApi() {}

  /**
   * Counts below 2 are rejected with 1 without reaching the native layer; for example 1 returns 1,
   * while 5 is forwarded.
   */
  public static int setLogFileCount(int count) {
    if (count < 2) {
      return 1;
    }
    return SciUplog.setLogFileCount(count);
  }

  public static int setLogNtyErrCode(boolean need) {
    return SciUplog.setLogNtyErrCode(need);
  }

  public static String getCurrentLogPath() {
    String path = "";
    // A custom path set through setCurrentLogPath or setLogFileInfo takes precedence over the
    // native current path.
    if (!TextUtils.isEmpty(customLogPath)) {
      path = customLogPath;
    } else {
      path = SciSys.getCurLogPath();
    }
    return path;
  }

  public static String getLogPathInWorkPath() {
    return SciSys.getLogPathInWorkPath();
  }

  public static String getLogPathInSDCard() {
    return SciSys.getLogPathInSDCard();
  }

  public static void setCurrentLogPath(String path) {
    File fileNameStr = new File(path);
    // A path that does not exist is ignored and the previous custom path stays in effect.
    if (!fileNameStr.exists()) {
      SciLog.d("UpLogApi", "setCurrentLogPath is not exist.");
    } else {
      customLogPath = path;
    }
  }

  public static LogFileInfo getLogFileInfo() {
    LogFileInfo fi = new LogFileInfo();
    fi.fileCount = fileCount;
    fi.fileSize = fileSize;
    // This is the custom directory only; it is empty when none was set, even though
    // getCurrentLogPath then returns the native path.
    fi.fileDir = customLogPath;
    fi.fileName = fileName;
    fi.closeCache = closeCache;
    return fi;
  }

  public static void setLogFileInfo(LogFileInfo info) {
    if (info == null) {
      return;
    }
    // Non-positive counts and sizes and empty strings keep the stored values, but closeCache is
    // always overwritten. Unlike setCurrentLogPath, the directory is not checked for existence.
    if (info.fileCount > 0) {
      fileCount = info.fileCount;
    }
    if (info.fileSize > 0) {
      fileSize = info.fileSize;
    }
    if (!TextUtils.isEmpty(info.fileDir)) {
      customLogPath = info.fileDir;
    }
    if (!TextUtils.isEmpty(info.fileName)) {
      fileName = info.fileName;
    }
    closeCache = info.closeCache;
  }

  public int uploadLog(int maxSizeMB) {

    int result = UPLOAD_FAILED_FILE_DISEXIST;
    SciLog.d("UpLogApi", "====================Start upload log========================");

    // readyUploadInfo can return without building the archive; upload is still called with the
    // path.
    readyUploadInfo(maxSizeMB, getLogZipPath());
    result = SciUplog.upload(getUploadUrl(), getLogZipPath());
    // A non-zero return is broadcast at once as a failure with upload_result 1.
    if (result != 0) {
      SciLog.d("UpLogApi", "SciUplog.upload return failed");

      final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
      Intent intent = new Intent(UPLOAD_LOG_RESULT);
      intent.putExtra("upload_result", 1);
      LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    // The per-file HME zips made during preparation are removed after the upload call, whether it
    // succeeded or not.
    deleteHmeEnLogs();
    SciLog.d("UpLogApi", "====================End upload log========================");
    return result;
  }

  public int nonAuthUploadLog(int maxSizeMB, String dataType) {

    String loginAddr = LoginApi.getConfig(1, Integer.MAX_VALUE);
    String loginPort = LoginApi.getConfig(2, Integer.MAX_VALUE);
    // Both configuration values must be present; otherwise no archive is built and the method
    // broadcasts a failure and returns 1.
    if (loginAddr != null && loginPort != null) {
      // Produces a name such as "<dataType>#Mobile_Android<release>_123456_<timestamp>.zip", so
      // each archive gets its own file name.
      String logName = buildLogFileName(dataType, "Mobile");
      // The archive is written straight into the current log path under the generated name.
      String nonAuthLogPathTemp = getCurrentLogPath() + logName;

      readyUploadInfo(maxSizeMB, nonAuthLogPathTemp);
      // Recorded so that the result callback deletes this archive and checkFileSize leaves it out
      // of later uploads.
      uploadZipPath = nonAuthLogPathTemp;
      // A non-numeric port string makes Long.parseLong throw NumberFormatException, which leaves
      // this method.
      long port = Long.parseLong(loginPort);
      String nonAuthUrl = getNonAuthLogUrl(loginAddr, port);
      // Without an upload address the upload fails like a rejected one.
      int result =
          null == nonAuthUrl ? 1 : SciUplog.nonAuthUpload(nonAuthUrl + logName, nonAuthLogPathTemp);
      if (result != 0) {
        SciLog.d("UpLogApi", "SciUplog.upload return failed");

        final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
        Intent intent = new Intent(UPLOAD_LOG_RESULT);
        intent.putExtra("upload_result", 1);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
      }
      deleteHmeEnLogs();
      return result;
    } else {
      final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
      Intent intent = new Intent(UPLOAD_LOG_RESULT);
      intent.putExtra("upload_result", 1);
      LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
      SciLog.d(
          "UpLogApi",
          "getNonAuthLogUrl get parameter failed IP:" + loginAddr + "Port:" + loginPort);
      return 1;
    }
  }

  /**
   * Same flow as uploadLog(int), but files found under extraFilePath are first packed into
   * addtion.zip, which is then included in log.zip.
   */
  public int uploadLog(int maxSizeMB, String extraFilePath) {
    int result = UPLOAD_FAILED_FILE_DISEXIST;
    SciLog.d("UpLogApi", "====================Start upload log========================");

    readyUploadInfoWithExtra(maxSizeMB, extraFilePath, getLogZipPath());
    result = SciUplog.upload(getUploadUrl(), getLogZipPath());
    if (result != 0) {
      SciLog.d("UpLogApi", "SciUplog.upload return failed");

      final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
      Intent intent = new Intent(UPLOAD_LOG_RESULT);
      intent.putExtra("upload_result", 1);
      LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    deleteHmeEnLogs();
    SciLog.d("UpLogApi", "====================End upload log========================");
    return result;
  }

  public int nonAuthUploadLog(int maxSizeMB, String extraFilePath, String dataType) {
    String loginAddr = LoginApi.getConfig(1, Integer.MAX_VALUE);
    String loginPort = LoginApi.getConfig(2, Integer.MAX_VALUE);
    if (loginAddr != null && loginPort != null) {
      // Differs from the two-argument variant in the "STB" vendor part of the file name and in
      // including files from extraFilePath.
      String logName = buildLogFileName(dataType, "STB");
      String nonAuthLogPathTemp = getCurrentLogPath() + logName;
      readyUploadInfoWithExtra(maxSizeMB, extraFilePath, nonAuthLogPathTemp);
      uploadZipPath = nonAuthLogPathTemp;
      long port = Long.parseLong(loginPort);
      String nonAuthUrl = getNonAuthLogUrl(loginAddr, port);
      // Without an upload address the upload fails like a rejected one.
      int result =
          null == nonAuthUrl ? 1 : SciUplog.nonAuthUpload(nonAuthUrl + logName, nonAuthLogPathTemp);
      if (result != 0) {
        SciLog.d("UpLogApi", "SciUplog.upload return failed");

        final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
        Intent intent = new Intent(UPLOAD_LOG_RESULT);
        intent.putExtra("upload_result", 1);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
      }
      deleteHmeEnLogs();
      return result;
    } else {
      final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
      Intent intent = new Intent(UPLOAD_LOG_RESULT);
      intent.putExtra("upload_result", 1);
      LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
      SciLog.d(
          "UpLogApi",
          "getNonAuthLogUrl get parameter failed IP:" + loginAddr + "Port:" + loginPort);
      return 1;
    }
  }

  /**
   * Resolution order: with no context, null; otherwise the URL stored by the notify callback;
   * otherwise the URL that SciUplog.getUrl writes into a one-element array when it returns 0. If
   * that call fails, the empty default "" is returned.
   */
  private static String getUploadUrl() {
    String result = null;
    if (mContext == null) {
      result = null;
    } else {
      SharedPreferences urlSharedPrefernces =
          mContext.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
      result = urlSharedPrefernces.getString("upload_log_url_tag", "");
      if (TextUtils.isEmpty(result)) {
        String[] url = new String[1];
        if (SciUplog.getUrl(url) == 0) {
          result = url[0];
        }
      }
    }
    return result;
  }

  private static String getNonAuthLogUrl(String srvAddress, long srvPort) {
    SciLog.d(
        "UpLogApi",
        "getNonAuthLogUrl() start!,SrvAddr = " + srvAddress + " SrvPort =" + srvPort);
    String result = null;
    String[] url = new String[1];
    // The native call fills url[0] on success (return 0); any other return leaves the result null.
    if (SciUplog.getNonAuthUploadUrl(srvAddress, srvPort, url) == 0) {
      result = url[0];
    }
    return result;
  }

  private void readyUploadInfo(int maxSizeMB, String path) {
    SciLog.d("UpLogApi", "readyUploadInfo() start!, maxSize = " + maxSizeMB);

    // Fresh logs are copied and HME logs zipped before the directory is listed, so the listing
    // below already contains their outputs.
    copyLastLog();
    compressHmeLogs();

    // A null listing stops preparation, so no archive is created for the upload that follows.
    List<String> allFile = FileUtils.getListFiles(getCurrentLogPath(), null, true);
    if (allFile == null) {
      SciLog.d("UpLogApi", "readyUploadInfo(), allFile is null, upload failed!");
      return;
    }

    if (mContext == null) {
      SciLog.d("UpLogApi", "readyUploadInfo(), mContext is null, upload failed!");
      return;
    }

    // The provisioning and parameter files are taken from the app's private data directory, built
    // from its package name.
    String appHome = "/data/data/" + mContext.getApplicationContext().getPackageName();
    if (FileUtils.isFileExist(appHome + File.separator + "provisions.xml")) {
      allFile.add(appHome + File.separator + "provisions.xml");
    }

    if (FileUtils.isFileExist(appHome + File.separator + "provision.xml")) {
      allFile.add(appHome + File.separator + "provision.xml");
    }

    if (FileUtils.isFileExist(appHome + File.separator + "conf/param.plist")) {
      allFile.add(appHome + File.separator + "conf/param.plist");
    }

    if (FileUtils.isFileExist(getCurrentLogPath() + "crashreport.txt")) {
      allFile.add(getCurrentLogPath() + "crashreport.txt");
    }
    if (FileUtils.isFileExist(getCurrentLogPath() + "SDKCrashreport.txt")) {
      allFile.add(getCurrentLogPath() + "SDKCrashreport.txt");
    }
    // The target archive and the previous non-auth archive are removed so that the new archive
    // replaces them.
    if (FileUtils.isFileExist(path)) {
      FileUtils.deleteFile(path);
    }
    if (FileUtils.isFileExist(uploadZipPath)) {
      FileUtils.deleteFile(uploadZipPath);
    }
    // Only files that pass checkFileSize's name filters and fit within maxSizeMB are zipped.
    List<String> listFiles = checkFileSize(allFile, maxSizeMB);
    zipListFiles(listFiles, path);
    SciLog.d("UpLogApi", "readyUploadInfo() end!");
  }

  /**
   * Unlike readyUploadInfo, old archives (including addtion.zip) are deleted before the directory
   * is listed.
   */
  private void readyUploadInfoWithExtra(int maxSizeMB, String extraPath, String path) {
    SciLog.d("UpLogApi", "readyUploadInfo with extra start!, maxSize = " + maxSizeMB);
    if (FileUtils.isFileExist(path)) {
      FileUtils.deleteFile(path);
    }
    if (FileUtils.isFileExist(getAdditionZipPath())) {
      FileUtils.deleteFile(getAdditionZipPath());
    }
    if (FileUtils.isFileExist(uploadZipPath)) {
      FileUtils.deleteFile(uploadZipPath);
    }
    copyLastLog();
    compressHmeLogs();

    List<String> allFile = FileUtils.getListFiles(getCurrentLogPath(), null, true);
    if (allFile == null) {
      SciLog.d("UpLogApi", "readyUploadInfo(), allFile is null, upload failed!");
      return;
    }

    if (mContext == null) {
      SciLog.d("UpLogApi", "readyUploadInfo(), mContext is null, upload failed!");
      return;
    }

    String appHome = "/data/data/" + mContext.getApplicationContext().getPackageName();
    if (FileUtils.isFileExist(appHome + File.separator + "provisions.xml")) {
      allFile.add(appHome + File.separator + "provisions.xml");
    }

    if (FileUtils.isFileExist(appHome + File.separator + "provision.xml")) {
      allFile.add(appHome + File.separator + "provision.xml");
    }

    if (FileUtils.isFileExist(appHome + File.separator + "conf/param.plist")) {
      allFile.add(appHome + File.separator + "conf/param.plist");
    }

    if (FileUtils.isFileExist(getCurrentLogPath() + "crashreport.txt")) {
      allFile.add(getCurrentLogPath() + "crashreport.txt");
    }
    if (FileUtils.isFileExist(getCurrentLogPath() + "SDKCrashreport.txt")) {
      allFile.add(getCurrentLogPath() + "SDKCrashreport.txt");
    }
    // The extra files go through checkFileSize too, so any extra file whose name matches none of
    // its markers is left out of addtion.zip. The limit is applied here and again when addtion.zip
    // is counted in the main list.
    List<String> extraFile = FileUtils.getListFiles(extraPath, null, true);
    List<String> listExtra = checkFileSize(extraFile, maxSizeMB);
    zipListFiles(listExtra, getAdditionZipPath());
    if (FileUtils.isFileExist(getAdditionZipPath())) {
      // addtion.zip passes checkFileSize's "zip" filters, so it competes with the other files for
      // the same size budget.
      allFile.add(getAdditionZipPath());
    }
    List<String> listFiles = checkFileSize(allFile, maxSizeMB);
    zipListFiles(listFiles, path);
    SciLog.d("UpLogApi", "readyUploadInfo() end!");
  }

  private static void zipListFiles(List<String> listFiles, String path) {
    File zipFile = new File(path);
    // A missing or empty list creates no archive, so a later upload of this path finds no file.
    if (listFiles != null && listFiles.size() != 0) {
      ArrayList<File> files = new ArrayList<File>();
      for (int i = 0; i < listFiles.size(); i++) {
        File temp = new File(listFiles.get(i));
        files.add(temp);
      }
      Object fileObjects[] = files.toArray();
      File[] realFile = new File[fileObjects.length];
      for (int i = 0; i < fileObjects.length; i++) {
        realFile[i] = (File) fileObjects[i];
        Log.e("km", "realFile[i]" + realFile[i]);
      }
      // The File array is handed to FileUtils.zipFiles as one batch, producing a single archive at
      // path.
      FileUtils.zipFiles(realFile, zipFile);
    }
  }

  private static String getLogZipPath() {
    return getCurrentLogPath() + "log.zip";
  }

  private static String getQoeZipPath() {
    return SciSys.getCurLogQoePath() + "qoe.zip";
  }

  private static String getAdditionZipPath() {
    return getCurrentLogPath() + "addtion.zip";
  }

  /**
   * The random part is nextInt(899999) + 100000, that is 100000 to 999998, so it always has six
   * digits; for example, 23456 becomes 123456. The date part is a 14-digit yyyyMMddHHmmss stamp.
   */
  private static String buildLogFileName(String model, String vendorName) {
    int rand = new SecureRandom().nextInt(899999) + 100000;
    String phoneSerNumber = String.valueOf(rand);
    Date currentTime = new Date();
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    String dateString = formatter.format(currentTime);
    String version = Build.VERSION.RELEASE;
    return model
        + "#"
        + vendorName
        + "_Android"
        + version
        + "_"
        + phoneSerNumber
        + "_"
        + dateString
        + ".zip";
  }

  /**
   * Synchronized with the other static file helpers, so two threads do not walk and rewrite the
   * same log files at once.
   */
  public static synchronized void copyLastLog() {
    SciLog.d("UpLogApi", "----------------------------------------");
    // Flushing first puts buffered native log lines into the work-path files before they are read;
    // a flush failure is only logged.
    if (SciUplog.getFlushLog() != 0) {
      SciLog.d("UpLogApi", "getFlushLog() failed.");
    }
    List<String> listFiles = FileUtils.getListFiles(getLogPathInWorkPath(), null, true);
    if (listFiles != null) {
      if (listFiles.size() > 0) {
        String curPath = getCurrentLogPath();
        for (String auditFile : listFiles) {
          // Plain .log files not marked En_, HME_ or hme_ are converted into the current path and
          // the source is kept. Every other file except .csv is moved instead, and only while SD
          // card storage is present.
          if (!(auditFile.contains("En_")
                  || auditFile.contains("HME_")
                  || auditFile.contains("hme_"))
              && auditFile.endsWith("log")) {
            copyLogToCurPath(auditFile, false);
          } else {
            if (FileUtils.isExistSDCard()) {
              if (!auditFile.contains(".csv")) {
                moveFileToZipPath(auditFile, curPath, true);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Each HME_ or hme_ file ending in "log" or ".txt" is zipped on its own; for example,
   * ".../HME_a.log" becomes "HME_a.zip" under the current log path. A failure on one file is
   * logged and the loop goes on.
   */
  private static synchronized void compressHmeLogs() {
    SciLog.d("UpLogApi", "---------------Start compressHMELog---------------------");
    List<String> audit = FileUtils.getListFiles(getCurrentLogPath(), null, true);
    if (audit != null) {
      if (audit.size() > 0) {
        for (String auditFile : audit) {
          if ((auditFile.contains("HME_") || auditFile.contains("hme_"))
              && (auditFile.endsWith("log") || auditFile.endsWith(".txt"))) {
            File logFile = null;
            if (TextUtils.isEmpty(auditFile)) {
              continue;
            }
            try {
              String name =
                  auditFile.substring(auditFile.lastIndexOf("/") + 1, auditFile.lastIndexOf("."));
              String zipName = name + ".zip";
              String zipFile = getCurrentLogPath() + File.separator + zipName;
              File destZipFile = new File(zipFile);
              logFile = new File(auditFile);
              FileUtils.zipFiles(new File[] {logFile}, destZipFile);
            } catch (Exception e) {
              SciLog.e("UpLogApi", "compressLog() failed! error message : " + e.getMessage());
            }
          }
        }
      }
    }
  }

  /**
   * Deletes only the .zip files whose path contains HME_ or hme_; the HME source logs stay in
   * place.
   */
  private static synchronized void deleteHmeEnLogs() {
    SciLog.d("UpLogApi", "---------------Start deleteHMEEnLog---------------------");
    List<String> audit = FileUtils.getListFiles(getCurrentLogPath(), null, true);

    if (audit != null) {
      if (audit.size() > 0) {
        for (String auditFile : audit) {
          if ((auditFile.contains("HME_") || auditFile.contains("hme_"))
              && auditFile.endsWith(".zip")) {
            File f = new File(auditFile);
            if (!f.delete()) {
              SciLog.e("UpLogApi", "copyLog2ZipPath delete failed");
            }
          }
        }
      }
    }
  }

  public int uploadLogQoe(int maxSizeMB) {
    // Stays 1 when the QoE directory cannot be listed; in that case no upload is tried and no
    // broadcast is sent.
    int result = 1;
    SciLog.d("UpLogApi", "====================Start upload QoE========================");
    copyLastQoeFile();
    List<String> allFile = FileUtils.getListFiles(SciSys.getCurLogQoePath(), null, true);
    if (allFile == null) {
      SciLog.d("UpLogApi", "uploadLogQoE(), allFile is null, upload failed!");
    } else {
      List<String> listFiles = checkFileSize(allFile, maxSizeMB);
      // The old qoe.zip is removed before zipping, and checkFileSize already excludes its path, so
      // it is never packed into itself.
      if (FileUtils.isFileExist(getQoeZipPath())) {
        FileUtils.deleteFile(getQoeZipPath());
      }
      zipListFiles(listFiles, getQoeZipPath());
      result = SciUplog.upload(getUploadUrl(), getQoeZipPath());
      if (result != 0) {
        SciLog.d("UpLogApi", "SciUplog.upload QoE return failed");

        final String UPLOAD_LOG_RESULT = "com.huawei.rcs.log.UPLOAD_RESULT";
        Intent intent = new Intent(UPLOAD_LOG_RESULT);
        intent.putExtra("upload_result", 1);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
      }
      SciLog.d("UpLogApi", "====================End upload QoE========================");
    }
    return result;
  }

  public static synchronized void copyLastQoeFile() {
    List<String> listFiles = FileUtils.getListFiles(SciSys.getLogQoePathInWorkPath(), null, true);
    if (listFiles != null) {
      if (listFiles.size() > 0) {
        String curPath = SciSys.getCurLogQoePath();
        for (String auditFile : listFiles) {
          // needDel is false, so sources are copied and kept, except when the destination copy is
          // newer, in which case moveFileToZipPath deletes the source.
          moveFileToZipPath(auditFile, curPath, false);
        }
      }
    }
  }

  static synchronized void archiveLogFile(String path) {
    // The modification time is read before copyLogToCurPath runs, because with needDel true that
    // call deletes the source file.
    long modifyTime = new File(path).lastModified();
    copyLogToCurPath(path, true);
    // After the closed file, older plain logs still left in the work path are converted too.
    checkOtherLogFiles(modifyTime);
  }

  private static void checkOtherLogFiles(long time) {
    SciLog.d("UpLogApi", "checkOtherFile() start! modifyTime = " + time);
    List<String> listFiles = FileUtils.getListFiles(getLogPathInWorkPath(), "", true);
    if (listFiles != null) {
      // With zero or one file in the work path, nothing is done.
      if (listFiles.size() > 1) {

        String curPath = getCurrentLogPath();
        // When the current path differs from the work path, En_, .txt and zip files are moved out
        // of the work path and deleted there.
        boolean same = curPath.equals(getLogPathInWorkPath());
        for (String auditFile : listFiles) {
          if (!same
              && (auditFile.contains("En_")
                  || auditFile.endsWith(".txt")
                  || auditFile.endsWith("zip"))) {
            moveFileToZipPath(auditFile, curPath, true);
            continue;
          }
          if (!(auditFile.contains("En_")
                  || auditFile.contains("HME_")
                  || auditFile.contains("hme_"))
              && auditFile.endsWith("log")) {
            File temp = new File(auditFile);
            // Only logs last modified before the closed file are converted and deleted; newer or
            // equally old ones stay for a later pass.
            if (temp.lastModified() < time) {
              copyLogToCurPath(auditFile, true);
            }
          }
        }
      }
    }
  }

  private static void moveFileToZipPath(String path, String curPath, boolean needDel) {
    SciLog.d("UpLogApi", " moveFile2ZipPath() start! file is " + path);
    String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
    File srcFile = new File(path);
    if (!srcFile.exists()) {
      SciLog.d("UpLogApi", " copyZip2CurPath() failed! file : " + path + " not exist!");
      return;
    }
    // The destination is curPath plus the bare file name, so curPath must end with a separator.
    File otherFile = new File(curPath + fileName);
    // If the destination is newer than the source, the source is deleted without copying, even
    // when needDel is false.
    if (otherFile.exists() && otherFile.lastModified() > srcFile.lastModified()) {
      if (!srcFile.delete()) {
        LogApi.e("UpLogApi", "moveFile2ZipPath delete failed");
      }
      return;
    }
    FileUtils.copyfile(srcFile, otherFile, true);
    if (needDel) {
      if (!srcFile.delete()) {
        LogApi.e("UpLogApi", "moveFile2ZipPath delete2 failed");
      }
    }
    SciLog.d("UpLogApi", " moveFile2ZipPath() end!");
  }

  private static synchronized void copyLogToCurPath(String path, boolean needDel) {
    SciLog.d(
        "UpLogApi", "copyLogToCurPath() start! filePath = " + path + " ,isDelete = " + needDel);
    if (!TextUtils.isEmpty(path)) {
      // Already converted En_ logs, archives, .txt and .csv files are skipped; only raw logs are
      // passed through fixupXLogFile.
      if ((path.contains("En_") && path.endsWith("log"))
          || path.endsWith("zip")
          || path.endsWith(".txt")
          || path.endsWith(".csv")) {
        return;
      }
      try {
        File logFile = null;
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        logFile = new File(path);
        // The part of the name before the last dot is kept, dot included, and "log" is added; for
        // example, "hrcs1.xlog" becomes "En_hrcs1.log". A name with no dot gives lastIndexOf -1
        // plus 1, which is 0, so the name is just "En_log".
        String logPath = "En_" + fileName.substring(0, fileName.lastIndexOf(".") + 1) + "log";
        File logFile2ZipPath = FileUtils.createFile(getCurrentLogPath() + File.separator + logPath);
        // If the destination cannot be created, the source stays untouched.
        if (logFile2ZipPath == null) {
          return;
        } else {
          int result = SciUplog.fixupXLogFile(path, logFile2ZipPath.getPath());
          if (result != 0) {
            SciLog.d("UpLogApi", "fixupXLogFile() failed. result = " + result);
          }
          // The source is deleted when needDel is set, whatever fixupXLogFile returned.
          if (needDel && logFile.exists()) {
            if (!logFile.delete()) {
              SciLog.e("UpLogApi", "copyLog2ZipPath delete failed");
            }
          }
        }
      } catch (Exception e) {
        SciLog.e("UpLogApi", "copyLogToCurPath() failed! error message : " + e.getMessage());
      }
    }
  }

  /**
   * Returns null for a null list; after an exception it returns whatever was collected so far.
   */
  private List<String> checkFileSize(List<String> allFile, int fileMaxSize) {
    SciLog.d("UpLogApi", " checkFileSize() start!, fileMaxSize = " + fileMaxSize);

    if (allFile == null) {
      return null;
    }

    SciLog.d("UpLogApi", "checkFileSize(), cur files are : " + allFile);

    List<String> mList = new ArrayList<String>();
    int size = 0;
    try {
      Map<String, Long> map = new TreeMap<String, Long>();
      for (String file : allFile) {
        // A file is kept only if its path contains one of these markers, is not log.zip, the last
        // non-auth archive or qoe.zip, has no ".pcm", and contains one of the listed extensions.
        // Matching is by substring anywhere in the path.
        if (file.contains("En_")
            || file.contains("zip")
            || file.contains(".csv")
            || file.contains("crashreport.txt")
            || file.contains("/provisions.xml")
            || file.contains("/provision.xml")
            || file.contains("/conf/param.plist")
            || file.contains("SDKCrashreport.txt")) {
          if (!file.equals(getLogZipPath())
              && !file.equals(uploadZipPath)
              && !file.equals(getQoeZipPath())
              && !file.contains(".pcm")) {
            if ((file.contains(".txt") || file.contains(".log") || file.contains(".csv"))
                || file.contains(".xml")
                || file.contains(".plist")
                || file.contains(".zip")) {
              File temp = new File(file);
              // The negated modification time makes an ascending sort put the newest file first;
              // the TreeMap also collapses duplicate paths into one entry.
              map.put(file, -temp.lastModified());
            }
          }
        }
      }
      List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(map.entrySet());

      // newest files first
      Collections.sort(
          list,
          new Comparator() {
            public int compare(Object object1, Object object2) {
              Map.Entry<String, Long> o1 = (Map.Entry<String, Long>) object1;
              Map.Entry<String, Long> o2 = (Map.Entry<String, Long>) object2;
              return o1.getValue().compareTo(o2.getValue());
            }
          });
      // feedback.txt matches none of the markers above and is added only here, ahead of the sorted
      // files. It is counted toward the limit but is always included, even if it alone is larger
      // than the limit.
      String fbFile = getCurrentLogPath() + "feedback.txt";
      if (FileUtils.isFileExist(fbFile)) {
        File feedbackFile = new File(fbFile);
        size += feedbackFile.length();
        mList.add(fbFile);
      }
      for (Map.Entry<String, Long> mapping : list) {
        File temp = new File(mapping.getKey());
        // The limit in bytes is maxSizeMB * 1024 * 1024, computed as long. Selection stops at the
        // first file that does not fit: with 1 MB (1048576) and files of 600 KB, 500 KB and 10 KB,
        // newest first, only the 600 KB file is kept, because 1126400 bytes exceeds the limit. The
        // later 10 KB file is then never checked.
        if (size + temp.length() > fileMaxSize * 1024L * 1024L) {
          break;
        }
        size += temp.length();
        mList.add(mapping.getKey());
      }
      SciLog.d("UpLogApi", " checkFileSize() end! result files size is : " + size);
      SciLog.d("UpLogApi", " checkFileSize() end! result files are : " + mList);
    } catch (Exception e) {
      SciLog.e("UpLogApi", "checkFileSize() failed! error message : " + e.getMessage());
    }
    return mList;
  }
}
