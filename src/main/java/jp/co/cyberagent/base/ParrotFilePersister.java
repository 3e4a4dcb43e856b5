package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * Stores the device record and the user token as encrypted files. The device record goes to both
 * internal and external storage; the user token goes to internal storage only. onCreate must run
 * before any other method, because every path uses context and environment.
 */
class ParrotFilePersister implements ParrotPersister {
    private static final String TAG = "ParrotFilePersister";
    private final String prefix;
    Context context;
    private Base.Environment environment;

    ParrotFilePersister(String prefix) {
        this.prefix = prefix;
    }

    /**
     * save to external directory.
     *
     * @param fileName file name
     * @param str data to save
     * @return true if succeeded
     * @throws IOException if fails to save
     */
    private boolean writeToExternalDir(String fileName, String str) throws IOException {
        // The directory must exist before the write. If it cannot be created, this returns false
        // without writing.
        File file = new File(getParrotDirectory(), fileName);
        if (! Util.makeDirectory(getParrotDirectory())) {
            return false;
        }

        return Util.writeToFile(file, str);
    }

    /**
     * read from external directory.
     * @param fileName file name
     * @return data
     * @throws IOException if fails to read
     */
    private String readFromExternalDir(String fileName) throws IOException {
        File file = new File(getParrotDirectory(), fileName);
        return Util.readFromFile(file);
    }

    /**
     * find file in device directory
     * @param dir file directory to search
     * @param key device_id or device_token
     * @return File to read
     */
    private File findFileInDirectory(String dir, String key) {
        File[] files = new File(dir).listFiles(
            new FilenameFilter() {
                @Override
                public boolean accept(File directory, String name) {
                    if (Base.Environment.STAGING == environment) {
                        // In staging, the key is followed directly by one of four suffixes, with
                        // no separator; "device_id" matches "device_idstg.dat" or
                        // "device_iddevelop.dat".
                        return name.matches(key + "(dev|develop|stg|staging)\\.dat");
                    }
                    return name.equals(key + ".dat");
                }
            }
        );

        // listFiles returns null when the directory is missing or unreadable. If several files
        // match, only the first one listed is used.
        if (files != null && 0 < files.length) {
            return files[0];
        }

        return null;
    }

    /**
     * return file name for device info.
     *
     * @return file name
     */
    private String deviceFileName() {
        // Gives "di", or "stg_di" in staging.
        return prefixForEnvironment("di");
    }

    /**
     * return file name for user token
     *
     * @return file name
     */
    private String userTokenFileName() {
        // For prefix "abc", gives "abc_ut", or "stg_abc_ut" in staging.
        return prefixForEnvironment(prefixedUserName("ut"));
    }

    /**
     * return file name joined to the prefix with "_".
     *
     * @param suffix file name
     * @return prefixed file name
     */
    private String prefixedUserName(String suffix) {
        return new StringBuilder(prefix).append("_").append(suffix).toString();
    }

    /**
     * return file name for current environment.
     *
     * @param base file name
     * @return saving file name for current environment.
     */
    private String prefixForEnvironment(String base) {
        StringBuilder s = new StringBuilder();
        if (Base.Environment.STAGING == environment) {
            s.append("stg_");
        }
        s.append(base);
        return s.toString();
    }

