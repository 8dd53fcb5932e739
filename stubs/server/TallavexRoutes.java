/*
 * Stand-in for the server the TV update packages are downloaded from. It serves the packages it
 * is given by file name under PACKAGE_PATH; an unknown name gets 404.
 */
package server;

import java.util.HashMap;
import java.util.Map;

public final class TallavexRoutes {
    public static final String PACKAGE_PATH = "/tv/package/";

    private final Map<String, String> packages = new HashMap<>();

    /**
     * Offers a package with the given file name and content.
     */
    public TallavexRoutes addPackage(String fileName, String content) {
        packages.put(fileName, content);
        return this;
    }

    public void register(LocalUpdateServer server) {
        server.route(PACKAGE_PATH, (method, path, query, body) -> packages.get(path.substring(PACKAGE_PATH.length())));
    }
}
