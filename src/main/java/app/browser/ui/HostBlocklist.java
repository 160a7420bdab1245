/*
 * Keeps a set of blocked host names, filled in the background by HostsLoader, and answers whether
 * a URL's host is in it. A lookup made before loading ends matches only the hosts read so far.
 */
package app.browser.ui;

import android.content.Context;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HostBlocklist {

    public static HostBlocklist instance;

    /**
     * Synchronized because the loader thread adds entries while other threads read them.
     */
    public Set<String> hosts = Collections.synchronizedSet(new HashSet<String>());

    public Context context;

    public HostBlocklist(Context context) {
        this.context = context;
        try {
            new Thread(new HostsLoader(this)).start();
        } catch (Exception e) {
            // any hosts err, then just dont use feature
        }
    }

    public boolean isBlocked(String url) {
        if ((url == null) || url.isEmpty()) {
            return false;
        }
        String lcUrl = url.toLowerCase();
        String host = HostBlocklist.extractHost(lcUrl);
        if (hosts.contains(host)) {
            return true;
        }
        return false;
    }

    /**
     * When the string is not a parseable URL, such as a bare host without a scheme, the whole
     * string is returned as the host.
     */
    public static String extractHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (Exception e) {
            return url;
        }
    }

}
