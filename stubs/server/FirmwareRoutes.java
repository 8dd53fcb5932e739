/*
 * Stand-in for the firmware update server's version check and file lists, and for its ROM survey
 * service. From the versions it is given, it answers a check with the newest version above the
 * device's (the request's commonRules.deviceDisplayVersion), and serves each version's file list
 * and package. From the surveys it is given (by device language), it answers a survey fetch.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FirmwareRoutes {
    public static final String CHECK_PATH = "/blversion/v1/version/check";

    private static final String FIRMWARE_PATH = "/firmware/";

    private static final String PACKAGE_NAME = "update.zip";

    public static final String SURVEY_PATH = "/survey/SurveyBusiness/getSurveyV2Ext/";

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * One firmware version the server offers: its id, number, display name and package bytes.
     */
    public static final class Version {
        final String versionId;

        final String versionNumber;

        final String displayName;

        final String packageContent;

        public Version(String versionId, String versionNumber, String displayName, String packageContent) {
            this.versionId = versionId;
            this.versionNumber = versionNumber;
            this.displayName = displayName;
            this.packageContent = packageContent;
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
            current = rules.get("deviceDisplayVersion").getAsString();
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
            JsonObject bad = new JsonObject();
            bad.addProperty("status", -1);
            bad.addProperty("errMsg", "bad request");
            return bad.toString();
        }
        Version newest = null;
        for (Version version : versions) {
            if (compare(version.versionNumber, current) > 0
                    && (newest == null || compare(version.versionNumber, newest.versionNumber) > 0)) {
                newest = version;
            }
        }
        JsonObject answer = new JsonObject();
        if (newest == null) {
            answer.addProperty("status", 1);
            return answer.toString();
        }
        answer.addProperty("status", 0);
        answer.add("result", result(newest));
        return answer.toString();
    }

    private JsonObject result(Version version) {
        JsonObject item = new JsonObject();
        item.addProperty("versionId", version.versionId);
        item.addProperty("versionNumber", version.versionNumber);
        item.addProperty("url", server.url() + FIRMWARE_PATH + version.versionId + "/");
        item.addProperty("storageType", 0);
        JsonArray versionList = new JsonArray();
        versionList.add(item);

        JsonObject target = new JsonObject();
        target.addProperty("versionPackageType", 2);
        target.addProperty("versionNumber", version.versionNumber);
        target.addProperty("displayVersionNumber", version.displayName);
        JsonArray targets = new JsonArray();
        targets.add(target);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("versionPackageType", 2);
        pkg.addProperty("packageIndex", 0);
        pkg.addProperty("versionId", version.versionId);
        JsonArray packages = new JsonArray();
        packages.add(pkg);
        JsonObject checkResult = new JsonObject();
        checkResult.addProperty("status", 0);
        checkResult.addProperty("blVersionType", 1);
        checkResult.addProperty("descriptPackageId", version.versionId);
        checkResult.add("targetBlComponents", targets);
        checkResult.add("updatePackages", packages);
        JsonArray checkResults = new JsonArray();
        checkResults.add(checkResult);

        JsonObject result = new JsonObject();
        result.add("versionList", versionList);
        result.add("blVersionCheckResults", checkResults);
        return result;
    }

    /**
     * /firmware/{versionId}/full/filelist.xml and /firmware/{versionId}/full/update.zip.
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
                        + "<spath>" + PACKAGE_NAME + "</spath><md5>" + md5(content) + "</md5>"
                        + "<size>" + content.length + "</size></file></files></root>";
            }
            return PACKAGE_NAME.equals(parts[2]) ? version.packageContent : null;
        }
        return null;
    }

    private static int compare(String first, String second) {
        Matcher left = NUMBER.matcher(first);
        Matcher right = NUMBER.matcher(second);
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

    private static String md5(byte[] content) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
