/*
 * A storage contract for the device record and the user token. Loads come in internal and external
 * forms, and copyFromExternalToInternal moves data from one to the other. The migrate methods read
 * what older versions stored. Every load, save and migration may throw IOException, and callers
 * must handle it.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import java.io.IOException;

import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotUserToken;

/**
 * Where ParrotBase keeps the device and the user token, and finds those left by older versions.
 */
interface ParrotPersister {
    /**
     * Gives the implementation its Context and the Base it serves.
     */
    void onCreate(Context context, Base base);

    ParrotDevice loadInternalDevice() throws IOException;

    ParrotDevice loadExternalDevice() throws IOException;

    boolean copyFromExternalToInternal() throws IOException;

    ParrotUserToken loadUserToken() throws IOException;

    void saveDevice(ParrotDevice device) throws IOException;

    void saveDeviceToInternal(ParrotDevice device) throws IOException;

    void saveUserToken(ParrotUserToken userToken) throws IOException;

    ParrotDevice migrateDeviceFromOldParrot() throws IOException;

    ParrotDevice migrateDeviceFromOldVersion() throws IOException;

    /**
     * Unlike migrateTokenFromOldVersion, this one needs the device that has already been migrated.
     */
    ParrotUserToken migrateTokenFromOldParrot(ParrotDevice device) throws IOException;

    ParrotUserToken migrateTokenFromOldVersion() throws IOException;
}
