/*
 * Stand-in for the carrier package (COTA) check and download server. From the packages and apps it is
 * given, it answers a COTA check with the newest package for a carrier key of the request's SIM
 * cards (commonRules.vnkey "opkey1;opkey2") above the request's COTA version (the FirmWare of its
 * type-6 versionPackageRule), and with the apps newer than the version codes the rule's appInfos
 * name; it serves each package's file list and file, and each app file, at the urls its answer
 * gives; the COTA download fetches them and verifies them by their sha256.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CotaRoutes {
    public static final String CHECK_PATH = "/cota/v1/version/check";

    public static final String PACKAGE_PATH = "/cota/package/";

    public static final String APP_PATH = "/cota/app/";

    private static final String FILE_LIST = "/full/filelist.xml";

    /**
     * One carrier package the server offers: the SIM carrier key it is for, its id, version and
     * file content.
     */
    public static final class Package {
        final String opkey;

        final String versionId;

        final String version;

        final String content;

        public Package(String opkey, String versionId, String version, String content) {
            this.opkey = opkey;
            this.versionId = versionId;
            this.version = version;
            this.content = content;
        }
    }

    /**
     * One carrier app the server offers: its id, package, name, version code and name; selectRule
     * 1 is a required app.
     */
    public static final class App {
        final String appId;

        final String packageName;

        final String appName;

        final String versionCode;

        final String versionName;

        final int selectRule;

        final String content;

        public App(String appId, String packageName, String appName, String versionCode, String versionName,
                int selectRule, String content) {
            this.appId = appId;
            this.packageName = packageName;
            this.appName = appName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.selectRule = selectRule;
            this.content = content;
        }
    }

    private final LocalUpdateServer server;

    private final Map<String, String> packages;

    private final Map<String, String> apps;

    private final List<Package> offered;

    private final List<App> offeredApps;

    private CotaRoutes(LocalUpdateServer server, Map<String, String> packages, Map<String, String> apps,
            List<Package> offered, List<App> offeredApps) {
        this.server = server;
        this.packages = new HashMap<>(packages);
        this.apps = new HashMap<>(apps);
        this.offered = new ArrayList<>(offered);
        this.offeredApps = new ArrayList<>(offeredApps);
    }

    /**
     * Serves files only; a check finds nothing.
     *
     * @param packages package file content by COTA version id
     * @param apps app file content by app id
     */
    public static void register(LocalUpdateServer server, Map<String, String> packages, Map<String, String> apps) {
        register(new CotaRoutes(server, packages, apps, new ArrayList<>(), new ArrayList<>()));
    }

    /**
     * Serves these packages and apps and answers COTA checks from them.
     */
    public static void register(LocalUpdateServer server, List<Package> packages, List<App> apps) {
        Map<String, String> packageFiles = new HashMap<>();
        for (Package pkg : packages) {
            packageFiles.put(pkg.versionId, pkg.content);
        }
        Map<String, String> appFiles = new HashMap<>();
        for (App app : apps) {
            appFiles.put(app.appId, app.content);
        }
        register(new CotaRoutes(server, packageFiles, appFiles, packages, apps));
    }

    private static void register(CotaRoutes routes) {
        routes.server.route(PACKAGE_PATH, (method, path, query, body) -> routes.packageFile(path));
        routes.server.route(APP_PATH, (method, path, query, body) -> routes.file(routes.apps, path, APP_PATH, ".apk"));
        routes.server.route(CHECK_PATH, (method, path, query, body) -> routes.check(body));
    }

    public static String packageUrl(LocalUpdateServer server, String versionId) {
        return server.url() + PACKAGE_PATH + versionId + ".zip";
    }

    private String check(String body) {
        List<String> opkeys;
        String current;
        Map<String, String> installedApps = new HashMap<>();
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonElement vnkey = request.getAsJsonObject("commonRules").get("vnkey");
            opkeys = Arrays.asList((vnkey == null ? "" : vnkey.getAsString()).split(";"));
            JsonObject rules = null;
            for (JsonElement rule : request.getAsJsonArray("versionPackageRules")) {
                if (rule.getAsJsonObject().get("versionPackageType").getAsInt() == 6) {
                    rules = rule.getAsJsonObject().getAsJsonObject("rules");
                }
            }
            JsonElement firmware = rules == null ? null : rules.get("FirmWare");
            current = firmware == null ? "" : firmware.getAsString();
            JsonArray appInfos = rules == null ? null : rules.getAsJsonArray("appInfos");
            for (int i = 0; appInfos != null && i < appInfos.size(); i++) {
                JsonObject app = appInfos.get(i).getAsJsonObject();
                installedApps.put(app.get("appId").getAsString(), app.get("versionCode").getAsString());
            }
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | ClassCastException e) {
            return Answers.badRequest();
        }
        Package newest = null;
        for (Package pkg : offered) {
            if (opkeys.contains(pkg.opkey) && Answers.compareVersions(pkg.version, current) > 0
                    && (newest == null || Answers.compareVersions(pkg.version, newest.version) > 0)) {
                newest = pkg;
            }
        }
        JsonArray appList = new JsonArray();
        for (App app : offeredApps) {
            String installed = installedApps.get(app.appId);
            if (installed == null || Answers.compareVersions(app.versionCode, installed) > 0) {
                JsonObject info = new JsonObject();
                info.addProperty("appId", app.appId);
                info.addProperty("packageName", app.packageName);
                info.addProperty("appName", app.appName);
                info.addProperty("versionCode", app.versionCode);
                info.addProperty("versionName", app.versionName);
                info.addProperty("downloadUrl", server.url() + APP_PATH + app.appId + ".apk");
                info.addProperty("size", app.content.getBytes(StandardCharsets.UTF_8).length);
                info.addProperty("sha256", Answers.sha256(app.content));
                info.addProperty("selectRule", app.selectRule);
                appList.add(info);
            }
        }
        JsonObject answer = new JsonObject();
        if (newest == null && appList.size() == 0) {
            answer.addProperty("status", 1);
            return answer.toString();
        }
        JsonArray versionList = new JsonArray();
        JsonArray checkResults = new JsonArray();
        if (newest != null) {
            versionList.add(Answers.versionEntry(newest.versionId, newest.version,
                    server.url() + PACKAGE_PATH + newest.versionId + "/"));
            checkResults.add(Answers.checkResult(6, newest.versionId, newest.version, newest.version));
        }
        JsonObject result = new JsonObject();
        result.add("versionList", versionList);
        result.add("blVersionCheckResults", checkResults);
        JsonObject apps = new JsonObject();
        apps.add("appInfos", appList);
        result.add("appList", apps);
        answer.addProperty("status", 0);
        answer.add("result", result);
        return answer.toString();
    }

    /**
     * /cota/package/{versionId}.zip, /cota/package/{versionId}/full/filelist.xml and
     * /cota/package/{versionId}/full/{versionId}.zip.
     */
    private String packageFile(String path) {
        String name = path.substring(PACKAGE_PATH.length());
        if (name.endsWith(FILE_LIST)) {
            String versionId = name.substring(0, name.length() - FILE_LIST.length());
            for (Package pkg : offered) {
                if (pkg.versionId.equals(versionId)) {
                    return fileList(pkg);
                }
            }
            return null;
        }
        int slash = name.indexOf('/');
        if (slash >= 0 && !name.equals(name.substring(0, slash) + "/full/" + name.substring(0, slash) + ".zip")) {
            return null;
        }
        return file(packages, PACKAGE_PATH + (slash >= 0 ? name.substring(0, slash) + ".zip" : name),
                PACKAGE_PATH, ".zip");
    }

    /**
     * The package's file list: its version and carrier key, and its one file checked by sha256.
     */
    private static String fileList(Package pkg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><customVersionNumer>" + pkg.version
                + "</customVersionNumer><ro.config.cota.opkey>" + pkg.opkey + "</ro.config.cota.opkey>"
                + "<ro.product.CotaVersion>" + pkg.version + "</ro.product.CotaVersion><files><file><spath>"
                + pkg.versionId + ".zip</spath><sha256>" + Answers.sha256(pkg.content) + "</sha256><size>"
                + pkg.content.getBytes(StandardCharsets.UTF_8).length + "</size></file></files></root>";
    }

    private String file(Map<String, String> files, String path, String prefix, String suffix) {
        String name = path.substring(prefix.length());
        if (!name.endsWith(suffix)) {
            return null;
        }
        return files.get(name.substring(0, name.length() - suffix.length()));
    }
}