    /**
     * return parrot directory path
     *
     * @return parrot directory path
     */
    private String getParrotDirectory() {
        // From API 29 on, the app-specific external directory is used. Before that, the package
        // path is fixed, so every app using this class reads and writes the same directory.
        if (Build.VERSION.SDK_INT >= 29) {
            return this.context.getExternalFilesDir(null).getAbsolutePath() + "/.parrot/";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/jp.co.cyberagent.base/files/.parrot/";
    }

    /**
     * copy the device file from external directory to internal storage.
     *
     * @return true if copied
     */
    @Override
    public boolean copyFromExternalToInternal() throws IOException {
        String dump;
        String deviceFileName = deviceFileName();
        // read from external
        if (Util.isExternalStorageWritable()) {
            // The encrypted text is copied unchanged. Nothing is decrypted or checked here.
            dump = readFromExternalDir(deviceFileName);
            // write to internal
            if (!TextUtils.isEmpty(dump)) {
                Util.writeToInternal(this.context, deviceFileName, dump);
                return true;
            }
        }
        return false;
    }

    @Override
    public ParrotDevice loadExternalDevice() throws IOException {
        String deviceFileName = deviceFileName();
        if (Util.isExternalStorageWritable()) {
            // Null when the file is empty, cannot be decrypted or is not valid JSON.
            return parseDevice(readFromExternalDir(deviceFileName));
        }
        return null;
    }

    @Override
    public ParrotDevice loadInternalDevice() throws IOException {
        String deviceFileName = deviceFileName();
        return parseDevice(Util.readFromInternal(this.context, deviceFileName));
    }

    @Override
    public ParrotUserToken loadUserToken() throws IOException {
        String fileName = userTokenFileName();
        // Null when the file is empty or the JSON cannot be parsed. Parse errors are logged, not
        // thrown.
        String plain = Util.decrypt(Util.readFromInternal(this.context, fileName));
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        try {
            return JsonUtil.toObject(plain, ParrotUserToken.class);
        } catch (IOException e) {
            BLog.w(TAG, e);
        }
        return null;
    }

    @Override
    public void saveDeviceToInternal(ParrotDevice device) throws IOException {
        String fileName = deviceFileName();
        String encrypted = Util.encrypt(JsonUtil.toJson(device));
        Util.writeToInternal(this.context, fileName, encrypted);
    }

    /**
     * decrypt and get device from file name.
     *
     * @param encrypted encrypted device info
     * @return decrypted device info
     */
    private ParrotDevice parseDevice(String encrypted) {
        String plain = Util.decrypt(encrypted);
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        try {
            return JsonUtil.toObject(plain, ParrotDevice.class);
        } catch (IOException e) {
            BLog.w(TAG, e);
        }
        return null;
    }

    @Override
    public ParrotDevice migrateDeviceFromOldParrot() throws IOException {
        // Both keychain files are required. The token file is decrypted with the device id as the
        // key.
        File deviceIdFile = findKeychainFile("device_id");
        File deviceTokenFile;

        if (deviceIdFile == null) {
            return null;
        }

        deviceTokenFile = findKeychainFile("device_token");
        if (deviceTokenFile == null) {
            return null;
        }

        String deviceId = Util.readFromFile(deviceIdFile);
        byte[] encrypted = Util.readRawFromFile(deviceTokenFile);

        if (deviceId == null || encrypted == null) {
            return null;
        }

        String device_token = null;

        try {
            device_token = CipherHelper.decryptBytes(CipherHelper.defaultAlgorithm(), deviceId, encrypted);
        } catch (CipherHelper.CryptoException e) {
            BLog.w(TAG, e);
        }

        if (device_token == null) {
            return null;
        }

        ParrotDevice device = new ParrotDevice();
        device.id = deviceId;
        device.token = device_token;

        ParrotDevice d;
        try {
            // A read failure counts as no external copy.
            d = loadExternalDevice();
        } catch (IOException e) {
            d = null;
        }

        // With no external copy, saveDevice writes both copies. Otherwise only the internal copy
        // is written, and the existing external file is left as it is.
        if (d == null) {
            saveDevice(device);
        } else {
            saveDeviceToInternal(device);
        }

        return device;
    }

    /**
     * migrate device info from device.json of the old version.
     *
     * @return parrot device info
     * @throws IOException when fails to read file.
     */
    @Override
    public ParrotDevice migrateDeviceFromOldVersion() throws IOException {
        String directory;
        // The legacy file is looked for where it would have been written, which depends on whether
        // external storage is writable now.
        if (Util.isExternalStorageWritable()) {
            directory = getParrotDirectory();
        } else {
            directory = context.getFilesDir().getAbsolutePath();
        }

        File file = new File(directory, prefixForEnvironment("device.json"));
        if (!file.exists()) {
            return null;
        }
        ParrotDevice device = Util.readFromFile(file, ParrotDevice.class);

        if (device != null) {
            saveDevice(device);
        }

        // The file is deleted even when parsing gave null, so each legacy file is tried only once.
        file.delete();

        return device;
    }

    /**
     * get user token from keychain.
     *
     * @param device device info
     * @return valid user token
     * @throws IOException if fails to read file.
     */
    @Override
    public ParrotUserToken migrateTokenFromOldParrot(ParrotDevice device) throws IOException {
        if (device == null) {
            return null;
        }
        // The keychain name joins the prefix with no separator, unlike prefixedUserName.
        File userTokenFile = findKeychainFile("user_token" + prefix);
        if (userTokenFile == null) {
            return null;
        }

        byte[] encrypted = Util.readRawFromFile(userTokenFile);
        ParrotUserToken userToken = null;
        if (encrypted != null) {
            try {
                // The token is decrypted with the device id. If decryption fails, null is returned
                // and nothing is saved.
                String token = CipherHelper.decryptBytes(CipherHelper.defaultAlgorithm(), device.id, encrypted);
                userToken = new ParrotUserToken();
                userToken.token = token;
                saveUserToken(userToken);
            } catch (CipherHelper.CryptoException e) {
                BLog.w(TAG, e);
            }
        }

        return userToken;
    }

    @Override
    public ParrotUserToken migrateTokenFromOldVersion() throws IOException {
        String fileName = prefixForEnvironment(prefixedUserName("user_token.json"));

        File file = context.getFileStreamPath(fileName);
        if (!file.exists()) {
            return null;
        }

        ParrotUserToken token = Util.readFromInternal(context, fileName, ParrotUserToken.class);
        if (token != null) {
            saveUserToken(token);
        }
        // Deleted whether or not the token could be read.
        file.delete();

        return token;
    }

    /**
     * find keychain directory
     *
     * @param fileName fileName to search
     * @return file or null if it's not found
     */
    private File findKeychainFile(String fileName) {
        // before Android 10
        if (Build.VERSION.SDK_INT < 29) {
            File file = findFileInDirectory(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/AmebaNativeCore/keychain/",
                    fileName
            );
            if (file != null) {
                return file;
            }
        }

        // if it's not found, try to find it in containerized path.
        File file = findFileInDirectory(
                context.getFilesDir().getAbsolutePath() + "/app_root/keychain/",
                fileName);
        if (file != null) {
            return file;
        }

        return null;
    }

    @Override
    public void onCreate(Context context, Base base) {
        this.context = context;
        // Until this runs, environment is null, so file names are built for a non-staging
        // environment.
        this.environment = base.getEnvironment();
    }

    @Override
    public void saveDevice(ParrotDevice device) throws IOException {
        String deviceFileName = deviceFileName();
        String encrypted = Util.encrypt(JsonUtil.toJson(device));

        // The external copy is written only when storage is writable and permission is granted.
        // Its result is ignored.
        if (Util.isExternalStorageWritable() && Util.isWriteExternalStoragePermission(context)) {
            try {
                writeToExternalDir(deviceFileName, encrypted);
            } catch (IOException e) {
                // a failed external write is not fatal; internal storage is still written
                BLog.d(TAG, "write external error.");
            }
        }
        // The internal copy is always written, and its IOException reaches the caller.
        Util.writeToInternal(this.context, deviceFileName, encrypted);
    }

    @Override
    public void saveUserToken(ParrotUserToken userToken) throws IOException {
        String fileName = userTokenFileName();
        // The token never leaves internal storage.
        String encrypted = Util.encrypt(JsonUtil.toJson(userToken));

        Util.writeToInternal(context, fileName, encrypted);
    }
}
