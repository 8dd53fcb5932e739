/*
 * Stand-in for the changelog server of the update service (HnUpdateService, code 0
 * queryChangeLog). From the features it is given per version id, it serves each version's
 * changelog XML at CHANGELOG_PATH + versionId, in the root/language/features/feature form the
 * app's changelog parser reads; an unknown version is a 404.
 */
package server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FoundationRoutes {
    public static final String CHANGELOG_PATH = "/changelog/";

    private final Map<String, List<String>> features;

    private FoundationRoutes(Map<String, List<String>> features) {
        this.features = new HashMap<>(features);
    }

    /**
     * @param features the feature titles of each version, by version id
     */
    public static void register(LocalUpdateServer server, Map<String, List<String>> features) {
        FoundationRoutes routes = new FoundationRoutes(features);
        server.route(CHANGELOG_PATH, (method, path, query, body) -> routes.changelog(path));
    }

    public static String changelogUrl(LocalUpdateServer server, String versionId) {
        return server.url() + CHANGELOG_PATH + versionId;
    }

    private String changelog(String path) {
        List<String> titles = features.get(path.substring(CHANGELOG_PATH.length()));
        if (titles == null) {
            return null;
        }
        return Answers.changelog(titles);
    }
}
