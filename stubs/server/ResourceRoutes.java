/*
 * Stand-in for the update server's resource search (package type 18 of the version check), the
 * resource file lists, packages and change logs. From the resources it is given, it answers each
 * resource rule of a check (type, branch, device version) with the newest resource of the same
 * type and branch whose version is above the device's, and serves that resource's change log,
 * file list and package under RESOURCE_PATH + versionId.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResourceRoutes {
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    public static final String RESOURCE_PATH = "/resource/";

    private static final int RESOURCE_TYPE = 18;

    /**
     * One resource version the server offers: its type and branch, id, number, change log line
     * and package content.
     */
    public static final class Resource {
        final String type;

        final String branch;

        final String versionId;

        final String versionNumber;

        final String feature;

        final String packageContent;

        public Resource(String type, String branch, String versionId, String versionNumber, String feature,
                String packageContent) {
            this.type = type;
            this.branch = branch;
            this.versionId = versionId;
            this.versionNumber = versionNumber;
            this.feature = feature;
            this.packageContent = packageContent;
        }
    }

    private final LocalUpdateServer server;

    private final List<Resource> resources;

    private ResourceRoutes(LocalUpdateServer server, List<Resource> resources) {
        this.server = server;
        this.resources = new ArrayList<>(resources);
    }

    public static void register(LocalUpdateServer server, List<Resource> resources) {
        ResourceRoutes routes = new ResourceRoutes(server, resources);
        server.route(CHECK_PATH, (method, path, query, body) -> routes.check(body));
        server.route(RESOURCE_PATH, (method, path, query, body) -> routes.file(path));
    }

    private String check(String body) {
        JsonArray versionList = new JsonArray();
        JsonArray checkResults = new JsonArray();
        try {
            JsonArray packages = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("versionPackageRules");
            for (JsonElement element : packages) {
                JsonObject pkg = element.getAsJsonObject();
                if (pkg.get("versionPackageType").getAsInt() != RESOURCE_TYPE || !pkg.has("rules")) {
                    continue;
                }
                for (JsonElement rule : pkg.getAsJsonObject("rules").getAsJsonArray("resourceRules")) {
                    Resource newest = newest(rule.getAsJsonObject());
                    if (newest != null) {
                        versionList.add(versionEntry(newest));
                        checkResults.add(checkResult(newest));
                    }
                }
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | ClassCastException e) {
            return Answers.badRequest();
        }
        return Answers.check(versionList, checkResults);
    }

    /** The newest resource of the rule's type and branch above the rule's version, or null. */
    private Resource newest(JsonObject rule) {
        String type = rule.get("type").getAsString();
        String branch = rule.get("branch").getAsString();
        String current = rule.has("version") ? rule.get("version").getAsString() : "0";
        Resource newest = null;
        for (Resource resource : resources) {
            if (resource.type.equals(type) && resource.branch.equals(branch)
                    && Answers.compareVersions(resource.versionNumber, current) > 0
                    && (newest == null || Answers.compareVersions(resource.versionNumber, newest.versionNumber) > 0)) {
                newest = resource;
            }
        }
        return newest;
    }

    private JsonObject versionEntry(Resource resource) {
        return Answers.versionEntry(resource.versionId, resource.versionNumber,
                server.url() + RESOURCE_PATH + resource.versionId + "/");
    }

    private static JsonObject checkResult(Resource resource) {
        JsonObject info = new JsonObject();
        info.addProperty("type", resource.type);
        info.addProperty("branch", resource.branch);
        info.addProperty("version", resource.versionNumber);
        JsonObject result = Answers.checkResult(RESOURCE_TYPE, resource.versionId, resource.versionNumber,
                resource.versionNumber);
        result.add("blVersionInfo", Answers.upgradeTo(resource.versionNumber));
        result.addProperty("descriptPackageId", resource.versionId);
        result.add("resourceInfo", info);
        return result;
    }

    /**
     * RESOURCE_PATH + {versionId}/changelog.xml, .../full/filelist.xml and .../full/{versionId}.zip.
     */
    private String file(String path) {
        String[] parts = path.substring(RESOURCE_PATH.length()).split("/");
        for (Resource resource : resources) {
            if (!resource.versionId.equals(parts[0])) {
                continue;
            }
            String packageName = resource.versionId + ".zip";
            if (parts.length == 2 && "changelog.xml".equals(parts[1])) {
                return Answers.changelog(Collections.singletonList(resource.feature));
            }
            if (parts.length != 3 || !"full".equals(parts[1])) {
                return null;
            }
            if ("filelist.xml".equals(parts[2])) {
                return Answers.fileList("resource", packageName, resource.packageContent);
            }
            return packageName.equals(parts[2]) ? resource.packageContent : null;
        }
        return null;
    }
}
