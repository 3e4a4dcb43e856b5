/*
 * Static helpers for an Android SDK cover several areas: finding and caching the Application
 * object, keeping a directory tree under the app's files directory, formatting and parsing dates
 * in two UTC formats, first-launch tracking in shared preferences, manifest metadata lookups,
 * value checks, stream and JSON input/output, and executors whose threads report task failures.
 * The directories depend on call order: createBaseDir sets baseDir, and the pending_recovery and
 * pending_upload helpers build their subfolders under it. The getters for those subfolders rerun
 * that setup when a field is still null. The cached Application is guarded by fieldLock, and the
 * subfolder fields by the Utils.class monitor.
 */
package io.repro.android;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class Utils {

    /**
     * This method tries to convert ISO8601 formatted String into "yyyyMMddHHmmssSSS" format.
     *
     * @param iso8601DateString ISO8601 formatted String
     * @return dateString Converted dateString. If it fails, return null.
     */
    public static String convertISO8601ToyyyyMMddHHmmssSSS(String iso8601DateString) {
        // Parsing needs the exact ISO8601 layout with milliseconds and a literal Z, so any other
        // shape yields null here and the method returns null.
        Date date = parseStringAsISO8601FormatDate(iso8601DateString);
        if (date == null) {
            return null;
        }
        SimpleDateFormat df = getyyyyMMddHHmmssSSSDateFormat();
        return df.format(date);
    }

    public static Double convertToDouble(Object value) {
        try {
            if (value instanceof String) {
                // Double.valueOf also accepts "NaN" and "Infinity", so callers still need
                // isValidDoubleValue; any type other than String or Number falls through to null.
                return Double.valueOf((String)value);
            } else if (value instanceof Number) {
                return ((Number)value).doubleValue();
            }
        } catch (NumberFormatException e) {
            Log.e("Failed to convert to Double. Value was:"+value);
        }
        return null;
    }

    /**
     * Sets baseDir, which the pending, legacy and recovery-dir helpers read, so it has to run
     * before them; returns false when no Application is found or the folder can't be made.
     */
    static boolean createBaseDir() {
        Context app = getApplication();
        if (app == null) {
            Assert.assertFailed("app should not be null");
            return false;
        }

        baseDir = new File(app.getFilesDir(), DIRECTORY);
        if (baseDir.exists() == false) {
            // mkdir creates one level only, which is enough because getFilesDir is the parent.
            if (baseDir.mkdir() == false) {
                Log.e("Failed to create base directory");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true without setting pendingRecoveryDir when baseDir is missing, so a later
     * getPendingRecoveryDir can still return null.
     */
    static boolean createPendingRecoveryDir() {
        if (baseDir.exists()) {
            File dir = new File(baseDir.toString(), "pending_recovery");
            if (dir.exists() == false) {
                if (dir.mkdir() == false) {
                    Log.e("Failed to create pending_recovery directory");
                    return false;
                }
            }
            setPendingRecoveryDir(dir);
        }

        return true;
    }

    static boolean createPendingUploadDir() {
        // Holds the same Utils.class monitor that the static synchronized getters and setters use,
        // so the check and assignment happen as one step.
        synchronized (Utils.class) {
            if (baseDir.exists()) {
                File dir = new File(baseDir.toString(), "pending_upload");
                if (dir.exists() == false) {
                    if (dir.mkdir() == false) {
                        Log.e("Failed to create pending_upload directory");
                        return false;
                    }
                }
                setPendingUploadDir(dir);
            }

            return true;
        }
    }

    /**
     * Deletes depth-first. Children go before their directory, because File.delete fails on a
     * non-empty directory.
     */
    public static void deleteFile(File fileOrDirectory)
    {
        if (fileOrDirectory == null) {
            Assert.assertFailed("target file should not be null");
            return;
        }

        if (fileOrDirectory.exists() == false) {
            Log.v("fileOrDirectory " + fileOrDirectory.getName() + " does not exist.");
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error; the directory delete is still attempted
            // below.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }

        if (fileOrDirectory.delete()) {
            Log.v("Deleted: " + fileOrDirectory.getName());
            return;
        }

        //Try deleting the file one more just in case.
        if (fileOrDirectory.delete()) {
            Log.v("Deleted: " + fileOrDirectory.getName());
            return;
        }

        //Report Assert here. But there is not action for user.
        //User will detect this assert if they check the log in their development time.
        Assert.assertFailed("Failed to delete: " + fileOrDirectory.getName());
    }

    /**
     * Extract string from origin string by using regex pattern.
     */
    static String extractMatchString(String pattern, String origin) {
        // The pattern must hold at least one capturing group, since group(1) is returned. For
        // example, pattern "v(\\d+)" on "v12" gives "12". When nothing matches, the result is an
        // empty string, not null.
        Pattern pat = Pattern.compile(pattern);
        Matcher match = pat.matcher(origin);
        if (match.find()) {
            return match.group(1);
        }
        return "";
    }

    /**
     * This can be used to retrieve Application object. If Application object can't be found, it logs
     * and returns null.
     */
    public static Application getApplication() {
        // The result is cached under fieldLock. After a failed lookup the field stays null, so the
        // next call tries the reflection again.
        synchronized (fieldLock) {
            if (application == null) {
                try {
                    // The hidden ActivityThread class is reached by reflection, so any Throwable,
                    // including a missing method, is caught and turned into a null result.
                    final Class<?> activityThreadClass =
                            Class.forName("android.app.ActivityThread");
                    final Method method = activityThreadClass.getMethod("currentActivityThread");
                    final Object activityThread = method.invoke(null);
                    final Method getApplication =
                            activityThreadClass.getMethod("getApplication");
                    application = (Application) getApplication.invoke(activityThread);
                } catch (Throwable t) {
                    android.util.Log.e("Repro", "failed to get Application object.");
                }
            }
            return application;
        }
    }

    static ApplicationInfo getApplicationInfo() {
        Context app = getApplication();
        if (app == null) {
            Assert.assertFailed("app should not be null");
            return null;
        }

        return app.getApplicationInfo();
    }

    static int getApplicationTargetSDKVersion(Context context) {
        // Flag 0 asks for no extra data. A lookup failure yields 0, which callers cannot tell
        // apart from a real value.
        ApplicationInfo appInfo = getApplicationInfo(context, 0);
        if (appInfo != null) {
            return appInfo.targetSdkVersion;
        }

        return 0;
    }

    static boolean getBooleanFromMetaData(Context context, String propertyId, boolean defaultValue) {
        boolean value = defaultValue;

        ApplicationInfo appInfo = getApplicationInfo(context, PackageManager.GET_META_DATA);
        if (appInfo != null && appInfo.metaData != null) {
            value = appInfo.metaData.getBoolean(propertyId, defaultValue);
        }

        return value;
    }

    private static SimpleDateFormat getISO8601DateFormat() {
        // A new formatter is built per call, so no SimpleDateFormat instance is shared between
        // threads. Z is a literal, and correct output depends on the UTC zone set next.
        SimpleDateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" +
                ".SSS'Z'", Locale.US);
        iso8601DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return iso8601DateFormat;
    }

    static Date getInstallDate() {
        Context context = getApplication();
        PackageInfo packageInfo;
        try {
            // Uses getApplication with no null check, so this needs the Application to be
            // available.
            packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return new Date(packageInfo.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Failed to get install Date. error: ",e);
            return null;
        }
    }

    /**
     * Only finds an existing legacy folder and never creates one; returns null when either baseDir
     * or the folder is missing.
     */
    static File getLegacyCrashReportTopDir() {
        if (baseDir.exists()) {
            File dir = new File(baseDir.toString(), "crash_reports");
            if (dir.exists()) {
                return dir;
            }
        }

        return null;
    }

    static File getLegacySessionTopDir() {
        if (baseDir.exists()) {
            File dir = new File(baseDir.toString(), "sessions");
            if (dir.exists()) {
                return dir;
            }
        }

        return null;
    }

    static String getLocale() {
        Locale locale = Locale.getDefault();
        // Yields the Locale's toString form, such as "en_US".
        return locale != null ? locale.toString() : "";
    }

    static Bundle getMetaData() {
        Context context = getApplication();
        if (context == null) {
            Assert.assertFailed("app should not be null");
            return null;
        }

        Bundle bundle = null;
        try {
            ApplicationInfo info;
            // A NameNotFoundException is swallowed, leaving bundle null, the same result as an app
            // without metadata.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            bundle = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return bundle;
    }

    static synchronized File getPendingRecoveryDir() {
        // Runs the whole setup again if needed. The nested synchronized setter re-enters the
        // monitor this method already holds, so it cannot deadlock. The result can still be null
        // if baseDir is missing.
        if (pendingRecoveryDir == null) {
            // It should be already created. No way.
            Log.v("pending_recovery doesn't exist for unknown reason. create it now to recover.");
            createBaseDir();
            createPendingRecoveryDir();
        }

        return pendingRecoveryDir;
    }

    static synchronized File getPendingUploadDir() {
        if (pendingUploadDir == null) {
            // It should be already created. No way.
            Log.v("pending_upload doesn't exist for unknown reason. create it now to recover.");
            createBaseDir();
            createPendingUploadDir();
        }

        return pendingUploadDir;
    }

    static int getResourceIdFromMetaData(Context context, String resourceName, int defaultValue) {
        int value = defaultValue;

        ApplicationInfo appInfo = getApplicationInfo(context, PackageManager.GET_META_DATA);
        if (appInfo != null && appInfo.metaData != null) {
            value = appInfo.metaData.getInt(resourceName, defaultValue);
        }

        return value;
    }

    static File[] getSessionRecoveryDirs() {
        synchronized (Utils.class) {
            // Returns only subdirectories, one per recovery entry, and null when the folder is
            // unset or gone. listFiles can also return null on an I/O error.
            if (pendingRecoveryDir != null && pendingRecoveryDir.exists()) {
                return pendingRecoveryDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return file.isDirectory();
                    }});
            }
        }

        return null;
    }

    /**
     * Bundle.getString with a default argument exists from API level 12.
     */
    @TargetApi(12)
    static String  getStringFromMetaData(Context context, String propertyId, String defaultValue) {
        String value = defaultValue;

        ApplicationInfo appInfo = getApplicationInfo(context, PackageManager.GET_META_DATA);
        if (appInfo != null && appInfo.metaData != null) {
            value = appInfo.metaData.getString(propertyId, defaultValue);
        }

        return value;
    }

    private static SimpleDateFormat getyyyyMMddHHmmssSSSDateFormat() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter;
    }

    static boolean isFirstLaunch()
    {
        // The flag lives in the private "io.repro.tracking" preferences. It reads as first launch
        // until markFirstLaunch has stored true.
        SharedPreferences sp = getApplication().getSharedPreferences("io.repro.tracking", Context.MODE_PRIVATE);
        return sp.getBoolean(Utils.RPR_HAVE_LAUNCH, false) == false;
    }

    static boolean isInstallDateWithinFirstLaunchTrackRange()
    {
        Date installDate = getInstallDate();
        if (installDate == null) {
            Assert.assertFailed("installDate should not be null");
            return false;
        }

        Date now = new Date();
        // The window is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which still fits in int
        // arithmetic.
        Date oneWeekAgo = new Date(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);

        // Both bounds are strict, so an install time exactly at now or in the future fails, and so
        // does one older than a week.
        return (installDate.after(oneWeekAgo) && installDate.before(now));
    }

    public static boolean isValidDoubleValue(Double value) {
        if (value == null) {
            Log.w("Passed Value was null");
            return false;
        }

        if (Double.isNaN(value)) {
            Log.w("Passed Value was NaN");
            return false;
        }

        if (Double.isInfinite(value)) {
            Log.w("Passed Value was Infinity.");
            return false;
        }

        return true;
    }

    public static boolean isValidUUIDFormat(final String value) {
        // The standard 8-4-4-4-12 layout is 36 characters, with hyphens at indexes 8, 13, 18 and
        // 23.
        if (value == null || value.length() != 36)
            return false;

        for (int i = 0; i < value.length(); i++) {
            if (i == 8 || i == 13 || i == 18 || i == 23) {
                if (value.charAt(i) != '-')
                    return false;
            } else {
                // Character.digit with radix 16 accepts both upper- and lowercase hex letters, so
                // "ABCDEF01-..." and "abcdef01-..." both pass.
                if (Character.digit(value.charAt(i), 16) == -1) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Flattens the tree into regular files only; directories are never added. An empty or
     * unreadable directory gives an empty list, never null.
     */
    static List<File> listFileRecursively(File directory) {
        File[] files = directory.listFiles();
        List<File> result = new ArrayList<File>();
        if (files == null || files.length == 0) {
            return result;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                result.addAll(listFileRecursively(file));
            } else {
                result.add(file);
            }
        }

        return result;
    }

    public static JSONObject loadJSON(InputStream inputStream) {
        try {
            // The \A delimiter makes the whole stream a single token, so the loop normally runs
            // once. An empty stream leaves buf empty, JSONObject rejects it, and the catch returns
            // null.
            Scanner scanner = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
            StringBuffer buf = new StringBuffer();
            while (scanner.hasNext()) {
                String json = scanner.next();
                buf.append(json);
            }
            scanner.close();
            return new JSONObject(buf.toString());
        } catch (Exception e) {
            Log.v("failed to load JSON", e);
        }
        return null;
    }

    /**
     * This records that the app has been launched at least once.
     */
    static void markFirstLaunch() {
        SharedPreferences sp = getApplication()
                .getSharedPreferences("io.repro.tracking", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean(Utils.RPR_HAVE_LAUNCH, true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following isFirstLaunch already sees true.
        spe.apply();
    }

    /**
     * Parse color string to an appropriate color in Android's framework. The string should be 8 digits and hexadecimal.
     * @param maybeColorRGBA 8 digits hexadecimal color code.
     * @throws NumberFormatException the format of string is not appropriate.
     */
    public static int parseColor(String maybeColorRGBA) throws NumberFormatException{
        // The input is RRGGBBAA and is reordered into Android's ARGB. For example, "FF000080"
        // gives r=255, g=0, b=0, alpha=128, which is Color.argb(128, 255, 0, 0). Non-hex digits
        // make parseInt throw NumberFormatException.
        if (maybeColorRGBA.length() != 8) {
            throw new NumberFormatException("The format of customization color should be 8 digits in hexadecimal.");
        }
        int r = Integer.parseInt(maybeColorRGBA.substring(0, 2), 16);
        int g = Integer.parseInt(maybeColorRGBA.substring(2, 4), 16);
        int b = Integer.parseInt(maybeColorRGBA.substring(4, 6), 16);
        int alpha = Integer.parseInt(maybeColorRGBA.substring(6, 8), 16);
        return Color.argb(alpha, r, g, b);
    }

    public static String readString(InputStream inputStream) {
        if (inputStream == null) return "";
        StringBuffer buf = new StringBuffer();
        try {
            // Uses the platform default charset. readLine drops the line terminators, so lines are
            // joined with no separator, and the stream is left for the caller to close.
            BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream));
            String line = bfr.readLine();
            while (line != null) {
                buf.append(line);
                line = bfr.readLine();
            }
        } catch (IOException e) {
            Log.e(e.getLocalizedMessage());
        }

        return buf.toString();
    }

    public static void saveJsonToFile(JSONObject json, File target, boolean setImmutable) throws IOException {
        // Overwrites target. The finally block closes the writer even when write throws, and the
        // IOException still reaches the caller.
        FileWriter writer = new FileWriter(target);
        try {
            writer.write(json.toString());
        } finally {
            writer.close();
        }

        if (setImmutable) {
            boolean readOnlyResult;
            // setReadOnly runs under fileAttributesLock so attribute changes on files are
            // serialized. A failure is only logged, and the written content stays.
            synchronized (fileAttributesLock) {
                readOnlyResult = target.setReadOnly();
            }
            if (readOnlyResult != true) {
                Log.w("could not set " + target.getName() + "to read only");
            }
        }
    }

    /**
     * Lets callers supply the Application directly, so getApplication returns it without
     * reflection.
     */
    static void setApplication(Application app) {
        synchronized (fieldLock) {
            application = app;
        }
    }

    private static synchronized void setPendingRecoveryDir(File dir) {
        pendingRecoveryDir = dir;
    }

    static synchronized void setPendingUploadDir(File dir) {
        pendingUploadDir = dir;
    }

    /**
     * Returns null when the package isn't found; callers treat that as no data and fall back to
     * their defaults.
     */
    static ApplicationInfo getApplicationInfo(Context context, int flag) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), flag);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appInfo;
    }

    //This method wraps Context.getResources().getIdentifier()
    public static int RID(Context context, String name, String defaulttype) {
        // getIdentifier returns 0 when no resource by that name and type exists.
        return context.getResources().getIdentifier(name, defaulttype, context.getPackageName());
    }

    public static boolean equals(Object lhs, Object rhs) {
        // Two nulls count as equal. A null lhs against a non-null rhs is false, and a non-null lhs
        // defers to its own equals.
        return (lhs == null) ? rhs == null : lhs.equals(rhs);
    }

    /**
     * This method converts a {@link Date} to ISO8601 format.
     *
     * @param date converted
     * @return a string value for formatted date
     */
    public static String formatDateInISO8601(Date date) {
        // A Date at epoch zero formats as "1970-01-01T00:00:00.000Z".
        SimpleDateFormat format = getISO8601DateFormat();
        return format.format(date);
    }

    /**
     * This method converts a {@link Date} to "yyyyMMddHHmmssSSS" format.
     *
     * @param date converted
     * @return a formatted date string
     */
    public static String formatDateInyyyyMMddHHmmssSSS(Date date) {
        // Same instant as the ISO8601 form but with no separators: epoch zero gives
        // "19700101000000000", always in UTC.
        SimpleDateFormat format = getyyyyMMddHHmmssSSSDateFormat();
        return format.format(date);
    }

    /**
     * This returns true when this session is launched for the first time within one week from install.
     */
    public static boolean isFirstLaunchWithinInstallDateRange() {
        // Short-circuits, so the install date is only looked up when the first-launch flag is
        // still unset.
        return isFirstLaunch() && isInstallDateWithinFirstLaunchTrackRange();
    }

    static ExecutorService newFixedThreadExecutor(int nThreads, String prefix) {
        return Executors.newFixedThreadPool(nThreads, new ReproThreadFactory(prefix));
    }

    public static ExecutorService newSingleThreadExecutor(String prefix) {
        return Executors.newSingleThreadExecutor(new ReproThreadFactory(prefix));
    }

    /**
     * Wraps each task so a Throwable reaching run is reported through Assert instead of going to
     * the thread's uncaught-exception handler. Each thread name gets the given prefix.
     */
    private static class ReproThreadFactory implements ThreadFactory {
        final ThreadFactory             realThreadFactory;
        final String                    prefix;

        ReproThreadFactory(String prefix) {
            realThreadFactory = Executors.defaultThreadFactory();
            this.prefix = prefix;
        }

        public Thread newThread(final Runnable r) {
            Runnable safetyRunner = new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } catch (Throwable e) {
                        Assert.assertFailed("uncaught exception in ExecutorService", e);
                    }
                }
            };
            Thread thread = realThreadFactory.newThread(safetyRunner);
            // Keeps the default factory's name after the prefix and a dot, so threads from
            // different pools stay distinct.
            thread.setName(prefix + "." + thread.getName());
            return thread;
        }
    }

    /**
     * This method tries to parse a date string formatted in ISO8601 format.
     *
     * @param dateString ISO8601 formatted string to be parsed
     * @return a {@link java.util.Date} instance when the string has been parsed successfully, otherwise null
     */
    public static Date parseStringAsISO8601FormatDate(String dateString) {
        SimpleDateFormat df = getISO8601DateFormat();
        try {
            // The input must carry milliseconds and a trailing Z; any ParseException becomes null,
            // so callers must check for it.
            return df.parse(dateString);
        } catch (ParseException e) {
            // Just return null. Nothing to do.
        }
        return null;
    }

    /**
     * This method tries to parse a date string formatted in "yyyyMMddHHmmssSSS" format.
     *
     * @param dateString "yyyyMMddHHmmssSSS" formatted string
     * @return a {@link java.util.Date} instance when the string has been parsed successfully, otherwise null
     */
    public static Date parseStringAsyyyyMMddHHmmssSSSFormatDate(String dateString) {
        // Expects the compact 17-digit UTC layout, for example "19700101000000000"; a
        // ParseException gives null.
        SimpleDateFormat df = getyyyyMMddHHmmssSSSDateFormat();
        try {
            return df.parse(dateString);
        } catch (ParseException e) {
            // Just return null. Nothing to do.
        }
        return null;
    }

    /**
     * Name of the folder created under the app's files directory, which is the parent of every SDK
     * folder here.
     */
    private static final String DIRECTORY      = "io.repro.android";
    /**
     * Preference key that isFirstLaunch reads and markFirstLaunch sets to true.
     */
    private static String       RPR_HAVE_LAUNCH = "haveLaunched";

    /**
     * Null until createBaseDir runs; the pending, legacy and recovery helpers read it without a
     * null check.
     */
    private static File             baseDir;
    private static File             pendingRecoveryDir;
    private static File             pendingUploadDir;

    /**
     * Cached Application, read and written only under fieldLock.
     */
    private static Application application;

    /**
     * Serializes the setReadOnly calls in saveJsonToFile.
     */
    private static final Object fileAttributesLock = new Object();
    private static final Object fieldLock = new Object();
}
