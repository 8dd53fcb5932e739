/*
 * Stand-in for the update server's plugin search (package types 19 and 21 of the version check)
 * and the plugin packages. From the plugin versions it is given, it answers each plugin rule of a
 * check (app package, installed plugins with their version codes) with every plugin of that app
 * whose version code is above the installed one (a plugin the rule does not list counts as 0), and
 * serves each offered version's file list and package under PLUGIN_PATH + versionId.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PluginRoutes {
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    public static final String PLUGIN_PATH = "/plugin/";

    /**
     * One plugin version the server offers; ruleAttr is its release rule ("key=value|...").
     */
    public static final class Plugin {
        final String packageName;

        final String pluginName;

        final long versionCode;

        final String versionId;

        final String ruleAttr;

        final String content;

        public Plugin(String packageName, String pluginName, long versionCode, String versionId, String ruleAttr,
                String content) {
            this.packageName = packageName;
            this.pluginName = pluginName;
            this.versionCode = versionCode;
            this.versionId = versionId;
            this.ruleAttr = ruleAttr;
            this.content = content;
        }
    }

    private final LocalUpdateServer server;

    private final List<Plugin> plugins;

    private PluginRoutes(LocalUpdateServer server, List<Plugin> plugins) {
        this.server = server;
        this.plugins = new ArrayList<>(plugins);
    }

    public static void register(LocalUpdateServer server, List<Plugin> plugins) {
        PluginRoutes routes = new PluginRoutes(server, plugins);
        server.route(CHECK_PATH, (method, path, query, body) -> routes.check(body));
        server.route(PLUGIN_PATH, (method, path, query, body) -> routes.file(path));
    }

    private String check(String body) {
        JsonArray versionList = new JsonArray();
        JsonArray checkResults = new JsonArray();
        try {
            JsonArray packages = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("versionPackageRules");
            for (JsonElement element : packages) {
                JsonObject pkg = element.getAsJsonObject();
                int type = pkg.get("versionPackageType").getAsInt();
                if ((type != 19 && type != 21) || !pkg.has("rules") || !pkg.getAsJsonObject("rules").has("pluginRules")) {
                    continue;
                }
                for (JsonElement rule : pkg.getAsJsonObject("rules").getAsJsonArray("pluginRules")) {
                    for (Plugin plugin : newer(rule.getAsJsonObject())) {
                        versionList.add(versionEntry(plugin));
                        checkResults.add(checkResult(plugin, type));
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

    /** The plugins of the rule's app whose version code is above the installed one. */
    private List<Plugin> newer(JsonObject rule) {
        String packageName = rule.get("packageName").getAsString();
        Map<String, Long> installed = new HashMap<>();
        if (rule.has("pluginInfos") && rule.get("pluginInfos").isJsonArray()) {
            for (JsonElement info : rule.getAsJsonArray("pluginInfos")) {
                JsonObject plugin = info.getAsJsonObject();
                installed.put(plugin.get("pluginName").getAsString(), plugin.get("pluginVersionCode").getAsLong());
            }
        }
        List<Plugin> offered = new ArrayList<>();
        for (Plugin plugin : plugins) {
            if (plugin.packageName.equals(packageName)
                    && plugin.versionCode > installed.getOrDefault(plugin.pluginName, 0L)) {
                offered.add(plugin);
            }
        }
        return offered;
    }

    private JsonObject versionEntry(Plugin plugin) {
        JsonObject entry = new JsonObject();
        entry.addProperty("versionId", plugin.versionId);
        entry.addProperty("versionNumber", String.valueOf(plugin.versionCode));
        entry.addProperty("url", server.url() + PLUGIN_PATH + plugin.versionId + "/");
        entry.addProperty("storageType", 0);
        return entry;
    }

    private static JsonObject checkResult(Plugin plugin, int type) {
        String number = String.valueOf(plugin.versionCode);
        JsonObject blVersion = new JsonObject();
        blVersion.addProperty("blVersionType", 1);
        blVersion.addProperty("updateAction", "upgrade");
        blVersion.addProperty("targetBlVersionNumber", number);
        JsonObject info = new JsonObject();
        info.addProperty("packageName", plugin.packageName);
        info.addProperty("pluginName", plugin.pluginName);
        info.addProperty("pluginVersionCode", number);
        JsonObject target = new JsonObject();
        target.addProperty("versionPackageType", type);
        target.addProperty("versionNumber", number);
        target.addProperty("displayVersionNumber", number);
        JsonArray targets = new JsonArray();
        targets.add(target);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("versionPackageType", type);
        pkg.addProperty("packageIndex", 0);
        pkg.addProperty("versionId", plugin.versionId);
        JsonArray packages = new JsonArray();
        packages.add(pkg);
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        result.addProperty("blVersionType", 1);
        result.add("blVersionInfo", blVersion);
        result.add("pluginInfo", info);
        result.addProperty("releaseRuleAttr", plugin.ruleAttr);
        result.add("targetBlComponents", targets);
        result.add("updatePackages", packages);
        return result;
    }

    /**
     * PLUGIN_PATH + {versionId}/full/filelist.xml and .../full/{versionId}.zip.
     */
    private String file(String path) {
        String[] parts = path.substring(PLUGIN_PATH.length()).split("/");
        for (Plugin plugin : plugins) {
            if (!plugin.versionId.equals(parts[0]) || parts.length != 3 || !"full".equals(parts[1])) {
                continue;
            }
            String packageName = plugin.versionId + ".zip";
            byte[] content = plugin.content.getBytes(StandardCharsets.UTF_8);
            if ("filelist.xml".equals(parts[2])) {
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><packageType>plugin</packageType><files><file>"
                        + "<spath>" + packageName + "</spath><sha256>" + sha256(content) + "</sha256>"
                        + "<size>" + content.length + "</size></file></files></root>";
            }
            return packageName.equals(parts[2]) ? plugin.content : null;
        }
        return null;
    }

    private static String sha256(byte[] content) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
