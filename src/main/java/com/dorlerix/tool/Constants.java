/*
 * Process-wide mutable state held as public statics: an application Context, payment-related
 * settings, shared lists and two string flags; any class can read or reassign them, with no
 * synchronization.
 */
package com.dorlerix.tool;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dorlerix.entity.MdCommentEntity;

import java.util.ArrayList;

public class Constants {
    public static Context context;
    /**
     * 支付宝，微信相关信息
     */
    public static String APP_ID = "";// 微信
    public static String MCH_ID = "";// 微信
    public static String API_KEY = "";// 微信
    public static String PARTNER = "";// 支付宝
    public static String RSA_PRIVATE = "";// 支付宝
    /**
     * Each list is created once at class load, so every caller shares the same instance unless
     * some code reassigns the field.
     */
    public static ArrayList<String> ids = new ArrayList<String>();
    public static ArrayList<MdCommentEntity> list = new ArrayList<MdCommentEntity>();
    public static String ordertype = "0";

    public static ArrayList<Drawable> images = new ArrayList<Drawable>();
    public static String flag = "";
}
