/*
 * Routes of the local update server for the accessory part: the accessory firmware search, the
 * file list of each version, its package and its change log, and the update-auth answer, which
 * approves the versions offered and refuses any other. Answers are computed from the firmware
 * versions given to register() (a version taken out of the list is no longer offered).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public final class AccessoryRoutes {
    /**
     * Path of the search, as the app builds it (AccessoryUpdateManager.CHECK_PATH).
     */
    public static final String CHECK_PATH = "/accessory/check";

    /**
     * Where the app sends its update-auth request (UpdateAuthConstants.UPDATE_AUTH_PATH).
     */
    public static final String AUTH_PATH = "/updateauth/update_auth.sa";

    private static final String FIRMWARE_PATH = "/accessory/firmware/";

    /**
     * One firmware version offered for a device model.
     */
    public static final class Firmware {
        final String deviceName;

        final String version;

        final String versionId;

        final String packageContent;

        final List<String> changes;

        public Firmware(String deviceName, String version, String versionId, String packageContent) {
            this(deviceName, version, versionId, packageContent, Collections.emptyList());
        }

        /**
         * A version with a change log of the given features.
         */
        public Firmware(String deviceName, String version, String versionId, String packageContent,
                List<String> changes) {
            this.deviceName = deviceName;
            this.version = version;
            this.versionId = versionId;
            this.packageContent = packageContent;
            this.changes = changes;
        }

        /**
         * The search takes the file of the list that ends in ".bin" as the package.
         */
        String packageName() {
            return versionId + ".bin";
        }
    }

    private AccessoryRoutes() {
    }

    /**
     * Registers the routes on the server.
     */
    public static void register(LocalUpdateServer server, List<Firmware> firmwares) {
        server.route(CHECK_PATH, (method, path, query, body) -> check(server.url(), body, firmwares));
        server.route(FIRMWARE_PATH, (method, path, query, body) -> file(path, firmwares));
        server.route(AUTH_PATH, (method, path, query, body) -> Answers.updateAuth(body,
                versionId -> firmwares.stream().filter(firmware -> firmware.versionId.equals(versionId))
                        .map(firmware -> firmware.version).findFirst().orElse(null)));
    }

    /**
     * The search: every version for the device model of the request that differs from the
     * firmware it runs.
     */
    private static String check(String baseUrl, String body, List<Firmware> firmwares) {
        try {
            JSONObject rules = new JSONObject(body).getJSONObject("rules");
            String deviceName = rules.optString("DeviceName");
            String running = rules.optString("Firmware");
            JSONArray components = new JSONArray();
            for (Firmware firmware : firmwares) {
                if (firmware.deviceName.equals(deviceName) && !firmware.version.equals(running)) {
                    components.put(new JSONObject()
                            .put("name", deviceName + " " + firmware.version)
                            .put("version", firmware.version)
                            .put("versionID", firmware.versionId)
                            .put("url", baseUrl + FIRMWARE_PATH + firmware.versionId + "/")
                            .put("description", "Firmware " + firmware.version)
                            .put("versionType", "release"));
                }
            }
            return new JSONObject().put("status", "0").put("autoPollingCycle", "7")
                    .put("components", components).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * /accessory/firmware/<versionId>/full/filelist.xml, /full/changelog.xml or /full/<package name>.
     */
    private static String file(String path, List<Firmware> firmwares) {
        String[] parts = path.substring(FIRMWARE_PATH.length()).split("/");
        if (parts.length != 3 || !"full".equals(parts[1])) {
            return null;
        }
        for (Firmware firmware : firmwares) {
            if (!firmware.versionId.equals(parts[0])) {
                continue;
            }
            if ("filelist.xml".equals(parts[2])) {
                byte[] content = firmware.packageContent.getBytes(StandardCharsets.UTF_8);
                return "<root><package>" + firmware.packageName() + "</package><files><file><spath>"
                        + firmware.packageName() + "</spath><sha256>" + Answers.sha256(firmware.packageContent)
                        + "</sha256><size>" + content.length + "</size></file></files></root>";
            }
            if ("changelog.xml".equals(parts[2])) {
                return firmware.changes.isEmpty() ? null : Answers.changelog(firmware.changes);
            }
            return firmware.packageName().equals(parts[2]) ? firmware.packageContent : null;
        }
        return null;
    }
}
