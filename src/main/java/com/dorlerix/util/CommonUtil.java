/*
 * Picks a root directory for app files: external storage when it is mounted read-write, otherwise
 * the data directory with /data appended.
 */
package com.dorlerix.util;

public class CommonUtil {

    private static final CommonLog log = LogFactory.createLog();

    /**
     * 是否存在sdcard
     * 
     * @return
     */
    public static boolean hasSDCard() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getRootFilePath() {
        if (hasSDCard()) {
            return android.os.Environment.getExternalStorageDirectory()
                    .getAbsolutePath();// filePath:/sdcard/
        } else {
            // Neither branch ends with a slash, so callers append their own separator, as
            // FileManager does.
            return android.os.Environment.getDataDirectory()
                    .getAbsolutePath() + "/data"; // filePath:
                                                  // /data/data/
        }

    }
}
