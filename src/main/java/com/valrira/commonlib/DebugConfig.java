/*
 * Loads debug switches and two service URLs once, when the class is first initialized, from a
 * properties file named dbgs in the app's files directory. The path is found through the current
 * Application, looked up by reflection, so no Context has to be passed in. A missing or unreadable
 * file leaves every field at its default, and later changes to the file take effect only after the
 * process restarts.
 */
package com.valrira.commonlib;

import android.content.Context;
import android.text.TextUtils;

import com.valrira.commonlib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 从应用私有目录（Context.getFilesDir()）的 dbgs 文件（properties 格式）读取调试配置，
 * 其他应用无法写入该文件
 */
public final class DebugConfig {

    /**
     * Becomes true only when the file's key "b" has the exact value "1".
     */
    public static boolean debugMode = false;

    /**
     * Becomes true only when the file's key "a" has the exact value "1".
     */
    public static boolean testMode = false;

    /**
     * Built from a fixed version string rather than from the package info, so it never depends on
     * the config file.
     */
    public static final int versionCode;

    /**
     * Stays null when the file is absent, which makes the second block keep all defaults.
     */
    private static Properties properties;

    private static String configPath;

    /**
     * Starts as "", but becomes null if the file exists and lacks the PRELOAD_URL key, since
     * getProperty returns null for missing keys.
     */
    public static String preloadUrl;

    public static String onlineDistributeUrl;

    static {
        preloadUrl = ""; //预加载地址
        onlineDistributeUrl = ""; //在线版本分发页地址
        configPath = "";
        // 版本名转为整数版本号，如 1.3.4 -> 10304
        String[] sub = "1.3.4".split("\\.");
        // Minor and patch are padded to two digits but never truncated, so 2.10.0 gives
        // "2"+"10"+"00" = 21000, while a three-digit part such as 1.123.4 gives 112304.
        versionCode = Integer.valueOf(sub[0] + (sub[1].length() == 1 ? ("0" + sub[1]) : sub[1])
                + (sub[2].length() == 1 ? ("0" + sub[2]) : sub[2]));
        try {
            if (properties == null) {
                File configFile = getConfigFile();
                if (configFile != null) {
                    if (configFile.exists()) {
                        // Created before load, so if loading fails partway the keys read so far
                        // are still used below.
                        properties = new Properties();
                        FileInputStream fileInputStream = null;
                        try {
                            fileInputStream = new FileInputStream(configFile);
                            properties.load(fileInputStream);
                        } catch (Exception e) {
                            Logger.logException(e);
                        } finally {
                            if (fileInputStream != null) {
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    }
                }
            }
            try {
                if (properties != null) {
                    if ("1".equals(properties.getProperty("b"))) {
                        debugMode = true;
                    }
                    if ("1".equals(properties.getProperty("a"))) {
                        testMode = true;
                    }
                    preloadUrl = properties.getProperty("PRELOAD_URL");
                    onlineDistributeUrl = properties.getProperty("ONLINE_DISTRIBUTE_URL");
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns null when no Application exists yet: invoke yields null, getFilesDir then throws,
     * and the catch leaves file as null.
     */
    private static File getConfigFile() {
        File file = null;
        try {
            if (TextUtils.isEmpty(configPath)) {
                Context context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                configPath = context.getFilesDir().getAbsolutePath() + "/dbgs";
            }
            file = new File(configPath);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return file;
    }
}
