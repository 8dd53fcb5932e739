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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ResourceRoutes {
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    public static final String RESOURCE_PATH = "/resource/";

    private static final int RESOURCE_TYPE = 18;

    private static final Pattern NUMBER = Pattern.compile("\\d+");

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
            JsonObject bad = new JsonObject();
            bad.addProperty("status", -1);
            bad.addProperty("errMsg", "bad request");
            return bad.toString();
        }
        JsonObject answer = new JsonObject();
        if (checkResults.size() == 0) {
            answer.addProperty("status", 1);
            return answer.toString();
        }
        JsonObject result = new JsonObject();
        result.add("versionList", versionList);
        result.add("blVersionCheckResults", checkResults);
        answer.addProperty("status", 0);
        answer.add("result", result);
        return answer.toString();
    }

    /** The newest resource of the rule's type and branch above the rule's version, or null. */
    private Resource newest(JsonObject rule) {
        String type = rule.get("type").getAsString();
        String branch = rule.get("branch").getAsString();
        String current = rule.has("version") ? rule.get("version").getAsString() : "0";
        Resource newest = null;
        for (Resource resource : resources) {
            if (resource.type.equals(type) && resource.branch.equals(branch)
                    && compare(resource.versionNumber, current) > 0
                    && (newest == null || compare(resource.versionNumber, newest.versionNumber) > 0)) {
                newest = resource;
            }
        }
        return newest;
    }

    private JsonObject versionEntry(Resource resource) {
        JsonObject entry = new JsonObject();
        entry.addProperty("versionId", resource.versionId);
        entry.addProperty("versionNumber", resource.versionNumber);
        entry.addProperty("url", server.url() + RESOURCE_PATH + resource.versionId + "/");
        entry.addProperty("storageType", 0);
        return entry;
    }

    private static JsonObject checkResult(Resource resource) {
        JsonObject blVersion = new JsonObject();
        blVersion.addProperty("blVersionType", 1);
        blVersion.addProperty("updateAction", "upgrade");
        blVersion.addProperty("targetBlVersionNumber", resource.versionNumber);
        JsonObject info = new JsonObject();
        info.addProperty("type", resource.type);
        info.addProperty("branch", resource.branch);
        info.addProperty("version", resource.versionNumber);
        JsonObject target = new JsonObject();
        target.addProperty("versionPackageType", RESOURCE_TYPE);
        target.addProperty("versionNumber", resource.versionNumber);
        target.addProperty("displayVersionNumber", resource.versionNumber);
        JsonArray targets = new JsonArray();
        targets.add(target);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("versionPackageType", RESOURCE_TYPE);
        pkg.addProperty("packageIndex", 0);
        pkg.addProperty("versionId", resource.versionId);
        JsonArray packages = new JsonArray();
        packages.add(pkg);
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        result.addProperty("blVersionType", 1);
        result.add("blVersionInfo", blVersion);
        result.addProperty("descriptPackageId", resource.versionId);
        result.add("resourceInfo", info);
        result.add("targetBlComponents", targets);
        result.add("updatePackages", packages);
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
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n<default-language name=\"en-us\"/>\n"
                        + "<language name=\"en-us\">\n<features>\n<feature title=\"" + resource.feature + "\">"
                        + resource.feature + "</feature>\n</features>\n</language>\n</root>\n";
            }
            if (parts.length != 3 || !"full".equals(parts[1])) {
                return null;
            }
            byte[] content = resource.packageContent.getBytes(StandardCharsets.UTF_8);
            if ("filelist.xml".equals(parts[2])) {
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><packageType>resource</packageType><files><file>"
                        + "<spath>" + packageName + "</spath><sha256>" + sha256(content) + "</sha256>"
                        + "<size>" + content.length + "</size></file></files></root>";
            }
            return packageName.equals(parts[2]) ? resource.packageContent : null;
        }
        return null;
    }

    private static int compare(String first, String second) {
        Matcher left = NUMBER.matcher(first);
        Matcher right = NUMBER.matcher(second == null ? "" : second);
        while (true) {
            boolean hasLeft = left.find();
            boolean hasRight = right.find();
            if (!hasLeft || !hasRight) {
                return hasLeft ? 1 : (hasRight ? -1 : 0);
            }
            int diff = new BigInteger(left.group()).compareTo(new BigInteger(right.group()));
            if (diff != 0) {
                return diff;
            }
        }
    }

    private static String sha256(byte[] content) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
