/*
 * Encrypts and decrypts UTF-8 strings with a symmetric javax.crypto cipher named by the caller,
 * carrying the ciphertext as Base64 text or raw bytes. Each entry point first checks that the
 * algorithm and key are non-empty and returns null for empty input. It then builds a Cipher
 * through createCipher, which takes its key bytes from buildKey. Checked crypto and encoding
 * failures are rethrown as CryptoException.
 */
package jp.co.cyberagent.base;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class CipherHelper {

    private static final String TAG = "CipherHelper";

    /**
     * The single checked exception for failures here; it carries either a message or the wrapped
     * cause.
     */
    public static class CryptoException extends Exception {
        public CryptoException(String detailMessage) {
            super(detailMessage);
        }

        public CryptoException(Throwable throwable) {
            super(throwable);
        }
    }

    public static String defaultAlgorithm() {
        return "AES";
    }

    public static String encryptString(String algorithm, String key, String source) throws CryptoException {
        checkAlgorithm(algorithm);
        checkKey(key);
        // An empty or null source gives null, not an empty ciphertext.
        if (TextUtils.isEmpty(source)) return null;

        Cipher cipher = createCipher(algorithm, key, Cipher.ENCRYPT_MODE);
        try {
            // Base64.DEFAULT encoding inserts line breaks into long output.
            return Base64.encodeToString(cipher.doFinal(getUtf8Bytes(source)), Base64.DEFAULT);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoException(e);
        }
    }

    public static String decryptString(String algorithm, String key, String source) throws CryptoException {
        checkAlgorithm(algorithm);
        checkKey(key);
        if (TextUtils.isEmpty(source)) return null;

        Cipher cipher = createCipher(algorithm, key, Cipher.DECRYPT_MODE);
        try {
            // Reverses encryptString: the Base64 text is decoded, decrypted and read back as
            // UTF-8.
            return new String(cipher.doFinal(Base64.decode(getUtf8Bytes(source), Base64.DEFAULT)), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoException(e);
        }
    }


    private static byte[] getUtf8Bytes(String key) throws CryptoException {
        try {
            return key.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    public static String decryptBytes(String algorithm, String key, byte[] privateData) throws CryptoException {
        checkAlgorithm(algorithm);
        checkKey(key);
        // Takes the ciphertext as raw bytes instead of Base64 text; null input returns null.
        if (privateData == null) return null;

        Cipher cipher = createCipher(algorithm, key, Cipher.DECRYPT_MODE);
        try {
            return new String(cipher.doFinal(privateData), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new CryptoException(e);
        }
    }

    private static void checkKey(String key) throws CryptoException {
        if (TextUtils.isEmpty(key)) {
            throw new CryptoException("key is empty.");
        }
    }

    private static void checkAlgorithm(String algorithm) throws CryptoException {
        if (TextUtils.isEmpty(algorithm)) {
            throw new CryptoException("algorithm is empty.");
        }
    }

    private static Cipher createCipher(String algorithm, String key, int mode) throws CryptoException {
        byte[] secret = buildKey(algorithm, key);
        SecretKeySpec secretKeySpec = new SecretKeySpec(secret, algorithm);
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, secretKeySpec);
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            throw new CryptoException(e);
        }
    }


    /**
     * Picks the smallest AES key length, in bytes, that fits the key's character count: up to 16
     * characters gives 16, 17 to 24 gives 24, and anything longer gives 32.
     */
    private static int getAesKeySize(String key) {
        int originLength = key.length();
        if (originLength <= 128 / 8) {
            return 128 / 8;
        } else if (originLength <= 192 / 8) {
            return 192 / 8;
        } else {
            return 256 / 8;
        }
    }

    private static byte[] buildKey(String algorithm, String key) throws CryptoException {
        // For AES the key text is fitted to the chosen size. For example, "secret" (6 characters)
        // becomes 16 bytes, with its 6 UTF-8 bytes first and zeros after, while a 40-character key
        // keeps only its first 32 bytes. Other algorithms use the raw UTF-8 bytes unchanged.
        if (algorithm.equals("AES")) {
            int keySize = getAesKeySize(key);
            byte[] _key = new byte[keySize];
            Arrays.fill(_key, (byte) 0);
            byte[] utf8Key = getUtf8Bytes(key);
            // The length is capped at keySize so the copy never runs past the target array.
            System.arraycopy(utf8Key, 0, _key, 0, Math.min(key.length(), keySize));
            return _key;
        } else {
            return getUtf8Bytes(key);
        }
    }

    private CipherHelper() {
    }
}
