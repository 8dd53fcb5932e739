/*
 * Stand-in for the parameter-package (para) server. From the packages it is given (item id,
 * version, file content: a para zip, or any text), it answers a para check with the packages
 * newer than the versions the request names for their items (with the classify line of a para
 * zip's version.txt), serves each package file at the url its answer gives (url + "full/" +
 * fileName, checked by its sha256), and accepts push-token reports.
 *
 * Check request: {"components":[{"itemId":"...","version":"1.0.0.1"}, ...]} (an item the request
 * does not name counts as version 0). Answer: {"status":0,"components":[...]} with the fields of
 * a ParaComponent, or status 1 when nothing is newer.
 *
 * Registered with the version check, the same packages answer its package type 15 rules
 * (paramRules: itemId, version) at BL_CHECK_PATH, which a resource client's parameter search
 * sends: each rule gets the newest package of its item above its version, whose change log and
 * file list are served beside the package (url + "changelog.xml", url + "full/filelist.xml").
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ParaRoutes {
    public static final String CHECK_PATH = "/para/v1/version/check";

    public static final String FILE_PATH = "/para/file/";

    public static final String TOKEN_PATH = "/para/pushToken";

    /** The version check (the resource and firmware servers' path), for package type 15 rules. */
    public static final String BL_CHECK_PATH = "/blversion/v1/version/check";

    private static final int PARA_TYPE = 15;

    /**
     * One parameter package the server offers.
     */
    public static final class Package {
        final String itemId;

        final String versionId;

        final String version;

        final int updateMode;

        final byte[] content;

        boolean showNotification;

        /**
         * @param version dotted version, e.g. 1.0.0.2
         * @param updateMode 0 hot (applies at once), 1 cold (needs a restart)
         */
        public Package(String itemId, String versionId, String version, int updateMode, String content) {
            this(itemId, versionId, version, updateMode, content.getBytes(StandardCharsets.UTF_8));
        }

        public Package(String itemId, String versionId, String version, int updateMode, byte[] content) {
            this.itemId = itemId;
            this.versionId = versionId;
            this.version = version;
            this.updateMode = updateMode;
            this.content = content;
        }

        /**
         * The device tells the user of this package's install result in a notification.
         */
        public Package notifying() {
            showNotification = true;
            return this;
        }
    }

    private final LocalUpdateServer server;

    private final List<Package> packages;

    private ParaRoutes(LocalUpdateServer server, List<Package> packages) {
        this.server = server;
        this.packages = new ArrayList<>(packages);
    }

    public static void register(LocalUpdateServer server, List<Package> packages) {
        registerRoutes(server, packages);
    }

    /**
     * As register, and the type 15 rules of the version check too (on a server that does not
     * answer that path with the resource, firmware or plugin routes).
     */
    public static void registerWithVersionCheck(LocalUpdateServer server, List<Package> packages) {
        ParaRoutes routes = registerRoutes(server, packages);
        server.route(BL_CHECK_PATH, (method, path, query, body) -> routes.paramCheck(body));
    }

    private static ParaRoutes registerRoutes(LocalUpdateServer server, List<Package> packages) {
        ParaRoutes routes = new ParaRoutes(server, packages);
        server.route(CHECK_PATH, (method, path, query, body) -> routes.check(body));
        server.routeBytes(FILE_PATH, (method, path, query, body) -> routes.file(path));
        server.route(TOKEN_PATH, (method, path, query, body) -> routes.token(body));
        return routes;
    }

    /**
     * The version as the para client compares it: segments after the first padded to 3 digits.
     */
    public static String numericVersion(String version) {
        String[] parts = version.split("\\.");
        StringBuilder builder = new StringBuilder(parts[0]);
        for (int i = 1; i < Math.min(parts.length, 4); i++) {
            builder.append(String.format("%03d", Integer.parseInt(parts[i])));
        }
        return builder.toString();
    }

    private String check(String body) {
        Map<String, String> deviceVersions = new HashMap<>();
        try {
            JsonArray components = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("components");
            for (JsonElement element : components) {
                JsonObject component = element.getAsJsonObject();
                deviceVersions.put(component.get("itemId").getAsString(), component.get("version").getAsString());
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            JsonObject bad = new JsonObject();
            bad.addProperty("status", -1);
            return bad.toString();
        }
        JsonArray offered = new JsonArray();
        for (Package pkg : packages) {
            String current = deviceVersions.getOrDefault(pkg.itemId, "0");
            if (new BigInteger(numericVersion(pkg.version)).compareTo(new BigInteger(numericVersion(current))) > 0) {
                offered.add(component(pkg));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", offered.size() == 0 ? 1 : 0);
        answer.add("components", offered);
        return answer.toString();
    }

    private JsonObject component(Package pkg) {
        JsonObject item = new JsonObject();
        item.addProperty("itemId", pkg.itemId);
        item.addProperty("versionId", pkg.versionId);
        item.addProperty("versionNumber", numericVersion(pkg.version));
        item.addProperty("displayVersionNumber", pkg.version);
        item.addProperty("fileName", pkg.itemId + ".zip");
        item.addProperty("hash", Answers.sha256(pkg.content));
        item.addProperty("byteSize", pkg.content.length);
        item.addProperty("url", server.url() + FILE_PATH + pkg.versionId + "/");
        item.addProperty("updateMode", pkg.updateMode);
        item.addProperty("updatePriority", 1);
        item.addProperty("conditionType", 1);
        item.addProperty("showNotification", pkg.showNotification);
        item.addProperty("classify", classify(pkg.content));
        return item;
    }

    /**
     * The classify line of the package's version.txt; null when the content holds none.
     */
    private static String classify(byte[] content) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if ("version.txt".equals(entry.getName())) {
                    for (String line : new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                        String[] keyValue = line.split("=", 2);
                        if (keyValue.length == 2 && "classify".equals(keyValue[0].trim())) {
                            return keyValue[1].trim();
                        }
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * The type 15 rules of a version check, each answered with the newest package of its item
     * above its version.
     */
    private String paramCheck(String body) {
        JsonArray versionList = new JsonArray();
        JsonArray checkResults = new JsonArray();
        try {
            JsonArray rulePackages = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("versionPackageRules");
            for (JsonElement element : rulePackages) {
                JsonObject rulePackage = element.getAsJsonObject();
                if (rulePackage.get("versionPackageType").getAsInt() != PARA_TYPE || !rulePackage.has("rules")) {
                    continue;
                }
                for (JsonElement rule : rulePackage.getAsJsonObject("rules").getAsJsonArray("paramRules")) {
                    Package newest = newest(rule.getAsJsonObject());
                    if (newest != null) {
                        versionList.add(Answers.versionEntry(newest.versionId, newest.version,
                                server.url() + FILE_PATH + newest.versionId + "/"));
                        checkResults.add(paramResult(newest));
                    }
                }
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | ClassCastException e) {
            return Answers.badRequest();
        }
        return Answers.check(versionList, checkResults);
    }

    private Package newest(JsonObject rule) {
        String itemId = rule.get("itemId").getAsString();
        String current = rule.has("version") ? rule.get("version").getAsString() : "0";
        Package newest = null;
        for (Package pkg : packages) {
            if (pkg.itemId.equals(itemId) && Answers.compareVersions(pkg.version, current) > 0
                    && (newest == null || Answers.compareVersions(pkg.version, newest.version) > 0)) {
                newest = pkg;
            }
        }
        return newest;
    }

    private static JsonObject paramResult(Package pkg) {
        JsonObject info = new JsonObject();
        info.addProperty("itemId", pkg.itemId);
        info.addProperty("version", pkg.version);
        JsonObject result = Answers.checkResult(PARA_TYPE, pkg.versionId, pkg.version, pkg.version);
        result.add("blVersionInfo", Answers.upgradeTo(pkg.version));
        result.addProperty("descriptPackageId", pkg.versionId);
        result.add("paramInfo", info);
        return result;
    }

    /**
     * /para/file/{versionId}/full/{itemId}.zip, and for the version check .../changelog.xml and
     * .../full/filelist.xml
     */
    private byte[] file(String path) {
        String[] parts = path.substring(FILE_PATH.length()).split("/");
        for (Package pkg : packages) {
            if (!pkg.versionId.equals(parts[0])) {
                continue;
            }
            if (parts.length == 2 && "changelog.xml".equals(parts[1])) {
                return Answers.changelog(Collections.singletonList(pkg.itemId + " " + pkg.version))
                        .getBytes(StandardCharsets.UTF_8);
            }
            if (parts.length != 3 || !"full".equals(parts[1])) {
                return null;
            }
            if ("filelist.xml".equals(parts[2])) {
                return Answers.fileList("para", pkg.itemId + ".zip", pkg.content).getBytes(StandardCharsets.UTF_8);
            }
            return (pkg.itemId + ".zip").equals(parts[2]) ? pkg.content : null;
        }
        return null;
    }


    private String token(String body) {
        JsonObject answer = new JsonObject();
        try {
            JsonParser.parseString(body).getAsJsonObject().get("deviceToken").getAsString();
            answer.addProperty("resultcode", 0);
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            answer.addProperty("resultcode", 1);
        }
        return answer.toString();
    }
}
