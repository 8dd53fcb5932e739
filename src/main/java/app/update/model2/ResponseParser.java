/*
 * Turns the JSON text of an update query into an UpdateResponse with one UpdateInfo per usable
 * element of the data array. It also offers helpers for the installed version code and for
 * failed-install records. parseResponse hands each element to parseAppData. That method fills the
 * flat fields and passes the same UpdateInfo to parseAppSubData for the nested objects, which uses
 * parseDownloadData and parsePackageStrategy. Each level catches its own JSONException, so a bad
 * value drops only the part being parsed at that level. All methods are static and share no state.
 */
package app.update.model2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import app.update4.PackageStrategy;
import app.update4.PatchInfo;
import app.update4.UpdateInfo;
import app.update4.UpdateResponse;
import app.update4.VersionRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {


    /**
     * Returns empty for null or empty text, and also for a JSONException at this level: text that
     * is not an object, a data value that is not an array, an element that is not an object, or an
     * errorCode that is not numeric. An absent data, errorCode or errorMessage key just leaves
     * that setter uncalled, so a response with none of these keys is still returned present.
     */
    public static Optional<UpdateResponse> parseResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            return Optional.empty();
        }
        UpdateResponse response = new UpdateResponse();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("data")) {
                List<UpdateInfo> dataList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements that parseAppData rejects are skipped, so three elements where one
                    // has verCode "abc" give a list of two.
                    Optional<UpdateInfo> updateInfoOptional = parseAppData(jsonArray.getJSONObject(i));
                    if (updateInfoOptional != null && updateInfoOptional.isPresent()) {
                        dataList.add(updateInfoOptional.get());
                    }
                }
                response.setData(dataList);
            }

            if (jsonObject.has("errorCode")) {
                response.setErrorCode(jsonObject.getInt("errorCode"));
            }

            if (jsonObject.has("errorMessage")) {
                response.setErrorMessage(jsonObject.getString("errorMessage"));
            }
            return Optional.of(response);
        } catch (JSONException e) {
            LogUtil.logError("Character_OUC", "getSingleAppResponse JSONException is " + e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Reads the installed versionCode from PackageManager and widens the int to a long. A null
     * context or a package that is not installed returns Long.MAX_VALUE, which is greater than or
     * equal to any verCode parsed here.
     */
    public static long getVersionCode(String packageName, Context context) {
        try {
            if (context == null) {
                LogUtil.logWarn("Character_OUC", "getVersionCode context null");
                return Long.MAX_VALUE;
            }
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("Character_OUC", "getVersionCode: NameNotFoundException = " + e.getMessage());
            return Long.MAX_VALUE;
        }
    }

    /**
     * A list that SystemInfoUtils.isListNotEmpty rejects gives false without scanning. Otherwise
     * the result is true as soon as one record's type equals failedType.
     */
    public static boolean containsFailedType(List<InstallFailedRecordUtil.FailedMode> failedModeList, String failedType) {
        if (!SystemInfoUtils.isListNotEmpty(failedModeList)) {
            return false;
        }
        if (failedModeList.stream().anyMatch(it -> isSameType(failedType, it))) {
            return true;
        }
        return false;
    }

    private static boolean isSameType(String failedType, InstallFailedRecordUtil.FailedMode failedMode) {
        // TextUtils.equals tolerates nulls, so a null failedType matches a record whose type is
        // also null.
        return TextUtils.equals(failedMode.getType(), failedType);
    }

    /**
     * Copies each optional top-level key onto a new UpdateInfo. getLong follows org.json coercion,
     * so verCode "120" reads as 120. A value like "abc" throws instead, and the whole entry is
     * dropped even if earlier fields were already set.
     */
    private static Optional<UpdateInfo> parseAppData(JSONObject data) {
        if (data == null) {
            return Optional.empty();
        }
        try {
            UpdateInfo updateInfo = new UpdateInfo();
            if (data.has("verUptDes")) {
                updateInfo.setUpdateDescription(data.getString("verUptDes"));
            }

            if (data.has("imgUrl")) {
                updateInfo.setImageUrl(data.getString("imgUrl"));
            }

            if (data.has("verCode")) {
                updateInfo.setVersionCode(data.getLong("verCode"));
            }

            if (data.has("verName")) {
                updateInfo.setVersionName(data.getString("verName"));
            }

            if (data.has("packageName")) {
                updateInfo.setPackageName(data.getString("packageName"));
            }

            if (data.has("apkIdentifier")) {
                updateInfo.setApkIdentifier(data.getString("apkIdentifier"));
            }

            if (data.has("apkSignMultiple")) {
                updateInfo.setApkSignature(data.getString("apkSignMultiple"));
            }

            if (data.has("fileSize")) {
                updateInfo.setFileSize(data.getLong("fileSize"));
            }

            // The keys downloadUrlMetaPath and fileSize are read again inside each nested object
            // by parseDownloadData, which stores them in a PatchInfo.
            if (data.has("downloadUrlMetaPath")) {
                updateInfo.setDownloadMetaPath(data.getString("downloadUrlMetaPath"));
            }
            // Reached only after every flat field has parsed. parseAppSubData always returns a
            // present value, so from this point the entry is kept.
            return parseAppSubData(data, updateInfo);
        } catch (JSONException e) {
            LogUtil.logError("Character_OUC", "parseSingleResponeData JSONException is " + e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Maps downloadUrlMetaPath to url, fileSize to size, fileIdentifier to hash and diffType to
     * diffType. An object with none of these keys still yields a present, empty PatchInfo.
     */
    private static Optional<PatchInfo> parseDownloadData(JSONObject data) {
        if (data == null) {
            return Optional.empty();
        }
        try {
            PatchInfo downloadResult = new PatchInfo();
            if (data.has("downloadUrlMetaPath")) {
                downloadResult.setUrl(data.getString("downloadUrlMetaPath"));
            }
            if (data.has("fileSize")) {
                downloadResult.setSize(data.getLong("fileSize"));
            }
            if (data.has("fileIdentifier")) {
                downloadResult.setHash(data.getString("fileIdentifier"));
            }
            if (data.has("diffType")) {
                downloadResult.setDiffType(data.getString("diffType"));
            }
            return Optional.of(downloadResult);
        } catch (JSONException e) {
            LogUtil.logError("Character_OUC", "parseSingleResponeDownResult JSONException is " + e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Builds one VersionRange per element, copying start and end when they are present, and keeps
     * ranges that have neither key. For example, [{"start":100,"end":200}] gives one range from
     * 100 to 200. An empty array returns empty, so no strategy is set.
     */
    private static Optional<PackageStrategy> parsePackageStrategy(JSONObject data) {
        if (data == null) {
            return Optional.empty();
        }
        try {
            JSONArray jsonArray = data.getJSONArray("targetVersionInfos");
            List<VersionRange> targetVersionInfos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if (item != null) {
                    VersionRange range = new VersionRange();
                    if (item.has("start")) {
                        range.setStart(item.getLong("start"));
                    }
                    if (item.has("end")) {
                        range.setEnd(item.getLong("end"));
                    }
                    targetVersionInfos.add(range);
                }
            }
            if (SystemInfoUtils.isListNotEmpty(targetVersionInfos)) {
                PackageStrategy packageStrategy = new PackageStrategy();
                packageStrategy.setVersionCodeRanges(targetVersionInfos);
                return Optional.of(packageStrategy);
            }
        } catch (JSONException e) {
            LogUtil.logError("Character_OUC", "parseSingleResponePackageStrategy JSONException is " + e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Adds the nested parts to the UpdateInfo and always returns it present. The four steps share
     * one try block, so a JSONException keeps what was already set and skips the rest. If vdex is
     * a string, diffApk stays set, but profileFile and packageStrategy are never read.
     */
    private static Optional<UpdateInfo> parseAppSubData(JSONObject data, UpdateInfo updateInfo) {
        if (data == null) {
            return Optional.of(updateInfo);
        }
        try {
            if (data.has("diffApk")) {
                Optional<PatchInfo> patchInfoOptional = parseDownloadData(data.getJSONObject("diffApk"));
                if (patchInfoOptional != null && patchInfoOptional.isPresent()) {
                    updateInfo.setDiffApk(patchInfoOptional.get());
                }
            }

            if (data.has("vdex")) {
                Optional<PatchInfo> patchInfoOptional = parseDownloadData(data.getJSONObject("vdex"));
                if (patchInfoOptional != null && patchInfoOptional.isPresent()) {
                    updateInfo.setVdexFile(patchInfoOptional.get());
                }
            }

            if (data.has("profileFile")) {
                Optional<PatchInfo> patchInfoOptional = parseDownloadData(data.getJSONObject("profileFile"));
                if (patchInfoOptional != null && patchInfoOptional.isPresent()) {
                    updateInfo.setProfileFile(patchInfoOptional.get());
                }
            }
            if (data.has("packageStrategy")) {
                JSONObject strategyObj = data.getJSONObject("packageStrategy");
                // Without this check, a strategy object lacking targetVersionInfos would make
                // getJSONArray throw. With it, such an object is simply ignored.
                if (strategyObj != null && strategyObj.has("targetVersionInfos")) {
                    Optional<PackageStrategy> optional = parsePackageStrategy(strategyObj);
                    if (optional != null && optional.isPresent()) {
                        updateInfo.setPackageStrategy(optional.get());
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.logError("Character_OUC", "subParseSingleResponeData JSONException is " + e.getMessage());
        }
        return Optional.of(updateInfo);
    }
}
