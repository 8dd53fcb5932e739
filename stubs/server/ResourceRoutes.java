/*
 * Stand-in for the update server's resource search (package type 18 of the version check), the
 * resource file lists, packages and change logs. From the resources it is given, it answers each
 * resource rule of a check (type, branch, device version) with the newest resource of the same
 * type and branch whose version is above the device's, and serves that resource's change log,
 * file list and package under RESOURCE_PATH + versionId. Its update-auth answer approves the
 * versions it offers and refuses any other.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class ResourceRoutes {
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    public static final String RESOURCE_PATH = "/resource/";

    /** Where the app sends its update-auth request (UpdateAuthConstants.UPDATE_AUTH_PATH). */
    public static final String AUTH_PATH = "/updateauth/update_auth.sa";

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

        final byte[] packageContent;

        private CountDownLatch packageGate;

        public Resource(String type, String branch, String versionId, String versionNumber, String feature,
                String packageContent) {
            this(type, branch, versionId, versionNumber, feature, packageContent.getBytes(StandardCharsets.UTF_8));
        }

        public Resource(String type, String branch, String versionId, String versionNumber, String feature,
                byte[] packageContent) {
            this.type = type;
            this.branch = branch;
            this.versionId = versionId;
            this.versionNumber = versionNumber;
            this.feature = feature;
            this.packageContent = packageContent;
        }

        /** Half of the package is sent at first, the rest once the gate opens (LocalUpdateServer.holdRest). */
        public Resource heldUntil(CountDownLatch gate) {
            this.packageGate = gate;
            return this;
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
        server.routeBytes(RESOURCE_PATH, (method, path, query, body) -> routes.file(path));
        for (Resource resource : resources) {
            if (resource.packageGate != null) {
                server.holdRest(RESOURCE_PATH + resource.versionId + "/full/" + resource.versionId + ".zip",
                        resource.packageGate);
            }
        }
        server.route(AUTH_PATH, (method, path, query, body) -> Answers.updateAuth(body, id -> routes.resources.stream()
                .filter(r -> r.versionId.equals(id)).map(r -> r.versionNumber).findFirst().orElse(null)));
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
    private byte[] file(String path) {
        String[] parts = path.substring(RESOURCE_PATH.length()).split("/");
        for (Resource resource : resources) {
            if (!resource.versionId.equals(parts[0])) {
                continue;
            }
            String packageName = resource.versionId + ".zip";
            if (parts.length == 2 && "changelog.xml".equals(parts[1])) {
                return utf8(Answers.changelog(Collections.singletonList(resource.feature)));
            }
            if (parts.length != 3 || !"full".equals(parts[1])) {
                return null;
            }
            if ("filelist.xml".equals(parts[2])) {
                return utf8(fileList(packageName, resource.packageContent));
            }
            return packageName.equals(parts[2]) ? resource.packageContent : null;
        }
        return null;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The file list of a package of one file, checked by its sha256. */
    private static String fileList(String packageName, byte[] content) {
        String sha256;
        try {
            sha256 = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><packageType>resource</packageType><files><file>"
                + "<spath>" + packageName + "</spath><sha256>" + sha256 + "</sha256><size>" + content.length
                + "</size></file></files></root>";
    }
}
