/*
 * Filters FeatureModule lists by their type string, compared with ChangeLogDetail.TYPE_HEADER and
 * TYPE_END. Each public method turns a null list into an empty result ("" or an empty list) and
 * logs a warning. The list-returning methods drop null elements and build a new list rather than
 * editing the input.
 */
package com.hihonor.basemodule.changelog;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * ChangeLogDataUtility
 */
public class ChangeLogDataUtility {
    /**
     * private
     */
    private ChangeLogDataUtility() {
    }

    /**
     * Callers filter out nulls first; a module with a null type counts as content, since equals on
     * the constant returns false for null.
     */
    private static boolean isContentModule(FeatureModule featureModule) {
        return !ChangeLogDetail.TYPE_HEADER.equals(featureModule.getFeatureModuleType()) &&
                !ChangeLogDetail.TYPE_END.equals(featureModule.getFeatureModuleType());
    }

    /**
     * Checks for null itself because getGuideContent streams the list without removing null
     * elements.
     */
    private static boolean isHeaderModule(FeatureModule featureModule) {
        return featureModule != null && ChangeLogDetail.TYPE_HEADER.equals(featureModule.getFeatureModuleType());
    }

    /**
     * Unlike isContentModule, this keeps TYPE_END modules.
     */
    private static boolean isNotHeaderModule(FeatureModule featureModule) {
        return !ChangeLogDetail.TYPE_HEADER.equals(featureModule.getFeatureModuleType());
    }

    /**
     * 获取正文module
     *
     * @param featureModuleList featureModuleList
     * @return List<FeatureModule>
     */
    @NonNull
    public static List<FeatureModule> getContentFeatureModules(@NonNull List<FeatureModule> featureModuleList) {
        // Guards against null even though the parameter is marked NonNull.
        if (featureModuleList == null) {
            LogUtil.logWarn("HnUpdateService", "ChangelogDataUtility getContentFeatureModuleList is null");
            return Collections.emptyList();
        }
        // Example: [header, body, null, end] gives [body]; modules of any other type also pass.
        return featureModuleList.stream().filter(Objects::nonNull).filter(featureModel ->
                isContentModule(featureModel)).collect(Collectors.toList());
    }

    /**
     * 获取header module的引导文字
     *
     * @param featureModuleList featureModuleList
     * @return String
     */
    public static String getGuideContent(List<FeatureModule> featureModuleList) {
        if (featureModuleList == null) {
            LogUtil.logWarn("HnUpdateService", "ChangelogDataUtility getGuideContent is null");
            return "";
        }
        // Only the first header module is used; any later ones are ignored.
        FeatureModule headerModule = featureModuleList.stream().filter(featureModel ->
                isHeaderModule(featureModel)).findFirst().orElse(null);
        StringBuilder guideContent = new StringBuilder();
        if (headerModule != null) {
            List<Feature> featureList = headerModule.getFeatureList();
            for (Feature feature : featureList) {
                // Null features are skipped and contents are joined with no separator, so "A" and
                // "B" give "AB"; with no header the result is "".
                if (feature != null) {
                    guideContent.append(feature.getContent());
                }
            }
        }
        return guideContent.toString();
    }

    /**
     * 获取removed header module
     *
     * @param featureModuleList featureModuleList
     * @return List<FeatureModule>
     */
    @NonNull
    public static List<FeatureModule> getRemovedHeaderModules(List<FeatureModule> featureModuleList) {
        if (featureModuleList == null) {
            LogUtil.logWarn("HnUpdateService", "ChangelogDataUtility getRemovedHeaderFeatureModuleList is null");
            return Collections.emptyList();
        }
        // Example: [header, body, null, end] gives [body, end].
        return featureModuleList.stream().filter(Objects::nonNull).filter(featureModel ->
                isNotHeaderModule(featureModel)).collect(Collectors.toList());
    }
}
