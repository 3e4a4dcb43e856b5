/*
 * Reads the Google Play Services advertising info and reduces it to two answers. The first is the
 * advertising ID, or null when it can't be read. The second is whether ad tracking is limited,
 * taken as true when it can't be read. Each public call fetches the info anew through one private
 * helper that turns every failure into an IOException.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdvertisingIdHelper {
    /**
     * Both Play Services failure types are rewrapped so callers need to catch only IOException.
     */
    private static Info getAdvertisingInfo(@NonNull Context context) throws IOException {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException ioException) {
            throw ioException;
        } catch (GooglePlayServicesNotAvailableException ge) {
            throw new IOException(ge);
        } catch (GooglePlayServicesRepairableException gre) {
            throw new IOException(gre);
        }
    }

    public static String getAdvertisingId(@NonNull Context context) {
        String adId = null;
        try {
            adId = getAdvertisingInfo(context).getId();
        } catch (IOException ignored) {
        }
        return adId;
    }

    public static boolean isAdTrackingLimited(@NonNull Context context) {
        // Starts as true so that any failure reports tracking as limited.
        boolean adTrackingLimited = true;
        try {
            Info adInfo = getAdvertisingInfo(context);
            adTrackingLimited = adInfo.isLimitAdTrackingEnabled();
        } catch (IOException ignored) {
        }
        return adTrackingLimited;
    }
}
