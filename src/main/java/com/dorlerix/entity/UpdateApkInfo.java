/*
 * Update descriptor whose fields are set only by the constructor: a version name, a download URL,
 * an app name and an integer version code. The constructor takes (version, name, URL, code), which
 * is a different order from the field declarations, so arguments must follow the signature.
 */
package com.dorlerix.entity;

import java.io.Serializable;

/**
 * 程序中需要更新到信息实体类
 */
public class UpdateApkInfo implements Serializable {
    // 程序的版本号
    private String apkVersion;

    // 程序的下载路径
    private String downloadUrl;

    // 程序的名字
    private String apkName;

    // 程序的版本号
    private int apkCode;

    public UpdateApkInfo(String apkVersion, String apkName, String apkDownloadUrl, int apkVerCode) {
        this.apkVersion = apkVersion;
        this.apkName = apkName;
        this.downloadUrl = apkDownloadUrl;
        this.apkCode = apkVerCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public String getApkName() {
        return apkName;
    }

    public int getApkCode() {
        return apkCode;
    }
}
