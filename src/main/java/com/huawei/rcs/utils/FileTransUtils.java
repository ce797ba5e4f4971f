/*
 * Supports file transfer with four kinds of helper: a percentage for progress, a MIME-style type
 * guessed from a file name's extension, the last path segment as a name, and file deletion. The
 * nested deleter deletes only a path that is non-empty, exists and is a regular file. It does this
 * either at once on the caller's thread or as queued tasks on one shared background thread.
 */
package com.huawei.rcs.utils;

import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件传输公共接口类
 */
public class FileTransUtils {
    private static final String logTag = FileTransUtils.class.getSimpleName();

    /** 音频类型 */
    public static final String CONTENT_TYPE_AUDIO = "audio/*";

    /** 文本类型 */
    public static final String CONTENT_TYPE_TEXT = "text/*";

    /** 其他类型 */
    public static final String CONTENT_TYPE_OTHER = "*/*";

    /** 图片类型 */
    public static final String CONTENT_TYPE_IMAGE = "image/*";

    /** 视频类型 */
    public static final String CONTENT_TYPE_VIDEO = "video/*";

    /**
     * 计算文件传输的进度值
     *
     * @param size
     *            已传输大小
     * @param totalSize
     *            总大小
     * @return 进度值
     */
    public static long getFileProgress(long size, long totalSize) {
        // A zero or negative total reports 0, which also avoids division by zero.
        if (totalSize <= 0) {
            return 0;
        }

        // Multiplying before dividing keeps the integer percentage exact up to truncation, e.g.
        // 512 of 2048 gives 51200 / 2048 = 25.
        return size * 100 / totalSize;
    }

    /**
     * 根据文件名推断媒体类型
     */
    public static String getFileType(String fileName) {
        String type = CONTENT_TYPE_OTHER;
        if (null == fileName) {
            return type;
        }
        // Lowercasing lets names such as "PHOTO.JPG" match the lowercase extension lists.
        fileName = fileName.toLowerCase();
        String substring = fileName.substring(fileName.lastIndexOf(".") + 1);
        // Checks run in this order and a later match overwrites an earlier one, so reordering them
        // changes the result. The extension must equal one of the listed ones.
        if (substring.matches("mp3|wma|wmv|wav|ogg|amr")) {
            type = CONTENT_TYPE_AUDIO;
        }
        if (substring.matches("txt|xml|java|html|htm|sh|log|h|c|cpp")) {
            type = CONTENT_TYPE_TEXT;
        }
        // These endsWith checks test the full lowercased name, which gives the same result as
        // comparing the extension.
        if (fileName.endsWith(".pdf")) {
            type = "application/pdf";
        }
        if (fileName.endsWith(".zip")) {
            type = "application/zip";
        }
        if (substring.matches("png|jpg|jpeg|bmp|gif")) {
            type = CONTENT_TYPE_IMAGE;
        }
        if (substring.matches("3gp|avi|mp4|mpeg|asf")) {
            type = CONTENT_TYPE_VIDEO;
        }
        if (fileName.endsWith(".doc")) {
            type = "application/msword";
        }
        if (substring.matches("ppt|pps")) {
            type = "application/vnd.ms-powerpoint";
        }
        return type;
    }

    /**
     * Returns the text after the last '/'; a trailing slash is dropped by split, so "/sdcard/a/"
     * gives "a", while null gives "unknown".
     */
    public static String getFileName(String sourcePath) {
        String fileName = "unknown";
        if (sourcePath != null) {
            String[] tempString = sourcePath.split("\\/");
            fileName = tempString[tempString.length - 1];
        }
        return fileName;
    }

    public static class FileDeleteUtils implements Callable<Integer> {
        /**
         * Shared by every batch deletion; being single-threaded, queued deletions run one after
         * another in submission order.
         */
        private static ExecutorService executor = null;
        private String filePath;

        static {
            executor = Executors.newSingleThreadExecutor();
        }

        private FileDeleteUtils() {

        }

        /**
         * Holds the path that call() later checks and deletes on the executor thread.
         */
        private FileDeleteUtils(String filePath) {
            this.filePath = filePath;
        }

        /**
         * Deletes on the caller's thread and only logs, without deleting, when the path is empty,
         * missing or not a regular file.
         */
        public static void deleteFile(String filePath) {
            if (TextUtils.isEmpty(filePath)) {
                LogApi.e(logTag, "deleteFile filePath is null");
                return;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                LogApi.e(logTag, "deleteFile file does not exist, filePath : " + filePath);
                return;
            }
            if (!file.isFile()) {
                LogApi.e(logTag, "deleteFile this is not a file, filePath : " + filePath);
                return;
            }

            LogApi.i(logTag, "deleteFile filePath : " + filePath);
            file.delete();
        }

        public static void deleteFileList(List<String> fileList) {
            if (fileList == null) {
                LogApi.e(logTag, "deleteFileList fileList is null");
                return;
            }

            // The measured duration covers only queuing, since submit returns before any deletion
            // runs.
            long start = System.currentTimeMillis();

            for (String filePath : fileList) {
                // The returned future is not kept, so the result code of each task is not read
                // here.
                executor.submit(new FileDeleteUtils(filePath));
            }

            long end = System.currentTimeMillis();
            LogApi.i(logTag, "deleteFileList duration : " + (end - start));
        }

        /**
         * 删除文件：0 成功，1 删除失败，2 文件不存在，3 路径为空或不是文件
         */
        @Override
        public Integer call() throws Exception {
            // Stays 0 only when every check passes and delete() succeeds.
            int resultCode = 0;

            if (TextUtils.isEmpty(filePath)) {
                resultCode = 3;
            } else {
                File file = new File(filePath);
                if (!file.exists()) {
                    LogApi.e(logTag, "deleteFileList file does not exist, filePath : " + filePath);
                    resultCode = 2;
                } else {
                    // A directory gets code 3, the same code as an empty path.
                    if (!file.isFile()) {
                        LogApi.e(logTag, "deleteFileList this is not a file, filePath : " + filePath);
                        resultCode = 3;
                    } else {
                        LogApi.i(logTag, "deleteFileList filePath : " + filePath);
                        if (!file.delete()) {
                            resultCode = 1;
                        }
                    }
                }
            }
            return Integer.valueOf(resultCode);
        }
    }

}
