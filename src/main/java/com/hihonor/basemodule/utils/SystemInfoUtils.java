/*
 * Gathers static helpers for an update service: language tags, device and screen state, package
 * and process lookups, reading cached tip cards, time and date parsing, and copying streams.
 * Language work has two paths. The first maps the system locale through a lazily loaded properties
 * asset, from the most specific key down to the least. The second looks the locale up in device
 * language-list XML files, and chooseLanguage stores the locale and the chosen result on
 * UpdateState so getLanguageOrDefault can reuse them. The static uuid and mapLanguageProperties
 * are filled on first use and then kept for the life of the process. Many helpers get their
 * context from UpdateServiceHelper.getApplication().
 */
package com.hihonor.basemodule.utils;

import static java.util.Comparator.comparingInt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.fsm.FoldScreenManagerEx;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.grs.GrsUrlHelper;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.tips.CardsRespBean;
import com.hihonor.basemodule.tips.TipCardBeanResult;
import ouc.update.UpdateServiceHelper;
import ouc.update.UpdateState;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has only static members. Helpers that take no Context read the application context from
 * UpdateServiceHelper each time they are called.
 */
public class SystemInfoUtils {
    /**
     * Serves two limits: the most characters readLineFromBuffer keeps for one line, and the buffer
     * size copyStreamWithLimit reads per chunk.
     */
    private static final int MAX_LINE_LENGTH = 4096;

    private static final int INVALID_VALUE = -1;

    /**
     * It is a long, but isCurrentTimeInPeriod compares int hours against it, so it acts as a lower
     * bound of 0.
     */
    private static final long ZERO_LONG = 0;

    private static final String TYPE_CODE_TWO = "02";

    /**
     * Empty means not generated yet. getOrCreateUuid fills it on first call, and later calls
     * return the same value for the life of the process.
     */
    private static String uuid = "";

    private static final int NIGHT_START_HOUR = 1;

    private static final int NIGHT_END_HOUR = 6;

    private static final String CHINESE_LANGUAGE_TAG = "zh-cn";

    private static final String ENGLISH_LANGUAGE_TAG = "en";

    /**
     * Stays null until loadLanguageProperties runs. After that it holds the parsed asset, or an
     * empty Properties if the asset could not be read, and it is never reloaded.
     */
    private static Properties mapLanguageProperties;

    /**
     * Under the option-B config every mapped language collapses to one of two tags: anything
     * containing zh-cn becomes zh-cn, and everything else, including not_support_lang, becomes en.
     * Otherwise the mapped value is returned unchanged.
     */
    public static String getPropertiesLanguage() {
        String language = getMappedLanguage();
        LogUtil.logInfo("HnUpdateService", "getPropertiesLanguage:" + language);
        if (GrsUrlHelper.isOptionBConfig()) {
            if (language.contains(CHINESE_LANGUAGE_TAG)) {
                return CHINESE_LANGUAGE_TAG;
            }
            return ENGLISH_LANGUAGE_TAG;
        }
        return language;
    }

    /**
     * 读取一行的数据，若越界，返回标记失败的值
     *
     * @param reader 行字符buffer读取流
     * @return 读取到的数据
     */
    public static Optional<String> readLineFromBuffer(@NonNull BufferedReader reader) {
        // Stays true until at least one character is read, so it tells an empty stream at EOF
        // apart from an empty line. Input "\n" gives Optional.of(""), while an empty stream gives
        // Optional.empty().
        boolean isFailed = true;
        StringBuffer lineBuffer = new StringBuffer();
        try {
            // Reads one char at a time up to '\n' or EOF. The '\n' is consumed but not stored, and
            // a '\r' before it is kept in the result.
            while (true) {
                char firstChar;
                int firstCI = reader.read();
                if (firstCI == -1) {
                    break;
                }
                isFailed = false;
                firstChar = (char) firstCI;
                if (firstChar == '\n') {
                    break;
                }
                // A line holding more than 4096 characters fails as a whole and no partial text is
                // returned. The stream is left just after the 4097th character, so the next call
                // resumes in the middle of that line.
                if (lineBuffer.length() < MAX_LINE_LENGTH) {
                    lineBuffer.append(firstChar);
                } else {
                    LogUtil.logError("HnUpdateService",
                            "readLineFromBuffer length over maxStrLen: " + MAX_LINE_LENGTH);
                    return Optional.empty();
                }
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "readLineFromBuffer IOException: ", e);
            return Optional.empty();
        }
        String rstStr = lineBuffer.toString();
        if (isFailed) {
            return Optional.empty();
        }
        return Optional.of(rstStr);
    }

    /**
     * 获取magic配置的系统版本号，优先使用伪装版本号
     *
     * @return 系统版本号
     */
    public static String getMagicVersionNum() {
        // 优先返回伪装版本号
        String fakeMagicVersion = getFakeMagicVersion();
        // When the build-hide property is on, the ninth field of the hide settings takes priority
        // over the real property. Either source is cut down to the part before its first dot.
        if (!TextUtils.isEmpty(fakeMagicVersion)){
            LogUtil.logDebug("HnUpdateService", "getMagicVersionNum return fakeMagicVersion " + fakeMagicVersion);
            return getMajorMagicVersion(fakeMagicVersion);
        }
        // 真实版本号系统属性
        LogUtil.logDebug("HnUpdateService", "getMagicVersionNum return real version");
        return getMajorMagicVersion(
                SystemPropertiesEx.get("msc.config.magic.version"));
    }

    /**
     * 界面操作后视角转移，无障碍读屏之前开启
     *
     * @param view 目标视图
     */
    public static void sendAccessibilityFocusEvent(View view) {
        // Only the Chinese-mainland config sends the event. Other configs return without doing
        // anything.
        if (!ConfigUtils.isChineseMainland()) {
            return;
        }
        if (null != view) {
            // A hover-enter event makes the accessibility service move focus to this view, so the
            // screen reader announces it.
            view.sendAccessibilityEvent(
                    AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        }
    }

    /**
     * 返回map中值的语言地区键对应的值
     */
    private static String getLanguageCountryProperty() {
        // Uses a key such as zh-cn. It needs loadLanguageProperties to have run first, or
        // mapLanguageProperties is still null.
        String language = getLanguageCountryKey();
        return mapLanguageProperties.getProperty(language);
    }

    /**
     * Splits on commas and trims each part, so "1, 2,3" gives [1, 2, 3]. Trailing empty parts are
     * dropped by String.split, so "1,2," gives [1, 2], but an empty part in the middle such as
     * "1,,2" makes Integer.parseInt throw NumberFormatException. Empty or null input gives an
     * empty array. joinIntArray does the reverse.
     */
    public static int[] parseIntArray(String numberItemsString) {
        if (TextUtils.isEmpty(numberItemsString)) {
            return new int[0];
        }
        String[] numbers = numberItemsString.split(",");
        int[] ints = new int[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            ints[i] = Integer.parseInt(numbers[i].trim());
        }
        return ints;
    }

    /**
     * 返回map中值的语言键对应的值
     */
    private static String getLanguageProperty() {
        // Looks up the bare language code, after getSystemLanguageCode has replaced bo and ug with
        // a fixed tag.
        String language = getSystemLanguageCode();
        return mapLanguageProperties.getProperty(language);
    }

    /**
     * 返回map中值的语言脚本键对应的值
     */
    private static String getLanguageScriptProperty() {
        // With no script in the locale the key ends in a bare hyphen, such as en-, so it finds a
        // value only if the properties file has a key written that way.
        String language = getLanguageScriptKey();
        return mapLanguageProperties.getProperty(language);
    }

    /**
     * 返回map中值的语言脚本地区键对应的值
     */
    private static String getLanguageScriptCountryProperty() {
        // With no script the key contains a double hyphen, such as en--us, so for most locales
        // only locales that carry a script get a match here.
        String language = getLanguageScriptCountryKey();
        return mapLanguageProperties.getProperty(language);
    }

    /**
     * 从PackageManager中获取应用versionName
     *
     * @param pkgName 包名
     * @return 版本号
     */
    public static Optional<String> getAppVersionName(String pkgName) {
        String versionName = "";
        if (TextUtils.isEmpty(pkgName)) {
            return Optional.empty();
        }
        // Assumes the application context is already set. No null check is made here.
        Context context = UpdateServiceHelper.getApplication();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        // Flag 0 asks only for the basic package info. A missing package is logged and ends up as
        // Optional.empty().
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("HnUpdateService", pkgName + "does not found");
        }
        if (packageInfo != null) {
            versionName = String.valueOf(packageInfo.versionName);
            return Optional.of(versionName);
        }
        return Optional.empty();
    }

