/*
 * Tracks the device's non-loopback IP addresses. When the app holds ACCESS_NETWORK_STATE,
 * startMonitoring registers a receiver whose connectivity broadcasts trigger refreshAddresses.
 * That method scans the network interfaces and sorts addresses into IPv4, IPv6 link-local,
 * link-local peer-to-peer and site-local slots. A non-empty result is copied into a static cache.
 * getAddress refreshes too, then returns the first address found among the requested types.
 */
package jp.co.cyberagent.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class NetworkAddressHelper {

    private static final String TAG = "NetworkAddressHelper";
    /**
     * Set only when monitoring starts with the permission granted; otherwise it stays null, which
     * stopMonitoring checks.
     */
    private static ConnectivityReceiver connectivityReceiver;

    public static void startMonitoring(Context applicationContext) {
        // Without the permission nothing is registered, and addresses are read only on demand
        // through getAddress.
        if (!hasPermission(applicationContext, "android.permission.ACCESS_NETWORK_STATE")) return;
        connectivityReceiver = new ConnectivityReceiver(applicationContext);
        connectivityReceiver.register();
    }

    static class ConnectivityReceiver extends BroadcastReceiver {
        private final Context appContext;

        public ConnectivityReceiver(Context context) {
            // Keeps the application context so registration and unregistration both use the same
            // long-lived context.
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            // Only connectivity-change broadcasts trigger a rescan; the intent's extras are not
            // read.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onConnectionChanged(context, intent);
            }
        }

        private void onConnectionChanged(Context context, Intent intent) {
            refreshAddresses();
        }

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(this, filter);
        }

        public void unregister() {
            appContext.unregisterReceiver(this);
        }
    }

    public enum AddressType {
        IPv4,
        IPv6LinkLocal,
        IPv6SiteLocal,
        IPv6LinkLocalP2P,
        Unspecified,
    }

    @NonNull
    private static AddressInfo refreshAddresses() {
        AddressInfo addressInfo = collectAddresses();
        // An empty scan returns the last non-empty result instead of clearing it; before any
        // successful scan, that cache is itself empty.
        if (addressInfo.isEmpty()) {
            return cachedAddresses;
        }
        // Fields are copied into the one shared instance, so the cache object itself is never
        // replaced.
        cachedAddresses.copyFrom(addressInfo);
        return addressInfo;
    }

    static class AddressInfo {
        public String ipv4;
        public String ipv6LinkLocal;
        public String ipv6LinkLocalP2P;
        public String ipv6SiteLocal;

        public AddressInfo() {
        }

        public boolean isEmpty() {
            return ipv4 == null && ipv6LinkLocal == null && ipv6SiteLocal == null && ipv6LinkLocalP2P == null;
        }

        public void copyFrom(AddressInfo other) {
            if (other == null) return;

            this.ipv4 = other.ipv4;
            this.ipv6LinkLocal = other.ipv6LinkLocal;
            this.ipv6LinkLocalP2P = other.ipv6LinkLocalP2P;
            this.ipv6SiteLocal = other.ipv6SiteLocal;
        }

        @Override
        public String toString() {
            StringBuilder strBuf = new StringBuilder();
            strBuf.append("ipv4:" + ipv4);
            strBuf.append(", %n ipv6LinkLocal:" + ipv6LinkLocal);
            strBuf.append(", %n ipv6LinkLocalP2P:" + ipv6LinkLocalP2P);
            strBuf.append(", %n ipv6SiteLocal:" + ipv6SiteLocal);
            return strBuf.toString();
        }
    }

    /**
     * Declared after the methods but initialized when the class is initialized, before any static
     * method can run.
     */
    private static final AddressInfo cachedAddresses = new AddressInfo();

    @NonNull
    private static AddressInfo collectAddresses() {

        AddressInfo addressInfo = new AddressInfo();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            // Each slot keeps the last matching address seen, so with several interfaces the one
            // enumerated last wins.
            while (nis.hasMoreElements()) {
                NetworkInterface networkInterface = nis.nextElement();
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress.isLoopbackAddress()) continue;

                    // Upper-casing normalizes the scope id, e.g. "fe80::1%p2p0" becomes
                    // "FE80::1%P2P0".
                    String hostAddress = inetAddress.getHostAddress().toUpperCase(Locale.ENGLISH);
                    String address = stripScopeId(hostAddress);

                    if (inetAddress instanceof Inet4Address) {
                        addressInfo.ipv4 = address;
                    }
                    // Example: "FE80::1%P2P0" is stored as ipv6LinkLocalP2P "FE80::1", while the
                    // same address with scope "%WLAN0" goes to ipv6LinkLocal.
                    if (inetAddress instanceof Inet6Address && inetAddress.isLinkLocalAddress()) {
                        // the scope id still on the host address names the interface
                        if (isP2pInterface(hostAddress)) {
                            addressInfo.ipv6LinkLocalP2P = address;
                        } else {
                            addressInfo.ipv6LinkLocal = address;
                        }
                    }
                    if (inetAddress instanceof Inet6Address && inetAddress.isSiteLocalAddress()) {
                        addressInfo.ipv6SiteLocal = address;
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
        }
        // Also reached after a socket error or a null during the scan, returning whichever slots
        // were filled before it.
        return addressInfo;
    }

    private static boolean isP2pInterface(String address) {
        return address.endsWith("P2P0");
    }

    private static String stripScopeId(String address) {
        // Cuts everything from the first '%', e.g. "FE80::1%WLAN0" becomes "FE80::1"; IPv4 text
        // has no '%' and passes through unchanged.
        int index = address.indexOf('%');
        if (index >= 0) {
            address = address.substring(0, index);
        }
        return address;
    }

    public static void stopMonitoring() {
        // Does nothing when monitoring never started.
        if (connectivityReceiver == null) return;
        connectivityReceiver.unregister();
    }

    @NonNull
    public static String getAddress(@NonNull AddressType... addressTypes) {
        AddressInfo addressInfo = refreshAddresses();

        for (AddressType addressType : addressTypes) {
            String address = selectAddress(addressInfo, addressType);
            if (address != null) return address;
        }
        return "0.0.0.0";
    }

    private static String selectAddress(@NonNull AddressInfo addressInfo, @NonNull AddressType addressType) {
        switch (addressType) {
            case IPv4:
                return addressInfo.ipv4;
            case IPv6LinkLocal:
                return addressInfo.ipv6LinkLocal;
            case IPv6LinkLocalP2P:
                return addressInfo.ipv6LinkLocalP2P;
            case IPv6SiteLocal:
                return addressInfo.ipv6SiteLocal;
            default:
                // Unspecified has no slot and so never matches.
                return null;
        }
    }

    private static boolean hasPermission(Context applicationContext, String permission) {
        int result = applicationContext.checkCallingOrSelfPermission(permission);
        return PackageManager.PERMISSION_GRANTED == result;
    }

    private NetworkAddressHelper() {
    }
}
