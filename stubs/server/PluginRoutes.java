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
            return Answers.badRequest();
        }
        return Answers.check(versionList, checkResults);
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
        return Answers.versionEntry(plugin.versionId, String.valueOf(plugin.versionCode),
                server.url() + PLUGIN_PATH + plugin.versionId + "/");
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
            if ("filelist.xml".equals(parts[2])) {
                return Answers.fileList("plugin", packageName, plugin.content);
            }
            return packageName.equals(parts[2]) ? plugin.content : null;
        }
        return null;
    }
}
