/*
 * Stand-in for the carrier package (COTA) download server. From the packages and apps it is
 * given, it serves each package file and each app file at the url a check answer names for it
 * (packageUrl/appUrl); the COTA download fetches them and verifies them by their sha256.
 */
package server;

import java.util.HashMap;
import java.util.Map;

public final class CotaRoutes {
    public static final String PACKAGE_PATH = "/cota/package/";

    public static final String APP_PATH = "/cota/app/";

    private final Map<String, String> packages;

    private final Map<String, String> apps;

    private CotaRoutes(Map<String, String> packages, Map<String, String> apps) {
        this.packages = new HashMap<>(packages);
        this.apps = new HashMap<>(apps);
    }

    /**
     * @param packages package file content by COTA version id
     * @param apps app file content by app id
     */
    public static void register(LocalUpdateServer server, Map<String, String> packages, Map<String, String> apps) {
        CotaRoutes routes = new CotaRoutes(packages, apps);
        server.route(PACKAGE_PATH, (method, path, query, body) -> routes.file(routes.packages, path, PACKAGE_PATH, ".zip"));
        server.route(APP_PATH, (method, path, query, body) -> routes.file(routes.apps, path, APP_PATH, ".apk"));
    }

    public static String packageUrl(LocalUpdateServer server, String versionId) {
        return server.url() + PACKAGE_PATH + versionId + ".zip";
    }

    private String file(Map<String, String> files, String path, String prefix, String suffix) {
        String name = path.substring(prefix.length());
        if (!name.endsWith(suffix)) {
            return null;
        }
        return files.get(name.substring(0, name.length() - suffix.length()));
    }
}
