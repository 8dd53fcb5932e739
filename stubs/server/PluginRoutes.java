/*
 * Stand-in for the update server's plugin search (package types 19 and 21 of the version check)
 * and the plugin packages. From the plugin versions it is given, it answers each plugin rule of a
 * check (app package, installed plugins with their version codes) with every plugin of that app
 * the rule lists whose version code is above the listed one: a type 21 rule with the app's
 * "baseapk", a type 19 rule with its other plugins. It serves each offered version's file list
 * and package (a zip of the plugin's apk and its sha256 file) under PLUGIN_PATH + versionId, and
 * the change log of its description package under PLUGIN_PATH + versionId + DESCRIPTION +
 * "/changelog.xml".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PluginRoutes {
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    public static final String PLUGIN_PATH = "/plugin/";

    /** Suffix of a version's description package id. */
    public static final String DESCRIPTION = "-description";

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

        final List<String> changelog;

        public Plugin(String packageName, String pluginName, long versionCode, String versionId, String ruleAttr,
                String content) {
            this(packageName, pluginName, versionCode, versionId, ruleAttr, content, Collections.emptyList());
        }

        /** changelog: the feature texts of the version's change log (none: no description package). */
        public Plugin(String packageName, String pluginName, long versionCode, String versionId, String ruleAttr,
                String content, List<String> changelog) {
            this.changelog = new ArrayList<>(changelog);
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
        server.routeBytes(PLUGIN_PATH, (method, path, query, body) -> routes.file(path));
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
                    for (Plugin plugin : newer(rule.getAsJsonObject(), type)) {
                        versionList.add(versionEntry(plugin));
                        if (!plugin.changelog.isEmpty()) {
                            versionList.add(Answers.versionEntry(plugin.versionId + DESCRIPTION,
                                    String.valueOf(plugin.versionCode),
                                    server.url() + PLUGIN_PATH + plugin.versionId + DESCRIPTION + "/"));
                        }
                        checkResults.add(checkResult(plugin, type));
                    }
                }
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | ClassCastException e) {
            return Answers.badRequest();
        }
        return Answers.check(versionList, checkResults);
    }

    /**
     * The plugins of the rule's app that the rule lists, with a version code above the listed one:
     * "baseapk" for a type 21 rule, the other plugins for a type 19 rule.
     */
    private List<Plugin> newer(JsonObject rule, int type) {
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
            Long listed = installed.get(plugin.pluginName);
            if (plugin.packageName.equals(packageName) && listed != null && plugin.versionCode > listed
                    && (type == 21) == "baseapk".equals(plugin.pluginName)) {
                offered.add(plugin);
            }
        }
        return offered;
    }

    private JsonObject versionEntry(Plugin plugin) {
        JsonObject entry = Answers.versionEntry(plugin.versionId, String.valueOf(plugin.versionCode),
                server.url() + PLUGIN_PATH + plugin.versionId + "/");
        // what the app sends back when it asks for the version's change log
        entry.addProperty("upgradeParam", plugin.versionId);
        return entry;
    }

    private static JsonObject checkResult(Plugin plugin, int type) {
        String number = String.valueOf(plugin.versionCode);
        JsonObject info = new JsonObject();
        info.addProperty("packageName", plugin.packageName);
        info.addProperty("pluginName", plugin.pluginName);
        info.addProperty("pluginVersionCode", number);
        JsonObject result = Answers.checkResult(type, plugin.versionId, number, number);
        result.add("blVersionInfo", Answers.upgradeTo(number));
        result.add("pluginInfo", info);
        result.addProperty("releaseRuleAttr", plugin.ruleAttr);
        if (!plugin.changelog.isEmpty()) {
            result.addProperty("descriptPackageId", plugin.versionId + DESCRIPTION);
        }
        return result;
    }

    /**
     * PLUGIN_PATH + {versionId}/full/filelist.xml, .../full/{versionId}.zip, and
     * PLUGIN_PATH + {versionId}{DESCRIPTION}/changelog.xml.
     */
    private byte[] file(String path) {
        String[] parts = path.substring(PLUGIN_PATH.length()).split("/");
        for (Plugin plugin : plugins) {
            if ((plugin.versionId + DESCRIPTION).equals(parts[0]) && parts.length == 2
                    && "changelog.xml".equals(parts[1]) && !plugin.changelog.isEmpty()) {
                return Answers.changelog(plugin.changelog).getBytes(StandardCharsets.UTF_8);
            }
            if (!plugin.versionId.equals(parts[0]) || parts.length != 3 || !"full".equals(parts[1])) {
                continue;
            }
            String packageName = plugin.versionId + ".zip";
            byte[] zip = zip(plugin);
            if ("filelist.xml".equals(parts[2])) {
                return Answers.fileList("plugin", packageName, zip).getBytes(StandardCharsets.UTF_8);
            }
            return packageName.equals(parts[2]) ? zip : null;
        }
        return null;
    }

    /** The package: package/{pluginName}.apk holding the plugin's content, and package/filesha_restore.json with its sha256. */
    private static byte[] zip(Plugin plugin) {
        // In this stub the .apk entry holds only the UTF-8 bytes of content; it is not a real
        // Android apk, which is itself a zip archive with a manifest and code.
        byte[] apk = plugin.content.getBytes(StandardCharsets.UTF_8);
        String apkName = plugin.pluginName + ".apk";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "package/" + apkName, apk);
            put(zip, "package/filesha_restore.json",
                    ("{\"" + apkName + "\":\"" + Answers.sha256(apk) + "\"}").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0L);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

}
