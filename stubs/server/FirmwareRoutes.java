/*
 * Stand-in for the firmware update server's version check and file lists, and for its ROM survey
 * service. From the versions it is given, it answers a check with the newest version above the
 * device's (the request's commonRules.DeviceDisplayVersion), and serves each version's file list,
 * changelog and package. From the surveys it is given (by device language), it answers a survey fetch.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FirmwareRoutes {
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    private static final String FIRMWARE_PATH = "/firmware/";

    private static final String PACKAGE_NAME = "update.zip";

    public static final String SURVEY_PATH = "/survey/SurveyBusiness/getSurveyV2Ext/";

    /**
     * One firmware version the server offers: its id, number, display name, package bytes and
     * the features its changelog lists (its display name when none are given).
     */
    public static final class Version {
        final String versionId;

        final String versionNumber;

        final String displayName;

        final String packageContent;

        final List<String> changelog;

        public Version(String versionId, String versionNumber, String displayName, String packageContent) {
            this(versionId, versionNumber, displayName, packageContent, Collections.singletonList(displayName));
        }

        public Version(String versionId, String versionNumber, String displayName, String packageContent,
                List<String> changelog) {
            this.versionId = versionId;
            this.versionNumber = versionNumber;
            this.displayName = displayName;
            this.packageContent = packageContent;
            this.changelog = new ArrayList<>(changelog);
        }
    }

    private final LocalUpdateServer server;

    private final List<Version> versions;

    private FirmwareRoutes(LocalUpdateServer server, List<Version> versions) {
        this.server = server;
        this.versions = new ArrayList<>(versions);
    }

    public static void register(LocalUpdateServer server, List<Version> versions) {
        FirmwareRoutes routes = new FirmwareRoutes(server, versions);
        server.route(CHECK_PATH, (method, path, query, body) -> routes.check(body));
        server.route(FIRMWARE_PATH, (method, path, query, body) -> routes.file(path));
    }

    /**
     * Answers survey fetches: the survey (id, url) of the request's language, or none.
     */
    public static void registerSurveys(LocalUpdateServer server, Map<String, String[]> surveysByLanguage) {
        server.route(SURVEY_PATH, (method, path, query, body) -> {
            JsonObject answer = new JsonObject();
            String language;
            try {
                language = JsonParser.parseString(body).getAsJsonObject().get("language").getAsString();
            } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
                answer.addProperty("responseCode", "400");
                return answer.toString();
            }
            answer.addProperty("responseCode", "200");
            String[] survey = surveysByLanguage.get(language);
            if (survey != null) {
                JsonObject data = new JsonObject();
                data.addProperty("id", survey[0]);
                data.addProperty("surveyUrl", survey[1]);
                answer.add("responseData", data);
            }
            return answer.toString();
        });
    }

    private String check(String body) {
        String current;
        try {
            JsonObject rules = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("commonRules");
            current = rules.get("DeviceDisplayVersion").getAsString();
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
            return Answers.badRequest();
        }
        Version newest = null;
        for (Version version : versions) {
            if (Answers.compareVersions(version.versionNumber, current) > 0
                    && (newest == null || Answers.compareVersions(version.versionNumber, newest.versionNumber) > 0)) {
                newest = version;
            }
        }
        JsonArray versionList = new JsonArray();
        JsonArray checkResults = new JsonArray();
        if (newest != null) {
            versionList.add(Answers.versionEntry(newest.versionId, newest.versionNumber,
                    server.url() + FIRMWARE_PATH + newest.versionId + "/"));
            JsonObject checkResult = Answers.checkResult(2, newest.versionId, newest.versionNumber, newest.displayName);
            checkResult.addProperty("descriptPackageId", newest.versionId);
            checkResults.add(checkResult);
        }
        return Answers.check(versionList, checkResults);
    }

    /**
     * /firmware/{versionId}/full/filelist.xml, .../full/changelog.xml and .../full/update.zip.
     */
    private String file(String path) {
        String[] parts = path.substring(FIRMWARE_PATH.length()).split("/");
        if (parts.length != 3 || !"full".equals(parts[1])) {
            return null;
        }
        for (Version version : versions) {
            if (!version.versionId.equals(parts[0])) {
                continue;
            }
            if ("filelist.xml".equals(parts[2])) {
                byte[] content = version.packageContent.getBytes(StandardCharsets.UTF_8);
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><files><file>"
                        + "<spath>" + PACKAGE_NAME + "</spath><md5>" + Answers.md5(version.packageContent) + "</md5>"
                        + "<size>" + content.length + "</size></file></files></root>";
            }
            if ("changelog.xml".equals(parts[2])) {
                return Answers.changelog(version.changelog);
            }
            return PACKAGE_NAME.equals(parts[2]) ? version.packageContent : null;
        }
        return null;
    }
}
