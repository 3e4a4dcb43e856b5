/*
 * Static helpers for the app's version name, HMAC-SHA256 as lowercase hex, external storage
 * checks, reading and writing JSON, text or raw bytes in plain files or app-private internal
 * storage, and string encryption through CipherHelper with a fixed key constant. Every reader and
 * writer opens its stream inside try, rethrows IOException unchanged and closes through
 * closeQuietly in finally. As a result a failure to close is swallowed, while a read or write
 * failure reaches the caller. The private constructor keeps the class from being instantiated.
 */
package jp.co.cyberagent.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

class Util {

    private static final String TAG = Util.class.getSimpleName();

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Starts as an empty string, which is what gets returned when the package lookup fails,
        // after its stack trace is printed.
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private static final String CHARSET = "UTF-8";
    private static final String ALGORITHM = "hmacSHA256";

    private static byte[] hashBytes(String keyValue, String value, String algorithm)
            throws GeneralSecurityException, UnsupportedEncodingException {
        // Key and message are both encoded as UTF-8 bytes, so the same strings give the same MAC
        // whatever the platform default charset is.
        SecretKeySpec key = new SecretKeySpec(keyValue.getBytes(CHARSET), algorithm);

        Mac mac;
        try {
            mac = Mac.getInstance(algorithm);
            mac.init(key);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Algorithm lookup failures and key failures are both wrapped as
            // GeneralSecurityException, so callers handle a single type.
            throw new GeneralSecurityException(e);
        }

        return mac.doFinal(value.getBytes(CHARSET));
    }

    private static String hexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Shifting a byte sign-extends it, so the mask keeps just the high nibble: 0xAF (-81)
            // gives 10 and then 15, written as "af".
            hex.append(Character.forDigit((b >> 4) & 0x0F, 16));
            hex.append(Character.forDigit(b & 0x0F, 16));
        }
        return hex.toString();
    }

    /**
     * Returns 64 lowercase hex characters for the 32-byte HMAC-SHA256 result, or null after a
     * debug log when hashing fails.
     */
    public static String hmacSHA256hash(String key, String value) {
        try {
            return hexString(hashBytes(key, value, ALGORITHM));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            BLog.d(TAG, e);
        }
        return null;
    }

    /**
     * 外部ストレージが使用可能かを判定する
     *
     * @return true：使用可能 false：使用不可能
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        // When storage is not mounted, the result is still true if the primary external storage is
        // not removable.
        return !Environment.isExternalStorageRemovable();
    }

    /**
     * 外部ストレージの書き込みができるかを判定する
     *
     * @param context　コンテキスト
     * @return true：書き込み可能 false：書き込み不可
     */
    public static boolean isWriteExternalStoragePermission(Context context) {
        // From API 29 (Build.VERSION_CODES.Q) onward this is true without any check; earlier
        // versions need WRITE_EXTERNAL_STORAGE to be granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * ディレクトリを作成する
     *
     * @param dirPath ディレクトリパス
     * @return true：作成成功 false:作成失敗
     */
    public static boolean makeDirectory(String dirPath) {
        File directory = new File(dirPath);
        // An existing path counts as success even if it is a file rather than a directory.
        return directory.exists() || directory.mkdirs();
    }

    /**
     * Decodes the whole file as JSON into clazz, using InputStreamReader's platform default
     * charset.
     */
    public static <T> T readFromFile(final File file, final Class<T> clazz)
            throws IOException {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(
                    new BufferedInputStream(new FileInputStream(file))
            );
            return JsonUtil.toObject(inputStreamReader, clazz);
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * Same as readFromFile, but opens the named file in the app's private files directory via
     * openFileInput.
     */
    public static <T> T readFromInternal(final Context context,
                                         final String filename,
                                         final Class<T> clazz) throws IOException {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(
                    new BufferedInputStream(context.openFileInput(filename))
            );
            return JsonUtil.toObject(inputStreamReader, clazz);
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * バイトでファイルを読み出す。
     */
    public static byte[] readRawFromFile(final File file)
            throws IOException {
        FileInputStream is = null;
        ByteArrayOutputStream os = null;
        try {
            is = new FileInputStream(file);
            os = new ByteArrayOutputStream();
            // Copies one byte per read() call until -1 marks the end of the file.
            for (int data; (data = is.read()) != -1; ) {
                os.write(data);
            }
            return os.toByteArray();
        } catch (IOException ex) {
            throw ex;
        } finally {
            // Closing the ByteArrayOutputStream is harmless; the FileInputStream is the one that
            // must be released.
            closeQuietly(os);
            closeQuietly(is);
        }
    }

    private static void writeFile(File file, String data) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // String.getBytes uses the platform default charset, so readers must decode with that
            // same charset.
            bos.write(data.getBytes());
            bos.flush();
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(bos);
        }
    }

    private static void writeInternal(Context context,
                                      String filePath,
                                      String data) throws IOException {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file and keeps it accessible only to this app.
            fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);
            fos.write(String.valueOf(data).getBytes());
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(fos);
        }
    }

    public static boolean writeToFile(final File file, final String data) throws IOException {
        // Empty or null data writes nothing and returns false, leaving any existing file
        // untouched; true means the write finished.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            writeFile(file, data);
            return true;
        } catch (IOException ex) {
            throw ex;
        }
    }

    public static boolean writeToInternal(final Context context,
                                          final String filePath,
                                          final String data) throws IOException {
        // Same empty-data rule as writeToFile: nothing is written and false is returned.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            writeInternal(context, filePath, data);
            return true;
        } catch (IOException ex) {
            throw ex;
        }
    }

    public static String readFromFile(final File file)
            throws IOException {
        BufferedReader br = null;
        try {
            // Lines are concatenated without their terminators, so a file holding the lines a and
            // b reads back as "ab".
            br = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                line = br.readLine();
            }
            return sb.toString();
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(br);
        }
    }

    public static String readFromInternal(final Context context, final String filePath)
            throws IOException {
        InputStreamReader inputStreamReader = null;
        try {
            StringBuilder data = new StringBuilder();
            inputStreamReader = new InputStreamReader(context.openFileInput(filePath));
            int i;
            // Reads one char at a time and keeps line breaks, unlike readFromFile(File).
            while ((i = inputStreamReader.read()) != -1) {
                data.append((char) i);
            }
            return data.toString();
        } catch (IOException ex) {
            throw ex;
        } finally {
            closeQuietly(inputStreamReader);
        }
    }

    private Util() {
    }

    private static void closeQuietly(Closeable closeable) {
        // Null is allowed so that finally blocks can call this even when the stream was never
        // opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Passed by both encrypt and decrypt as the key argument to CipherHelper.
     */
    private static final String KEY_LOCAL_DATA = "LOCAL_DATA_KEY_PLACEHOLDER";

    /**
     * Returns null when CipherHelper raises CryptoException, so callers must treat null as a
     * failed decryption.
     */
    @Nullable
    public static String decrypt(String encrypted) {
        try {
            return CipherHelper.decryptString(
                    CipherHelper.defaultAlgorithm(),
                    KEY_LOCAL_DATA,
                    encrypted);
        } catch (CipherHelper.CryptoException e) {
            return null;
        }
    }

    /**
     * Uses CipherHelper's default algorithm; a CryptoException yields null rather than a thrown
     * exception.
     */
    @Nullable
    public static String encrypt(String value) {
        try {
            return CipherHelper.encryptString(
                    CipherHelper.defaultAlgorithm(),
                    KEY_LOCAL_DATA,
                    value);
        } catch (CipherHelper.CryptoException e) {
            return null;
        }
    }

}
