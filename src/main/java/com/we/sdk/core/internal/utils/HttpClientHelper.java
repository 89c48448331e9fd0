/*
 * Finds the HTTP proxy, if any, for a request to a given URI and installs it as the default proxy
 * on an Apache HttpClient. applyProxy calls resolveProxyHost, which calls selectProxy and turns
 * the returned java.net.Proxy into an HttpHost, or into null when no proxy should be used. On
 * mobile networks before HONEYCOMB, selectProxy reads the per-context proxy settings; in every
 * other case it asks the default ProxySelector. The legacy-KitKat flag is computed once, in the
 * static initializer, when the class loads.
 */
package com.we.sdk.core.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class HttpClientHelper {
    /**
     * Fixed at class load, so a call never re-reads the build version.
     */
    private static final boolean legacyKitKat;
    private static final Set<String> internalHosts;

    public static boolean isLegacyKitKat() {
        return legacyKitKat;
    }

    private static boolean checkLegacyKitKat() {
        boolean result = false;
        // Make sure we are definitely on KitKat
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String versionString = Build.VERSION.RELEASE;
            // Releases 4.4.0 to 4.4.3 count as legacy KitKat.
            final int i = versionString.indexOf("4.4.");
            if (i >= 0) {
                // The length check keeps a bare "4.4" from indexing past the end. "4.4.2" gives i
                // = 0 and charAt(4) = '2', so true; "4.4" has length 3, which is not above 4, so
                // false; "4.4.4" gives '4', so false.
                result = (versionString.length() > i + "4.4.".length() && versionString.charAt(i + "4.4.".length()) <= '3');
            }
        }

        return result;
    }

    static {
        legacyKitKat = checkLegacyKitKat();
        internalHosts = new HashSet<>();
        internalHosts.add("10.0.0.172");
        internalHosts.add("10.0.0.200");
    }

    private HttpClientHelper() {
    }

    /**
     * When no usable proxy is found, the client's params are left untouched, so any proxy set
     * there earlier stays in effect.
     */
    public static void applyProxy(HttpClient client, Context context, URI uri) {
        HttpHost proxyHost = resolveProxyHost(context, uri);
        if (proxyHost != null) {
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
        }
    }

    private static Proxy selectProxy(Context context, URI uri) {
        assert context != null;

        Proxy proxy = Proxy.NO_PROXY;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network counts as not mobile and goes to the ProxySelector branch.
        boolean isMobileNetwork = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        if (isMobileNetwork && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            String proxyHost = android.net.Proxy.getHost(context);
            int proxyPort = android.net.Proxy.getPort(context);
            if (!TextUtils.isEmpty(proxyHost)) {
                // -1 means no port is configured, so 80 is used instead.
                if (proxyPort == -1) proxyPort = 80;
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            }
        } else {
            // The #select method can throw an IllegalArgumentException.
            try {
                if (isLegacyKitKat()) {
                    // On legacy KitKat the selection runs under a class-wide lock.
                    synchronized (HttpClientHelper.class) {
                        // Only the first entry of the selector's list is used; a direct connection
                        // comes back as the single NO_PROXY entry.
                        proxy = ProxySelector.getDefault().select(uri).get(0);
                    }
                } else {
                    proxy = ProxySelector.getDefault().select(uri).get(0);
                }
            } catch (IllegalArgumentException e) { /* Ignore this. */ }
        }

        return proxy;
    }

    private static HttpHost resolveProxyHost(Context context, URI uri) {
        String proxyHost = null;
        int proxyPort = -1;

        try {
            Proxy proxy = HttpClientHelper.selectProxy(context, uri);
            // Only HTTP proxies are used; DIRECT and SOCKS results leave proxyHost null, so the
            // method returns null.
            if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
                SocketAddress proxyAddress = proxy.address();
                if (proxyAddress instanceof InetSocketAddress) {
                    InetSocketAddress proxyInetSocketAddress = (InetSocketAddress) proxyAddress;
                    InetAddress proxyInetAddress = proxyInetSocketAddress.getAddress();
                    // A resolved address yields its numeric form; an unresolved one keeps the host
                    // name as it was configured.
                    if (proxyInetAddress != null) {
                        proxyHost = proxyInetAddress.getHostAddress();
                    } else {
                        proxyHost = proxyInetSocketAddress.getHostName();
                    }

                    try {
                        proxyPort = proxyInetSocketAddress.getPort();
                    } catch (Exception ignored) { }
                }
            }
        } catch (Exception exception) { /* Ignore this */ }

        if (!TextUtils.isEmpty(proxyHost)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && proxyHost.startsWith("127.0.0.1")) {
                return null;
            }
            // A port of -1 or 0 means none was given, so host:0 becomes host:80.
            if (proxyPort == -1 || proxyPort == 0) {
                proxyPort = 80;
            }
            return new HttpHost(proxyHost, proxyPort);
        }

        return null;
    }
}
