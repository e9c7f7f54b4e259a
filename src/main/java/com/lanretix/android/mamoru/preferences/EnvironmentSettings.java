/*
 * Keeps the selected connection environment, as code 0, 1 or 2 named Product, Staging and Kensyo,
 * in the "app_debug" SharedPreferences file. init opens that file only when AppLogger reports
 * logging enabled. Until then, or when logging is off, reads return 0 and writes are ignored, so
 * init must run before setEnvironment can take effect.
 */
package com.lanretix.android.mamoru.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.mamoru.commons.AppLogger;

/**
 * 設定データの環境を管理
 */
public abstract class EnvironmentSettings {
    private static final String logTag = "h";
    /**
     * Stays null unless init ran with logging enabled; getEnvironment and setEnvironment test it
     * before use.
     */
    private static SharedPreferences preferences;
    public static boolean debugMode;
    public static boolean debugLogging;

    /** 環境ごとの設定の値名称 */
    private static final String[] environmentNames = {"Product", "Staging", "Kensyo"};
    /** 環境ごとの設定の値 */
    private static final int[] environmentCodes = {0, 1, 2};

    /**
     * プリファレンスの値からの現在の環境を取得します.
     *
     * @return 接続環境
     */
    public static int getEnvironment() {
        // -1 marks both "no preferences file" and "no stored value", and both cases fall back to
        // code 0.
        int environment = -1;
        if(preferences != null) {
            environment = preferences.getInt("setting_env", -1);
            AppLogger.debug(logTag, "[getSettingDataEnv] preference get:" + environment);
        }

        if (environment == -1) {
            // デフォルト設定はproduct
            AppLogger.debug(logTag, "[getSettingDataEnv] product");
            environment = 0;
        }
        return environment;
    }

    /**
     * 接続環境名を取得します.
     */
    public static String getEnvironmentName() {
        int environment = getEnvironment();
        // Codes other than 0, 1 or 2 yield an empty string.
        String name = "";
        switch (environment) {
            case 0:
                name = "Product";
                break;
            case 1:
                name = "Staging";
                break;
            case 2:
                name = "Kensyo";
                break;
        }
        return name;
    }

    /**
     * 設定値リスト
     */
    public static int[] getEnvironmentCodes() {
        // Returns the array itself, so a caller that changes it changes the list seen by every
        // later caller.
        return environmentCodes;
    }

    /**
     * 設定値名称リスト
     */
    public static String[] getEnvironmentNames() {
        return environmentNames;
    }

    public static synchronized void init(Context context) {
        // Both flags are reset on every call. Once the preferences field is assigned, it stays
        // assigned even if logging is later turned off.
        debugMode = debugLogging = AppLogger.isEnabled();
        if(debugMode && preferences == null) {
            preferences = context.getSharedPreferences("app_debug", 0);
        }
    }

    /**
     * 接続環境をプリファレンスに保存します.
     *
     * @param environment 設定値
     */
    public static void setEnvironment(int environment) {
        if(preferences != null) {
            AppLogger.debug(logTag, "[setSettingDataEnv] " + environment);
            preferences.edit().putInt("setting_env", environment).apply();
        }
    }
}
