// Backend stand-in (stubs/server): path (and, where two hosts share a path, host) to handler.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {
    private final Map<String, Handler> exact = new HashMap<>();
    private final List<String[]> prefixKeys = new ArrayList<>();
    private final Map<String, Handler> prefixes = new HashMap<>();
    /** Name of the Routes class now registering, for the duplicate warning. */
    String owner = "server";
    private final Map<String, String> owners = new HashMap<>();

    /** Any host, exact path (any method). */
    public void on(String path, Handler h) {
        on(null, path, h);
    }

    /** One host only (e.g. "sdk.example"), exact path. Host routes win over any-host routes. */
    public void on(String host, String path, Handler h) {
        put(exact, key(host, path), h);
    }

    /** Any host, every path starting with prefix; Req.rest() gives what follows the prefix. */
    public void prefix(String prefix, Handler h) {
        prefix(null, prefix, h);
    }

    public void prefix(String host, String prefix, Handler h) {
        String k = key(host, prefix);
        if (!prefixes.containsKey(k)) {
            prefixKeys.add(new String[]{host, prefix});
        }
        put(prefixes, k, h);
    }

    private void put(Map<String, Handler> map, String k, Handler h) {
        if (map.containsKey(k)) {
            StubServer.log("route " + k + " of " + owner + " replaces the one of " + owners.get(k));
        }
        map.put(k, h);
        owners.put(k, owner);
    }

    private static String key(String host, String path) {
        return (host == null ? "*" : host.toLowerCase()) + path;
    }

    Handler find(Req q) {
        String host = q.host(), path = q.path();
        Handler h = exact.get(key(host, path));
        if (h == null) {
            h = exact.get(key(null, path));
        }
        if (h != null) {
            return h;
        }
        String[] best = null;
        for (String[] p : prefixKeys) {
            if ((p[0] == null || p[0].equalsIgnoreCase(host)) && path.startsWith(p[1])) {
                if (best == null || p[1].length() > best[1].length()
                        || (p[1].length() == best[1].length() && p[0] != null)) {
                    best = p;
                }
            }
        }
        if (best == null) {
            return null;
        }
        q.rest = path.substring(best[1].length());
        return prefixes.get(key(best[0], best[1]));
    }
}
