/*
 * Stand-in part: what the update servers' answers share across the routes of the local server
 * (the version check's envelope and entries, change logs, file lists, digests, version order).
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
import java.util.Base64;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Answers {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private Answers() {
    }

    /** A check the server can't read. */
    static String badRequest() {
        JsonObject bad = new JsonObject();
        bad.addProperty("status", -1);
        bad.addProperty("errMsg", "bad request");
        return bad.toString();
    }

    /** The check's answer: status 1 when nothing is newer, else status 0 with the versions found. */
    static String check(JsonArray versionList, JsonArray checkResults) {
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

    /** One entry of the versionList: where the version's files are. */
    static JsonObject versionEntry(String versionId, String versionNumber, String url) {
        JsonObject entry = new JsonObject();
        entry.addProperty("versionId", versionId);
        entry.addProperty("versionNumber", versionNumber);
        entry.addProperty("url", url);
        entry.addProperty("storageType", 0);
        return entry;
    }

    /** One blVersionCheckResult: the target component of the package type and its one package. */
    static JsonObject checkResult(int packageType, String versionId, String versionNumber, String displayNumber) {
        JsonObject target = new JsonObject();
        target.addProperty("versionPackageType", packageType);
        target.addProperty("versionNumber", versionNumber);
        target.addProperty("displayVersionNumber", displayNumber);
        JsonArray targets = new JsonArray();
        targets.add(target);
        JsonObject pkg = new JsonObject();
        pkg.addProperty("versionPackageType", packageType);
        pkg.addProperty("packageIndex", 0);
        pkg.addProperty("versionId", versionId);
        JsonArray packages = new JsonArray();
        packages.add(pkg);
        JsonObject result = new JsonObject();
        result.addProperty("status", 0);
        result.addProperty("blVersionType", 1);
        result.add("targetBlComponents", targets);
        result.add("updatePackages", packages);
        return result;
    }

    /** The blVersionInfo of an upgrade to versionNumber. */
    static JsonObject upgradeTo(String versionNumber) {
        JsonObject blVersion = new JsonObject();
        blVersion.addProperty("blVersionType", 1);
        blVersion.addProperty("updateAction", "upgrade");
        blVersion.addProperty("targetBlVersionNumber", versionNumber);
        return blVersion;
    }

    /**
     * The update-auth answer: "data=" + base64 of {updateToken, approvedVersionList} + "&sign=" +
     * its sha256, with status 0 for each asked version id that versionNumberOf knows (it gives its
     * version number, or null for a version the server does not offer) and 1 for any other.
     */
    static String updateAuth(String body, Function<String, String> versionNumberOf) {
        JsonObject data = new JsonObject();
        JsonArray approved = new JsonArray();
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonElement ids = request.get("versionIdList");
            JsonArray idList = ids.isJsonArray() ? ids.getAsJsonArray() : JsonParser.parseString(ids.getAsString())
                    .getAsJsonArray();
            for (JsonElement id : idList) {
                String versionNumber = versionNumberOf.apply(id.getAsString());
                JsonObject entry = new JsonObject();
                entry.addProperty("versionId", id.getAsString());
                entry.addProperty("versionNumber", versionNumber == null ? "" : versionNumber);
                entry.addProperty("status", versionNumber == null ? "1" : "0");
                approved.add(entry);
            }
            data.addProperty("updateToken", request.get("updateToken").getAsString());
        } catch (JsonSyntaxException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            return badRequest();
        }
        data.add("approvedVersionList", approved);
        String encoded = Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8));
        return "data=" + encoded + "&sign=" + sha256(encoded);
    }

    /** The file list of a package of one file, checked by its sha256. */
    static String fileList(String packageType, String packageName, String content) {
        return fileList(packageType, packageName, content.getBytes(StandardCharsets.UTF_8));
    }

    static String fileList(String packageType, String packageName, byte[] content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><packageType>" + packageType
                + "</packageType><files><file><spath>" + packageName + "</spath><sha256>" + sha256(content)
                + "</sha256><size>" + content.length + "</size></file></files></root>";
    }

    /** A change log in the root/language/features/feature form the app's parser reads. */
    static String changelog(List<String> titles) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n"
                + "<default-language name=\"en-us\"/>\n<language name=\"en-us\">\n<features>\n");
        for (String title : titles) {
            xml.append("<feature title=\"").append(escape(title)).append("\">").append(escape(title))
                    .append("</feature>\n");
        }
        return xml.append("</features>\n</language>\n</root>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** The SHA-256 of a served file, as lower-case hex. */
    public static String sha256(String content) {
        return sha256(content.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha256(byte[] content) {
        return digest("SHA-256", content, 64);
    }

    public static String md5(String content) {
        return digest("MD5", content.getBytes(StandardCharsets.UTF_8), 32);
    }

    private static String digest(String algorithm, byte[] content, int length) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(content);
            return String.format("%0" + length + "x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Orders versions by their numbers, segment by segment (8.0.0.99 before 8.0.0.100). */
    static int compareVersions(String first, String second) {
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
}
