/*
 * Builds the save directory as the storage root plus /dorlerix/files1/, ending in a slash.
 */
package com.dorlerix.util;

public class FileManager {

    public static  String getSaveFilePath() {
        return CommonUtil.getRootFilePath()+ "/dorlerix"+"/files1/";
    }
}