    /**
     * Gets process name by pid
     *
     * @param context the context
     * @param pid     process id
     * @return process name
     */
    private static String getProcessNameByPid(Context context, int pid) {
        // Fallback name returned when the context is null, the process list is null, or no entry
        // has the given pid.
        final String defPkg = "com.hihonor.ouc";
        if (context == null) {
            return defPkg;
        }
        // getRunningAppProcesses2 can pass on a null list straight from ActivityManager, which is
        // why the next check is needed.
        List<ActivityManager.RunningAppProcessInfo> runningApps = getRunningAppProcesses2(context);
        if (runningApps == null) {
            LogUtil.logDebug("HnUpdateService", "getProcessName, runningApps is null");
            return defPkg;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                LogUtil.logDebug("HnUpdateService", "getProcessName, pid is " + pid);
                return procInfo.processName;
            }
        }
        return defPkg;
    }

    /**
     * 返回map中值对应的设备语言标识,没有返回"not_support_lang";
     */
    private static String getMappedLanguage() {
        // Loads the properties first, because every lookup below reads mapLanguageProperties.
        loadLanguageProperties();
        // Tries four keys from most to least specific and returns the first found: zh-hans-cn,
        // then zh-hans, then zh-cn, then zh. A value treated as absent by
        // StrUtils.isNullOrNullString moves on to the next key.
        String languageScriptCountry = getLanguageScriptCountryProperty();
        if (!StrUtils.isNullOrNullString(languageScriptCountry)) {
            return languageScriptCountry;
        }
        String getLanguageScriptProperty = getLanguageScriptProperty();
        if (!StrUtils.isNullOrNullString(getLanguageScriptProperty)) {
            return getLanguageScriptProperty;
        }

        String getLanguageCountryProperty = getLanguageCountryProperty();
        if (!StrUtils.isNullOrNullString(getLanguageCountryProperty)) {
            return getLanguageCountryProperty;
        }
        String getLanguageProperty = getLanguageProperty();
        if (!StrUtils.isNullOrNullString(getLanguageProperty)) {
            return getLanguageProperty;
        }
        // Returned when none of the four keys maps to a value. getPropertiesLanguage turns it into
        // en under the option-B config.
        return "not_support_lang";
    }

    /**
     * Example: uuid abc and affix icon give abc_icon_RES.
     */
    public static String buildResourceName(String uuidName, String affixName) {
        return uuidName + "_" + affixName + "_RES";
    }

    /**
     * Returns an empty list when the context is null or the service is not an ActivityManager.
     * Otherwise it returns whatever the framework returns, which callers must still check for
     * null.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses2(
            Context context) {
        if (context == null) {
            return Collections.emptyList();
        }
        Object obj = context.getSystemService(Context.ACTIVITY_SERVICE);
        return obj instanceof ActivityManager
                ? ((ActivityManager) obj).getRunningAppProcesses()
                : Collections.emptyList();
    }

    /**
     * 截取os部分的系统版本号
     *
     * @param magicVersionNum 原版本号
     * @return 版本号
     */
    public static String getMajorMagicVersion(String magicVersionNum) {
        LogUtil.logInfo("HnUpdateService", "getSplitMagicOsVersion=" + magicVersionNum);
        if (TextUtils.isEmpty(magicVersionNum)) {
            return "";
        }
        // Keeps the text before the first dot: "9.0.1" gives "9", and a value with no dot is
        // returned whole. Null or empty input gives "".
        int dotIndex = magicVersionNum.indexOf(".");
        if (dotIndex == -1) {
            return magicVersionNum;
        } else {
            return magicVersionNum.substring(0, dotIndex);
        }
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss的String时间转化为long毫秒
     *
     * @param timeStr 时间字符串
     * @return 毫秒数，失败返回-1
     */
    public static long parseDateToMillis(String timeStr) {
        // Stays -1 unless parsing gives a date, so -1 is the single failure value.
        long dateTimeMillis = -1;
        // Parsed in the device's default time zone. SimpleDateFormat is lenient by default, so
        // out-of-range fields roll over, and text after a valid prefix is ignored.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            Date date = df.parse(timeStr);
            if (null != date) {
                dateTimeMillis = date.getTime();
                LogUtil.logDebug("Plugin_OUC", "getStringDateToMilliseconds: date = " + new Date(dateTimeMillis));
            } else {
                LogUtil.logWarn("Plugin_OUC", "getStringDateToMilliseconds: date is null.");
            }
        } catch (ParseException e) {
            LogUtil.logDebug("Plugin_OUC", "getStringDateToMilliseconds: Convert fail.");
        }
        return dateTimeMillis;
    }

    /**
     * 获取 yyyy-MM-dd HH:mm:ss的当前时间String
     */
    public static String getCurrentTimeString() {
        long milliseconds = System.currentTimeMillis();
        // Uses the same pattern as parseDateToMillis, so this string can be parsed back by it to
        // within one second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String result = "";
        try {
            result = sdf.format(new Date(milliseconds));
        } catch (IllegalArgumentException ignored) {
            LogUtil.logError("HnUpdateService", "getTimeString,milliseconds:"
                    + milliseconds + " e:" + ignored.getMessage());
        }
        return result;
    }

    /**
     * 获取缓存中json反序列化后的卡片请求头
     *
     * @param useBaseVersion 是否使用缓存的基础版本号
     * @return 请求头map
     */
    public static Map<String, String> getTipsRequestHeadMap(boolean useBaseVersion) {
        // The cache key depends on useBaseVersion (see getTipsCardsRequestHeadKey). A missing
        // entry is read as "", and the result of deserializing that is passed back as is.
        String jsonStr = CacheStore.getString(getTipsCardsRequestHeadKey(useBaseVersion), "");
        Map<String, String> headInfoS = (Map<String, String>) JsonUtils.fromJsonType(jsonStr, new TypeToken<Map<String, String>>() {
        }.getType());
        return headInfoS;
    }

    /**
     * 获取缓存中json反序列化后的卡片分组
     *
     * @param useBaseVersion 是否使用缓存的基础版本号
     * @return 语言到卡片分组的map
     */
    public static Map<String, CardsRespBean.GroupBean> getTipCardGroupMap(boolean useBaseVersion) {
        // Keys of the result are language tags, and getTipCardBeanResult looks them up with
        // getPropertiesLanguage. The map may be null or empty when nothing is cached.
        String json = CacheStore.getString(getTipsCardsInfoKey(useBaseVersion), "");
        Map<String, CardsRespBean.GroupBean> resultMap = (Map<String, CardsRespBean.GroupBean>) JsonUtils.fromJsonType(
                json, new TypeToken<Map<String, CardsRespBean.GroupBean>>() {
                }.getType());
        return resultMap;
    }

    public static String getTopAppPackageName() {
        String topAppName = "";
        // The top-activity Bundle holds an ActivityInfo under the key activityInfo. A missing
        // Bundle or entry leaves the result as "", never null.
        Bundle activityInfo = ActivityManagerEx.getTopActivity();
        if (activityInfo != null) {
            ActivityInfo targetActivity = activityInfo.getParcelable("activityInfo", ActivityInfo.class);
            if (targetActivity != null) {
                topAppName = targetActivity.packageName;
            }
        }
        LogUtil.logInfo("HnUpdateService", "getTopApp; topAppName is " + topAppName);
        return topAppName;
    }

    /**
     * 获取或生成uuid
     *
     * @return uuid
     */
    public static String getOrCreateUuid() {
        // Generated lazily and kept only in the static field. It is not persisted, so each new
        // process gets a different value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * 从properties中读取内容
     */
    private static void loadLanguageProperties() {
        // Loads the asset only once. Every later call returns at once, even if the first load
        // produced an empty Properties.
        if (mapLanguageProperties != null) {
            return;
        }
        Properties properties = new Properties();
        Context context = UpdateServiceHelper.getApplication();
        // If the context or its assets are missing, an empty Properties is stored instead. A
        // failed read also keeps an empty Properties. Either way later lookups return null rather
        // than throwing.
        if (context != null && context.getAssets() != null) {
            // try-with-resources closes the asset stream whether or not load succeeds.
            try (InputStream mapLanguageInputStream = context.getAssets().open(
                    "mapLan.properties")) {
                properties.load(mapLanguageInputStream);
            } catch (IOException e) {
                LogUtil.logError("HnUpdateService", "get mapLan error");
            }
            mapLanguageProperties = properties;
        } else {
            mapLanguageProperties = properties;
            return;
        }
    }

    /**
     * Example: [1, 2, 3] gives "1,2,3", with no comma after the last item. Null or empty gives "".
     * parseIntArray reads this format back.
     */
    public static String joinIntArray(int[]numberItems) {
        if (numberItems == null || numberItems.length == 0) {
            return "";
        }
        StringBuilder numberItemsStr = new StringBuilder();
        for (int i = 0; i < numberItems.length; i++) {
            numberItemsStr.append(numberItems[i]);
            if (i != numberItems.length - 1) {
                numberItemsStr.append(",");
            }
        }
        return numberItemsStr.toString();
    }

    /**
     * 检查编号是否为 “02”
     */
    public static boolean isTypeTwoCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // The match is exact: "2" or " 02" does not count.
        return TYPE_CODE_TWO.equals(code) ? true : false;
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Also false for an activity that is still finishing, which keeps callers from touching UI
        // that is being torn down.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 查看应用是否安装
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return 是否已安装
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            LogUtil.logError("HnUpdateService", "isAppExist is null");
            return false;
        }

        // 查询指定包名的应用
        try {
            // Presence is judged only by whether getPackageInfo throws NameNotFoundException, and
            // the returned info is ignored.
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("HnUpdateService", "package name is not exist.");
            return false;
        }
    }

    /**
     * isNonEmptyArray
     *
     * @param array array
     */
    public static <T> boolean isNonEmptyArray(T[] array) {
        return array != null && array.length > 0;
    }

    /**
     * 判断屏幕是否处于可见的亮屏状态
     *
     * @return 是/否
     */
    public static boolean isScreenOn() {
        Context context = UpdateServiceHelper.getApplication();
        // isInteractive reports whether the device is ready to interact with the user. This is not
        // simply the opposite of isScreenOff, and both return false when their system service is
        // unavailable.
        Object obj = context.getSystemService(Context.POWER_SERVICE);
        if (obj instanceof PowerManager) {
            boolean isOn = ((PowerManager) obj).isInteractive();
            LogUtil.logInfo("PARA_OUC", "isScreenOn:" + isOn);
            return isOn;
        }
        return false;
    }

    /**
     * Whether the screen is in unfolding state.
     *
     * @return true if the screen is in unfolding state.
     */
    public static boolean isExpandState() {
        // reflect class and method
        try {
            // Loaded by reflection, so a device without this class ends in the catch blocks and
            // the method returns false.
            Class fsmSdkClass =
                    Class.forName("com.hihonor.android.fsm.HwFoldScreenManagerEx");
            // Reads a static field, so the argument to get is ignored. If the value is not an
            // Integer, 1 is used as the full-mode value.
            Field field = fsmSdkClass.getDeclaredField("DISPLAY_MODE_FULL");
            Object obj = field.get(fsmSdkClass);
            int displayModeFull = obj instanceof Integer ? (Integer) obj : 1;
            int displayMode = -1;
            Method fsmMethod = fsmSdkClass.getMethod("getDisplayMode");
            // Invoked as a static method, with a null receiver. A non-Integer result becomes 0,
            // and the method returns true only when it equals the full-mode value.
            Object res = fsmMethod.invoke(null);
            displayMode = res instanceof Integer ? (Integer) res : 0;
            LogUtil.logDebug("HnUpdateService", "displayMode == " + displayMode + " displayModeFull == "
                    + displayModeFull);
            return displayMode == displayModeFull;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | NoSuchFieldException
                | InvocationTargetException e) {
            LogUtil.logError("HnUpdateService", " isExpandState method invoke failed" + e.getMessage());
        } catch (Exception e) {
            LogUtil.logError("HnUpdateService", " isExpandState method invoke Exception");
        }
        return false;
    }

    /**
     * 是否为外屏状态
     */
    public static boolean isCoverDisplayMode() {
        // Calls the fold-screen SDK directly, without reflection or a catch, and returns true only
        // when the display mode equals 2.
        return HwFoldScreenManagerEx.getDisplayMode() == 2;
    }

    /**
     * toTypedList
     *
     * @param object object
     * @param clazz  clazz
     * @return List
     */
    public static <T> List<T> toTypedList(Object object, Class<T> clazz) {
        // Keeps only the elements that are instances of clazz. Null elements are dropped too,
        // since isInstance(null) is false. A non-List argument, including null, gives an empty
        // list.
        if (object instanceof List) {
            return ((List<?>) object)
                .stream()
                .filter(clazz::isInstance)
                .map(clazz::cast)
                .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Whether is Sdk for checking if a phone is foldable.
     *
     * @return true if the phone is foldable.
     */
    public static boolean isFoldablePhone() {
        boolean isFoldable = false;
        try {
            Class foldScreenSdkClass =
                Class.forName("com.hihonor.android.fsm.HwFoldScreenManagerEx");
            Method foldScreenMethod = foldScreenSdkClass.getMethod("isFoldable");
            // Any failure to load or call the method, or a result that is not a Boolean, leaves
            // isFoldable false.
            Object res = foldScreenMethod.invoke(null);
            isFoldable = res instanceof Boolean ? (Boolean) res : false;
        } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException
            | InvocationTargetException e) {
            LogUtil.logError("HnUpdateService", " isFoldablePhone method invoke failed" + e.getMessage());
        } catch (Exception e) {
            LogUtil.logError("HnUpdateService", " isFoldablePhone method invoke Exception");
        }
        LogUtil.logDebug("HnUpdateService", "isFoldablePhone " + isFoldable);
        return isFoldable;
    }

    public static String chooseLanguage() {
        // The full system tag, with a script if it has one, is stored as the UpdateState path.
        // getLanguageOrDefault compares the path against the current tag later to decide whether
        // to call this again.
        String currentLang = getLanguageRegionTag();
        UpdateState updateState = UpdateServiceHelper.getUpdateState();
        updateState.setPath(currentLang);
        // The XML lookup gets three candidates from most to least specific. For a zh-Hans-CN
        // locale that is zh-hans-cn, then zh-hans-, then zh-. The last two are prefixes ending in
        // a hyphen, so they match only names written that way in the XML.
        String xmlLanguage = getLanguageFromXml(currentLang,
                getLanguageScriptDivider(true), getLanguageScriptDivider(false));
        String defaultLanguage = xmlLanguage;
        if (TextUtils.isEmpty(defaultLanguage)) {
            // Falls back to language-country without a script, such as zh-cn, when no XML file
            // yields a default language.
            defaultLanguage = getSystemLanguageRegion();
        }
        LogUtil.logInfo("HnUpdateService",
                "chooseLanguage current system xmlLanguageValue="
                        + xmlLanguage + "; return " + defaultLanguage);
        // The chosen language is cached as the UpdateState url, which getLanguageOrDefault returns
        // while the path still matches.
        updateState.setUrl(defaultLanguage);
        return defaultLanguage;
    }

    /**
     * Whether the current time belongs to night time period, from 1 a.m. to 6 a.m.
     *
     * @return true if the current time belongs to night time period, from 1 a.m. to 6 a.m.
     */
    public static boolean isNightTimePeriod() {
        // The bounds are exclusive: 01:00 exactly and 06:00 exactly both count as outside the
        // period.
        return isCurrentTimeInPeriod(NIGHT_START_HOUR, 0, NIGHT_END_HOUR, 0);
    }

    /**
     * Close cursor
     *
     * @param cursor the cursor
     * @param tag    log tag
     */
    public static void closeCursor(Cursor cursor, String tag) {
        // Swallows SQLException so callers can call this from finally blocks. Failures are logged
        // under the tag the caller passed in.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLException e) {
                LogUtil.logError(tag, "closeCursor error");
            }
        }
    }

    /**
     * 设备出厂语言地区是否为中文简体中国
     *
     * @return 是/否
     */
    public static boolean isChinaMainlandLocale() {
        String language = SystemPropertiesEx.get("ro.product.locale.language");
        String country = SystemPropertiesEx.get("ro.product.locale.region");
        // Reads the factory locale properties rather than the current Locale, comparing without
        // regard to case. Both must match, so zh with region TW gives false.
        if ("zh".equalsIgnoreCase(language) && "CN".equalsIgnoreCase(country)) {
            return true;
        }
        return false;
    }

    /**
     * Safely close stream
     *
     * @param closeable the stream
     * @param tag       log tag, invoking where closing.
     */
    public static void closeStream(Closeable closeable, String tag) {
        // Any IOException on close is logged under a fixed tag, with the caller's tag added to the
        // message, and is not rethrown.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.logError("HnUpdateService", tag + ",closeStream IOException:", e);
            }
        }
    }

    /**
     * Whether the specified job with the JobId is scheduled.
     *
     * @param context The Context.
     * @param jobId   the job id.
     * @return Whether the specified job with the JobId is scheduled.
     */
    public static boolean hasPendingJob(Context context, int jobId) {
        // Passes -1 as the network type, which hasPendingJobWithNetwork takes to mean any network.
        return hasPendingJobWithNetwork(context, jobId, INVALID_VALUE);
    }

    /**
     * 复制数据流，limit为0时不限制大小，超出limit时返回false
     */
    public static boolean copyStreamWithLimit(InputStream in, OutputStream out, final long limit) {
        // A limit of 0 means no limit. Null streams give false without reading anything.
        if (in == null || out == null) {
            return false;
        }
        byte[] buffer = new byte[MAX_LINE_LENGTH];
        long countRead = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The total is checked before each chunk is written, so the chunk that crosses the
                // limit is not written, but earlier chunks already are. Example: with limit 5000
                // and full 4096-byte reads, the first chunk is written, the second brings the
                // total to 8192, and false is returned with 4096 bytes in out.
                countRead += read;
                if (limit != 0 && countRead > limit) {
                    LogUtil.logDebug("HnUpdateService", countRead + " oversize " + limit);
                    return false;
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "copyData IOException");
            return false;
        }
        return true;
    }

    /**
     * Whether the specified job with the JobId and the specified networkType is scheduled.
     *
     * @param context The Context.
     * @param jobId   the job id.
     * @param netType the network type.
     * @return Whether the specified job with the JobId and the specified netType is scheduled.
     */
    public static boolean hasPendingJobWithNetwork(Context context, int jobId, int netType) {
        // Returns true for the first pending job whose id matches and whose network type equals
        // netType. A negative netType skips the network check.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : jobs) {
                if (jobInfo == null) {
                    continue;
                }
                if (jobInfo.getId() == jobId && (netType < 0 || jobInfo.getNetworkType() == netType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * currentTimeInPeriod
     *
     * @param startHour   startHour
     * @param startMinute startMinute
     * @param endHour     endHour
     * @param endMinute   endMinute
     */
    public static boolean isCurrentTimeInPeriod(
            int startHour, int startMinute, int endHour, int endMinute) {
        // Both hours must be in 0..24. Minutes are not range-checked here and go straight to
        // LocalTime.of.
        if (startHour >= ZERO_LONG && endHour >= ZERO_LONG && startHour <= 24 && endHour <= 24) {
            // The period may not cross midnight, and the start must be strictly before the end.
            // For example 22:00 to 02:00 is rejected with false.
            if (startHour > endHour || (startHour == endHour && startMinute >= endMinute)) {
                LogUtil.logWarn(
                        "HnUpdateService",
                        "currentTimeExistTimePeriod: The start time cannot be greater than the end time");
                return false;
            }
            LocalTime startTime = LocalTime.of(startHour, startMinute);
            LocalTime endTime = LocalTime.of(endHour, endMinute);
            LocalTime currentTime = LocalTime.now();
            // Uses strict isAfter and isBefore, so the exact start and end minutes are outside the
            // period. The comparison uses the device's local clock.
            boolean isPeriod = currentTime.isAfter(startTime) && currentTime.isBefore(endTime);

            if (isPeriod) {
                LogUtil.logInfo("HnUpdateService", "currentTimeExistTimePeriod: return true");
            }
            return isPeriod;
        }
        LogUtil.logWarn("HnUpdateService",
                "currentTimeExistTimePeriod: Please use the exact time");
        return false;
    }

    public static boolean isListNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }

    /**
     * 从PackageManager中获取应用versionCode
     *
     * @param pkgName 包名
     * @return 版本号
     */
    public static int getAppVersionCode(@NonNull String pkgName) {
        // Assumes the application context is set. Returns 0 both when the package manager is
        // missing and when the package is not installed.
        Context context = UpdateServiceHelper.getApplication();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return 0;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("HnUpdateService", pkgName + "does not found " + e.getMessage());
        }
        if (packageInfo != null) {
            // Reads the int versionCode field only.
            return packageInfo.versionCode;
        }
        return 0;
    }

    public static boolean isMapNotEmpty(Map map) {
        return map != null && !map.isEmpty();
    }

    /**
     * getAppSplitNames
     *
     * @param pkg pkg
     */
    public static List<String> getAppSplitNames(String pkg) {
        // Assumes the application context is set. The returned list is a fixed-size view over the
        // splitNames array.
        PackageManager packageManager = UpdateServiceHelper.getApplication().getPackageManager();
        try {
            ApplicationInfo pInfo = packageManager.getApplicationInfo(pkg, 0);
            // An app with no split APKs has null splitNames and gives an empty list.
            if (pInfo != null && pInfo.splitNames != null) {
                return Arrays.asList(pInfo.splitNames);
            } else {
                LogUtil.logWarn("HnUpdateService", "getAppSplitNames info null or split empty");
                return Collections.emptyList();
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("HnUpdateService", "getAppSplitNames Exception" + e.getMessage());
        }
        return Collections.emptyList();
    }

    public static boolean isCodeTen(String code) {
        return "10".equals(code);
    }

    public static TipCardBeanResult getTipCardBeanResult(boolean useBaseVersion) {
        TipCardBeanResult tipCardBeanResult = new TipCardBeanResult();
        // Reads the cached language-to-group map. If it is null or empty, the result is returned
        // with the default values from the TipCardBeanResult constructor.
        Map<String, CardsRespBean.GroupBean> cardsInfo = getTipCardGroupMap(useBaseVersion);
        LogUtil.logInfo("HnUpdateService", "getCardBeanListAndMatchResult cardsInfo: " + JsonUtils.toJson(cardsInfo));
        if (cardsInfo != null && !cardsInfo.isEmpty()) {
            String langTag = getPropertiesLanguage();
            // Looks up the group for the current properties language. If none exists, it takes the
            // first group in the map's iteration order and isMatch stays false, so callers can
            // tell an exact match from a fallback.
            CardsRespBean.GroupBean groupBean = cardsInfo.get(langTag);
            boolean isMatch = false;
            if (groupBean == null) {
                Optional<CardsRespBean.GroupBean> optionalGroupBean = cardsInfo.values().stream().findFirst();
                if (optionalGroupBean.isPresent()) {
                    groupBean = optionalGroupBean.get();
                }
            } else {
                isMatch = true;
            }
            List<CardsRespBean.CardBean> cards = new ArrayList<>();
            if (groupBean != null) {
                cards = groupBean.getCards();
            }
            if (cards != null) {
                // showAll is based on the raw list size, before null cards are filtered out. For
                // example, six cards with one null still give true.
                tipCardBeanResult.setShowAll(cards.size() >= 5);
            }
            // The filtered list is the non-null cards sorted by ascending weight and cut to five.
            // A null card list gives an empty list.
            List<CardsRespBean.CardBean> filterCardsList = Optional.ofNullable(cards)
                    .map(cardBeanList -> sortAndLimitCards(cardBeanList))
                    .orElse(Collections.emptyList());
            tipCardBeanResult.setIsMatch(isMatch);
            tipCardBeanResult.setFilterList(filterCardsList);
        }
        return tipCardBeanResult;
    }

    /**
     * 判断是否为非竖向内折的折叠设备
     */
    public static boolean isFoldableNonVerticalDevice() {
        // Foldable by reflection check, and not of fold-screen type 2 as reported by
        // isVerticalInwardFoldDevice.
        return isFoldablePhone() && !isVerticalInwardFoldDevice();
    }

    /**
     * 获取系统语言字段
     */
    private static String getSystemLanguageCode() {
        String returnStr = Locale.getDefault().getLanguage();
        // Language codes starting with bo or ug are not looked up directly. They are replaced with
        // zh-cn under option B and with en otherwise.
        if (returnStr.startsWith("bo") || returnStr.startsWith("ug")) {
            returnStr = GrsUrlHelper.isOptionBConfig() ? CHINESE_LANGUAGE_TAG : ENGLISH_LANGUAGE_TAG;
        }
        return returnStr;
    }

    public static boolean isNotificationActive(Context context, int notificationId) {
        // Matches on notification id only; the notification tag is not compared. Assumes the
        // NotificationManager is available, as no null check is made.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification notification : activeNotifications) {
            if (notification.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the name of the current process
     *
     * @return The name of the current process
     */
    public static String getCurrentProcessName() {
        // Tries three sources in order, Application.getProcessName, then Process.myProcessName,
        // then a scan of running processes by pid. Each falls through only when the one before
        // gives empty text.
        String processName = Application.getProcessName();
        if (!TextUtils.isEmpty(processName)) {
            LogUtil.logDebug("HnUpdateService", "Application process name is " + processName);
            return processName;
        }
        processName = Process.myProcessName();
        if (!TextUtils.isEmpty(processName)) {
            LogUtil.logDebug("HnUpdateService", "Process name is " + processName);
            return processName;
        }
        LogUtil.logInfo("HnUpdateService", "get process name with getRunningAppProcesses");
        int pid = Process.myPid();
        Context context = UpdateServiceHelper.getApplication();
        // The last step returns the fixed default package name if the scan fails.
        return getProcessNameByPid(context, pid);
    }

    /**
     * top-app是否为自身
     */
    public static boolean isTopAppSelf(@NonNull Context context) {
        // getTopAppPackageName never returns null, so equals is safe here. Gives false when the
        // top activity cannot be read.
        String topAppPackageName = SystemInfoUtils.getTopAppPackageName();
        String packageName = context.getApplicationInfo().packageName;
        return topAppPackageName.equals(packageName);
    }

    /**
     * 检查本地已存储的本地语言，是否与当前系统语言匹配
     * 1、若已存储的语言与当前系统语言一致，则直接返回已存储的语言。
     * 2、否则，先获取系统语言，若xml内找不到对应语言，则再返回当前系统语言
     * 效果：优先返回匹配当前系统语言的xml语言。
     *
     * @return String
     */
    public static String getLanguageOrDefault() {
        UpdateState updateState = UpdateServiceHelper.getUpdateState();
        // The UpdateState url holds the language chosen last time, and the path holds the system
        // tag that was current then. Both are written by chooseLanguage.
        String currentLanguage = updateState.getUrl();
        String cacheLanguage = updateState.getPath();
        String systemLanguageRegion = getLanguageRegionTag();
        // Example: with path zh-hans-cn and the system now on en-us, the tags differ, so
        // chooseLanguage runs again and updates both fields. If they match, the stored url is
        // returned without reading any XML.
        if (TextUtils.isEmpty(cacheLanguage) || !cacheLanguage.equalsIgnoreCase(systemLanguageRegion)) {
            currentLanguage = chooseLanguage();
        }
        return currentLanguage;
    }

    /**
     * 检测屏幕是否熄屏状态
     *
     * @return 是/否
     */
    public static boolean isScreenOff() {
        Context context = UpdateServiceHelper.getApplication();
        // Assumes the application context is set. A missing WindowManager or display gives false,
        // not true.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            LogUtil.logInfo("PARA_OUC", "isScreenOff wm:null");
            return false;
        }

        Display display = manager.getDefaultDisplay();
        if (display == null) {
            LogUtil.logInfo("PARA_OUC", "isScreenOff display:null");
            return false;
        }

        // 获取 display 的状态
        int displayState = display.getState();
        // 判断 display 状态是否为熄屏或休眠
        LogUtil.logInfo("PARA_OUC", "isScreenOff, state:" + displayState);
        // Counts STATE_OFF and both doze states as screen-off, so ambient always-on display counts
        // as off.
        return displayState == Display.STATE_OFF
                || displayState == Display.STATE_DOZE_SUSPEND
                || displayState == Display.STATE_DOZE;
    }

    /**
     * 解析语言列表xml，按三级语言匹配返回对应的默认语言
     */
    @Nullable
    private static String parseDisplayLanguage(InputStream defaultLanguageXml, String language,
        String secondLanguage, String thirdLanguage) {
        // Scans every language element. A default attribute read after a first-candidate name
        // returns at once. A default after a second-candidate name is kept as matchedLanguage, and
        // one after a third-candidate name as matchedFirstLanguage. At the end a second match is
        // preferred over a third match.
        LogUtil.logDebug("HnUpdateService", "getDisplayLanguage begin firstLang is " + language
              + "; secondLang is " + secondLanguage + "; thirdLang is " + thirdLanguage);
        boolean isFirstMatched = false;
        boolean isSecondMatched = false;
        boolean isThirdMatched = false;
        String defaultLanguageName = null;
        String matchedLanguage = null;
        String matchedFirstLanguage = null;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            if (pullParser == null) {
                LogUtil.logError("HnUpdateService", "pullParser is null");
                return null;
            }
            // A null encoding lets the parser detect the encoding from the XML declaration or the
            // stream.
            pullParser.setInput(defaultLanguageXml, null);
            int e = pullParser.getEventType();
            while (e != XmlPullParser.END_DOCUMENT) {
                String name = pullParser.getName();
                if (e == XmlPullParser.START_TAG && "language".equalsIgnoreCase(name)) {
                    int count = pullParser.getAttributeCount();
                    for (int i = 0; i < count; ++i) {
                        // Within a language element, name must come before default for the match
                        // flags to be set when default is read. Attributes are read in document
                        // order.
                        if ("name".equals(pullParser.getAttributeName(i))) {
                            String languageValue = pullParser.getAttributeValue(i);
                            // Names are compared without regard to case against each candidate in
                            // turn. A name equal to several candidates counts only for the first
                            // of them.
                            if (language.equalsIgnoreCase(languageValue)) {
                                isFirstMatched = true;
                            } else if (secondLanguage.equalsIgnoreCase(languageValue)) {
                                isSecondMatched = true;
                            } else if (thirdLanguage.equalsIgnoreCase(languageValue)) {
                                isThirdMatched = true;
                            } else {
                                // 名称不匹配时跳过该标签的其余属性
                                break;
                            }
                            LogUtil.logDebug("HnUpdateService", "getDisplayLanguage language name = " +
                                    languageValue);
                        } else if ("default".equals(pullParser.getAttributeName(i))) {
                            String defaultLanguage = pullParser.getAttributeValue(i);
                            // Lowercased with the English locale so that the result matches the
                            // lowercase tags built elsewhere in this class.
                            defaultLanguage = defaultLanguage.toLowerCase(Locale.ENGLISH);
                            if (isFirstMatched) {
                                LogUtil.logInfo("HnUpdateService", "getDisplayLanguage firstMatched, return "
                                    + "defaultLanguageName = " + defaultLanguage);
                                // An exact first-candidate match ends the parse at once, so later
                                // elements cannot override it.
                                return defaultLanguage;
                            }
                            if (isSecondMatched) {
                                // When several elements match the second candidate, the last one
                                // read wins. The flag is reset so a later non-matching element
                                // does not pick up its default.
                                matchedLanguage = defaultLanguage;
                                LogUtil.logInfo("HnUpdateService", "getDisplayLanguage secondMatched language = "
                                    + defaultLanguage);
                                isSecondMatched = false;
                            } else if (isThirdMatched) {
                                // Stored separately from second matches. It is returned only if no
                                // second match was ever found.
                                matchedFirstLanguage = defaultLanguage;
                                LogUtil.logInfo("HnUpdateService", "getDisplayLanguage thirdMatched language = "
                                    + defaultLanguage);
                                isThirdMatched = false;
                            } else {
                                LogUtil.logDebug("HnUpdateService", "getDisplayLanguage defaultLang = " +
                                    defaultLanguage);
                            }
                        } else {
                            LogUtil.logDebug("HnUpdateService", "getDisplayLanguage getAttributeName(i) = " +
                                    pullParser.getAttributeName(i));
                        }
                    }
                }
                e = pullParser.next();
            }
        } catch (XmlPullParserException ex) {
            // A parse error ends the scan, but any matches already found are still returned below.
            LogUtil.logError("HnUpdateService", "getDisplayLanguage XmlPullParserException");
        } catch (IOException ex) {
            LogUtil.logError("HnUpdateService", "getDisplayLanguage IOException");
        }

        // Returns null when only first-candidate names matched without a default, or when nothing
        // matched at all.
        if (!TextUtils.isEmpty(matchedLanguage)) {
            defaultLanguageName = matchedLanguage;
        } else if (!TextUtils.isEmpty(matchedFirstLanguage)) {
            defaultLanguageName = matchedFirstLanguage;
        } else {
            LogUtil.logDebug("HnUpdateService", "getDisplayLanguage");
        }
        LogUtil.logInfo("HnUpdateService", "getDisplayLanguage defaultLanguageName is " +
            defaultLanguageName);
        return defaultLanguageName;
    }

    public static boolean isSupportLandDevice2() {
        // Tablets always allow landscape. Foldables allow it only if they pass
        // isFoldableNonVerticalDevice and the reflection check reports full display mode.
        if (SystemInfoUtils.isPadDevice()) {
            LogUtil.logDebug("HnUpdateService", "isSupportLandDevice() is true");
            return true;
        } else if (SystemInfoUtils.isFoldableNonVerticalDevice() &&
                SystemInfoUtils.isExpandState()) {
            LogUtil.logDebug("HnUpdateService", "foldablePhone is in expanse state," +
                    "isSupportLandDevice is true");
            return true;
        }else {
            LogUtil.logDebug("HnUpdateService", "isSupportLandDevice() is false");
            return false;
        }
    }


    private static String getFakeMagicVersion() {
        String fakeMagicVersion = "";
        // The fake version is used only when the build-hide property is true. Otherwise "" is
        // returned and getMagicVersionNum uses the real property.
        boolean isBuildHideOpen = SystemPropertiesEx.getBoolean("ro.build.hide", false);
        if (isBuildHideOpen) {
            String oriMagicConfig = SystemPropertiesEx.get("ro.build.hide.settings"
                    , "4;1.2 GHz;1.0GB;405 MB;4.00 GB;540 x 960;4.3;3.10.30;2.0");
            // The settings are nine semicolon-separated fields. A value with any other count is
            // replaced by the built-in default string, so an index of 8 always exists below.
            String[] oriMagicConfigItems = oriMagicConfig.split(";");
            if (9 != oriMagicConfigItems.length) {
                LogUtil.logDebug("HnUpdateService", "getFakeMagicVersion length is incorrect");
                oriMagicConfig = "4;1.2 GHz;1.0GB;405 MB;4.00 GB;540 x 960;4.3;3.10.30;2.0";
                oriMagicConfigItems = oriMagicConfig.split(";");
            }
            if (8 < oriMagicConfigItems.length) {
                // Takes the ninth field. With the default string that is "2.0", which
                // getMajorMagicVersion then cuts to "2".
                fakeMagicVersion = oriMagicConfigItems[8];
            }
            LogUtil.logInfo("HnUpdateService", "getFakeMagicVersion fakeVersion is "
                    + fakeMagicVersion);
        } else {
            LogUtil.logDebug("HnUpdateService", "getFakeMagicVersion fakeVersion not needed return null");
        }
        return fakeMagicVersion;
    }

    /**
     * isPad
     *
     */
    public static boolean isPadDevice() {
        // Only the exact characteristic value tablet counts. A missing property reads as "".
        String type = SystemPropertiesEx.get("ro.build.characteristics", "");
        if ("tablet".equals(type)) {
            LogUtil.logDebug("HnUpdateService", "isPad() = true");
            return true;
        } else {
            LogUtil.logDebug("HnUpdateService", "isPad() = false");
            return false;
        }
    }

    /**
     * 取所有分组中按权重排序的前5张卡片
     */
    @NonNull
    public static List<CardsRespBean.CardBean> getTopCardBeans(@NonNull CardsRespBean cardsRespBean) {
        // Flattens the cards of all groups into one list, drops null cards, sorts by ascending
        // weight and keeps the first five. Cards with equal weight keep their group order, because
        // the stream sort is stable.
        List<CardsRespBean.CardBean> cardBeanList = Optional.ofNullable(cardsRespBean)
                .map(cardsRespBean1 -> cardsRespBean1.getGroups())
                .orElse(Collections.emptyList())
                .stream()
                .flatMap(groupBean -> streamCards(groupBean))
                .filter(Objects::nonNull)
                .sorted(comparingInt(CardsRespBean.CardBean::getWeight))
                .limit(5L)
                .collect(Collectors.toList());

        return cardBeanList;
    }

    public static boolean isTipsOpen(boolean useBaseVersion) {
        // useBaseVersion picks the cached BASE_VERSION over the current one from ConfigUtils. The
        // same choice is made for the icon directory and the tip-card cache keys, so callers must
        // pass the same flag to all of them.
        String baseVersion = useBaseVersion ? CacheStore.getString("BASE_VERSION", "") : ConfigUtils.getBaseVersion();
        // Example: base version 9.0 reads the key 9.0_IS_TIPS_OPEN. A missing entry means closed.
        return CacheStore.getBoolean(baseVersion + "_IS_TIPS_OPEN", false);
    }

    /**
     * Get icon file
     *
     * @param context  the context
     * @param fileName file name without suffix
     * @return file object
     */
    @NonNull
    public static File getIconFile(@NonNull Context context, @NonNull String fileName, boolean useBaseVersion) {
        // Returns new File("") rather than null, both for an empty name and for a missing file.
        // Callers should check exists() instead of testing for null.
        if (TextUtils.isEmpty(fileName)) {
            LogUtil.logError("HnUpdateService", "getIconFile is null");
            return new File("");
        }
        // The path is relative to the app files directory: icons/<base version>/<name>.png.
        String iconFileName = SystemInfoUtils.getIconDirectory(useBaseVersion) + "/" + fileName + ".png";
        File iconFile = new File(context.getFilesDir(), iconFileName);
        if (!iconFile.exists()) {
            LogUtil.logError("HnUpdateService", "Icon file does not exist: " + iconFileName + ", returning an empty File object.");
            return new File("");
        }
        return iconFile;
    }

    /**
     * 竖向内折设备且处于外屏状态
     */
    public static boolean isVerticalFoldDisplayMode() {
        // Needs fold-screen type 2 and display mode 2 together.
        return isVerticalInwardFoldDevice() && isCoverDisplayMode();
    }

    /**
     * 获取系统的语言地区标签(不含脚本)
     *
     * @return String
     */
    public static String getSystemLanguageRegion() {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        LogUtil.logDebug("HnUpdateService", "getLanguage language = " + language + ",country =" + country);
        // Drops the script: a zh-Hans-CN locale gives zh-cn. Same format as formatLocaleTag
        // applied to the default locale.
        return (language + "-" + country).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 是否为竖向内折的折叠屏设备
     */
    public static boolean isVerticalInwardFoldDevice() {
        try {
            // Called directly, so devices without the fold-screen class or method raise the
            // linkage errors caught below and get false.
            int foldScreenType = FoldScreenManagerEx.getFoldScreenType();
            LogUtil.logDebug("HnUpdateService", "isVerticalInwardFoldDevice foldScreenType: " + foldScreenType);
            return foldScreenType == 2;
        } catch (NoClassDefFoundError e) {
            LogUtil.logError("HnUpdateService", "isVerticalInwardFoldDevice NoClassDefFoundError");
        } catch (NoSuchMethodError e) {
            LogUtil.logError("HnUpdateService", "isVerticalInwardFoldDevice NoSuchMethodError");
        }
        return false;
    }

    /**
     * 格式化<Locale>为<languageCode>-<countryCode>格式
     *
     * @param locale locale
     * @return 格式化的hnoucLanguage
     */
    public static String formatLocaleTag(Locale locale) {
        if (locale == null) {
            return "";
        }
        // Example: Locale("PT", "br") gives pt-br. A locale with no country gives a trailing
        // hyphen, such as en-.
        return (locale.getLanguage().toLowerCase(Locale.ENGLISH)
                + "-"
                + locale.getCountry().toLowerCase(Locale.ENGLISH))
                .toLowerCase(Locale.ENGLISH);
    }

    /**
     * 过滤空卡片并按权重排序取前5张
     */
    private static List<CardsRespBean.CardBean> sortAndLimitCards(List<CardsRespBean.CardBean> cardBeanList) {
        // Same rule as getTopCardBeans, but for one group's list: nulls dropped, ascending weight,
        // at most five.
        return cardBeanList.stream()
                .filter(card -> card != null)
                .sorted(comparingInt(CardsRespBean.CardBean::getWeight))
                .limit(5L)
                .collect(Collectors.toList());
    }

    /**
     * getLanguageFromXml
     *
     * @param firstLang 第一语言
     * @return getLanguageFromXml
     */
    @Nullable
    public static String getLanguageFromXml(String firstLang, String secondLang, String thirdLang) {
        LogUtil.logInfo("HnUpdateService", "getLanguageFromXml language is " + firstLang
                + "; secondLang is " + secondLang
                + "; thirdLang is " + thirdLang);
        String defaultLanguageName = null;
        try {
            // The config-policy class is loaded by reflection. On devices without it, one of the
            // caught exceptions gives a null result.
            Class<?> cfgFilePolicyClazz = Class.forName("com.hihonor.android.cust.HwCfgFilePolicy");
            Method method = cfgFilePolicyClazz.getMethod(
                    "getCfgFileList", String.class, int.class);
            // getCfgFileList is called with the relative path and type 0 on a fresh instance. It
            // is expected to return a List of matching config files.
            Object object = method.invoke(
                    cfgFilePolicyClazz.newInstance(), "xml/tallavex_languagelist.xml", 0);
            @SuppressWarnings("unchecked")
            List<File> files = (List<File>) object;
            if (files != null) {
                // Each file is parsed and overwrites the previous result, so the value from the
                // last file in the list is returned, even if that value is null.
                for (File file : files) {
                    defaultLanguageName = parseLanguageFile(file, firstLang, secondLang, thirdLang);
                }
            }
        } catch (ClassNotFoundException | NoClassDefFoundError | NoSuchMethodException
                | IllegalArgumentException | InvocationTargetException | InstantiationException
                | IllegalAccessException e) {
            LogUtil.logError("HnUpdateService", "getLanguageFromXml Exception");
        }

        LogUtil.logInfo("HnUpdateService", "getLanguageFromXml defaultLanguage: " + defaultLanguageName);
        return defaultLanguageName;
    }

    /**
     * Used by getTopCardBeans for flatMap, so a group whose card list is null adds no cards
     * instead of failing the stream.
     */
    private static Stream<CardsRespBean.CardBean> streamCards(CardsRespBean.GroupBean groupBean) {
        // A group without a card list contributes no cards.
        List<CardsRespBean.CardBean> cards = groupBean.getCards();
        return cards == null ? Stream.empty() : cards.stream();
    }

    /**
     * 获取系统的语言地区标签(自带脚本)
     *
     * @return String
     */
    public static String getLanguageRegionTag() {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String country = Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH);
        String script = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);
        LogUtil.logDebug("HnUpdateService", "getLanguageRegion " +
                " language = " + language + ",script = " + script + ",country =" + country);
        // Includes the script only when the locale has one: zh-Hans-CN gives zh-hans-cn and en-US
        // gives en-us. chooseLanguage stores this as the path and passes it as the first XML
        // candidate.
        if (!TextUtils.isEmpty(script)) {
            return (language + "-" + script + "-" + country).toLowerCase(Locale.ENGLISH);
        }
        return (language + "-" + country).toLowerCase(Locale.ENGLISH);
    }

    public static String getIconDirectory(boolean useBaseVersion) {
        // An empty cached base version gives just icons/.
        String strBaseVersion = useBaseVersion ? CacheStore.getString("BASE_VERSION", "")
                : ConfigUtils.getBaseVersion();
        return "icons/" + strBaseVersion;
    }

    /**
     * 获取系统的语言脚本标记
     *
     * @param needScript 是否在符合条件下，优先返回带脚本的语言。
     * @return String
     */
    public static String getLanguageScriptDivider(boolean needScript) {
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        String script = Locale.getDefault().getScript().toLowerCase(Locale.ENGLISH);
        String result;
        // Gives zh- when no script is wanted or none exists, otherwise zh-hans-. chooseLanguage
        // passes the script form as the second XML candidate and the bare form as the third.
        if (!needScript || TextUtils.isEmpty(script)) {
            // 无需区分脚本："zh-"
            result = (language + "-").toLowerCase(Locale.ENGLISH);
        } else {
            // 区分脚本："zh-hans-"
            result = (language + "-" + script + "-").toLowerCase(Locale.ENGLISH);
        }
        LogUtil.logDebug("HnUpdateService",
            "getLanguageScriptDivider containScript is "
                + needScript
                + "; language = "
                + language
                + "; script = "
                + script
                + "; result is "
                + result);
        return result;
    }

    public static String getTipsCardsInfoKey(boolean useBaseVersion) {
        String baseVersion = useBaseVersion ? CacheStore.getString("BASE_VERSION", "") : ConfigUtils.getBaseVersion();
        // Example: base version 9.0 gives 9.0_TIPS_CARDS_INFO, the key getTipCardGroupMap reads.
        return baseVersion + "_TIPS_CARDS_INFO";
    }

    /**
     * 返回系统语言和国家标识，例如：zh-cn
     */
    private static String getLanguageCountryKey() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return (language + "-" + country).toLowerCase(Locale.ENGLISH);
    }

    public static String getTipsCardsRequestHeadKey(boolean useBaseVersion) {
        String baseVersion = useBaseVersion ? CacheStore.getString("BASE_VERSION", "") : ConfigUtils.getBaseVersion();
        // Example: base version 9.0 gives 9.0_TIPS_CARDS_REQUEST_HEAD, the key
        // getTipsRequestHeadMap reads.
        return baseVersion + "_TIPS_CARDS_REQUEST_HEAD";
    }

    /**
     * 返回系统语言和脚本键
     * 中文简体"zh-hans",中文繁体"zh-hant"
     *
     * @return String
     */
    private static String getLanguageScriptKey() {
        return (Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getScript()).toLowerCase(Locale.ENGLISH);
    }

    @Nullable
    private static String parseLanguageFile(File defaultCfgFile, String language, String secondLanguage, String thirdLanguage) {
        FileInputStream defaultLanguageXml = null;
        String defaultLanguageName = null;
        try {
            // The stream is closed in the finally block through FileUtils.closeQuietly, whether
            // parsing returns early or fails. A missing file gives null.
            defaultLanguageXml = new FileInputStream(defaultCfgFile);
            defaultLanguageName = parseDisplayLanguage(defaultLanguageXml, language, secondLanguage, thirdLanguage);
        } catch (FileNotFoundException ex) {
            LogUtil.logError("HnUpdateService", "parseConfigFile FileNotFoundException");
        } finally {
            FileUtils.closeQuietly(defaultLanguageXml, "parseConfigFile defaultLanguageXml IOException is ");
        }
        return defaultLanguageName;
    }

    /**
     * 返回系统语言、脚本和国家标识，例如：zh-hant-cn
     *
     * @return String
     */
    private static String getLanguageScriptCountryKey() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        return (language + "-" + Locale.getDefault().getScript() + "-"
                + country).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 解析uri的Id
     *
     * @param uri uri
     * @return Id
     */
    public static long parseUriId(Uri uri) {
        // Returns -1 for a null URI, or when ContentUris.parseId fails because the last path
        // segment is not a number or the URI cannot be parsed.
        if (uri == null) {
            return -1;
        }
        try {
            return ContentUris.parseId(uri);
        } catch (UnsupportedOperationException | NumberFormatException e) {
            LogUtil.logError("HnUpdateService", "ParseUtils parseId exception " + e.getMessage());
            return -1;
        }
    }

    /**
     * hasFlag
     *
     * @param flag  flag
     * @param flags flags
     */
    public static boolean hasFlag(int flag, int flags) {
        // True only when every bit of flag is set in flags. Example: flag 0b0110 with flags 0b1110
        // gives true, and with flags 0b1010 gives false. A flag of 0 always gives true.
        return flag == (flag & flags);
    }
}
