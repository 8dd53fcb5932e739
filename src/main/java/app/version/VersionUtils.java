/*
 * Builds the version strings shown for the device from system properties, CommonUtils values and
 * two group config XML files. getJointVersion splices a full version, a customization version and
 * a preload version into one "device name + version(...)" string. getDisplayJointVersion then
 * drops the text before the first space, and getFakeJointVersion can graft that tail onto the ROM
 * display version before insertDSuffix may add a "D". The GBC and GBP files are parsed into a
 * vendor-country to version map, which is resolved against the device's vendor country. The group
 * property getters fall back to BlConstants.cachedValue, and getGroupVersionSummary packs all of
 * them into one bracketed string.
 */
package app.version;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.SystemPropertiesEx;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

import app.update.blverify.BlConstants;

import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VersionUtils {
    /**
     * These are relative paths, so FileInputStream resolves them against the process's working
     * directory.
     */
    public static final String GBC_XML_PATH = "product_h/etc/groupcfg/GBC.xml";
    public static final String GBP_XML_PATH = "product_h/etc/groupcfg/GBP.xml";
    /**
     * Length of the "SP" prefix, and so the position where the digits after it must start.
     */
    private static final int START_INDEX = 2;

    /**
     * Looks up the map by the device's vendor country and falls back to the "other" entry. A
     * missing or empty value comes back as the literal "EMPTY", never null. For example, with no
     * entry for the device's country and "other" mapped to "", the result is "EMPTY".
     */
    public static String getBasePartCoupling(@NonNull HashMap<String, String> basePartCouplingInfo) {
        String basePartCoupling;
        String vendorCountry = CommonUtils.getVendorCountry();
        if (basePartCouplingInfo.containsKey(vendorCountry)) {
            basePartCoupling = basePartCouplingInfo.get(vendorCountry);
        } else {
            basePartCoupling = basePartCouplingInfo.get("other");
        }
        OucLog.debug("TallaVex", "getBasePartCoupling vendorCountry is : " + vendorCountry + " baseCoupling is : " + basePartCoupling);
        if (TextUtils.isEmpty(basePartCoupling)) {
            return "EMPTY";
        }
        return basePartCoupling;
    }

    public static String getDisplayVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        String displayVersion = version;
        try {
            displayVersion = displayVersion.substring(displayVersion.indexOf(" ") + 1);
        } catch (IndexOutOfBoundsException except) {
            OucLog.error("TallaVex", "getDisplayVersion IndexOutOfBoundsException is " + except.getMessage());
        } catch (Exception e) {
            OucLog.error("TallaVex", "getDisplayVersion Exception");
        }
        OucLog.debug("TallaVex", "getDisplayVersion() is " + displayVersion);
        return displayVersion;
    }

    // Returns the index just past the digits that follow the "SP" prefix.
    private static int skipVersionDigits(String curVersion) {
        int index = START_INDEX;
        int size = curVersion.length();
        // The caller has already checked that position 2 holds a digit. For "SP12C00" the loop
        // stops at 4, and the caller keeps "SP12".
        while (index < size && Character.isDigit(curVersion.charAt(index))) {
            index++;
        }
        return index;
    }

    public static String getGbcVersion() {
        return parseBasePartCouplingXml(GBC_XML_PATH);
    }

    public static String getGbpVersion() {
        return parseBasePartCouplingXml(GBP_XML_PATH);
    }

    public static String getBaseAllGroupVersion() {
        // BlConstants.cachedValue is returned when the property is unset, and the other group
        // property getters below use the same fallback.
        return SystemPropertiesEx.get("msc.sys.base_all_groupversion", BlConstants.cachedValue);
    }

    /**
     * Reads a group XML in which each group ends with a Custmization_Group_Base_Version or
     * Preload_Group_Base_Version tag, maps "vendor-country" to that group's version, then picks
     * the entry for this device. Any parse or I/O failure is logged, and the entries collected
     * before it are still used. A missing file leaves the map empty.
     */
    private static String parseBasePartCouplingXml(String xmlPath) {
        String vendorName = null;
        String country = null;
        String version = null;
        FileInputStream inputStream = null;
        HashMap<String, String> basePartCouplingInfo = new HashMap<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            inputStream = new FileInputStream(xmlPath);
            pullParser.setInput(inputStream, null);
            // The event codes follow XmlPullParser: 1 is END_DOCUMENT, 2 is START_TAG and 3 is
            // END_TAG. The loop ends only at the end of the document or on an exception.
            for (int event = pullParser.getEventType(); event != 1; event = pullParser.next()) {
                switch (event) {
                    case 2:
                        if ("vendor".equalsIgnoreCase(pullParser.getName())) {
                            // Moves past the start tag so that getText reads the content that
                            // follows it.
                            pullParser.next();
                            String vendorName2 = pullParser.getText();
                            vendorName = vendorName2;
                            break;
                        } else if ("country".equalsIgnoreCase(pullParser.getName())) {
                            pullParser.next();
                            String country2 = pullParser.getText();
                            country = country2;
                            break;
                        } else if ("version".equalsIgnoreCase(pullParser.getName())) {
                            pullParser.next();
                            String version2 = pullParser.getText();
                            version = version2;
                            break;
                        } else {
                            OucLog.debug("TallaVex", "pullParser.getName() = " + pullParser.getName());
                            break;
                        }
                    case 3:
                        // Closing a group stores the latest vendor, country and version. These are
                        // never reset between groups, so a group that lacks one of the tags reuses
                        // the previous group's value, and a tag never seen puts "null" into the
                        // key. A later group with the same key overwrites an earlier one.
                        if ("Custmization_Group_Base_Version".equalsIgnoreCase(pullParser.getName()) || "Preload_Group_Base_Version".equalsIgnoreCase(pullParser.getName())) {
                            String vendorAndCountry = vendorName + "-" + country;
                            basePartCouplingInfo.put(vendorAndCountry, version);
                            OucLog.debug("TallaVex", "BasePartCouplingInfo vendorAndCountry :  " + vendorAndCountry + " version : " + version);
                            break;
                        } else {
                            break;
                        }
                }
            }
        } catch (XmlPullParserException e) {
            OucLog.error("TallaVex", "parseBasePartCouplingXML XmlPullParserException " + e.getMessage());
        } catch (FileNotFoundException e2) {
            OucLog.error("TallaVex", "parseBasePartCouplingXML Exception");
        } catch (IOException e3) {
            OucLog.error("TallaVex", "parseBasePartCouplingXML IOException ", e3);
        } catch (Exception e4) {
            OucLog.error("TallaVex", "parseBasePartCouplingXML Exception");
        } finally {
            CommonUtils.closeStream(inputStream, "parseBasePartCouplingXML close inputStream !");
        }
        // Keys are built as vendor + "-" + country, so getVendorCountry must return that form to
        // match. Otherwise the "other-other" group applies, and if that is absent or empty the
        // cached default is returned.
        String vendorCountry = CommonUtils.getVendorCountry();
        if (basePartCouplingInfo.containsKey(vendorCountry)) {
            version = basePartCouplingInfo.get(vendorCountry);
        } else {
            version = basePartCouplingInfo.get("other-other");
        }
        OucLog.debug("TallaVex", "BasePartCouplingInfo vendorCountry :  " + vendorCountry + " version : " + version);
        if (TextUtils.isEmpty(version)) {
            return BlConstants.cachedValue;
        }
        return version;
    }

    public static String getCustAndBaseGroupVersion() {
        return SystemPropertiesEx.get("msc.sys.cust_and_base_groupversion", BlConstants.cachedValue);
    }

    public static String getCustAllGroupVersion() {
        return SystemPropertiesEx.get("msc.sys.cust_all_groupversion", BlConstants.cachedValue);
    }

    public static String getFakeJointVersion(String fullVersion, String version1, String version2) {
        if (TextUtils.isEmpty(fullVersion)) {
            String displayVersion = getDisplayVersion(CommonUtils.getRomVersion());
            String jointVersion = getDisplayJointVersion(CommonUtils.getBaseVersion(),
                    TextUtils.isEmpty(version1) ? CommonUtils.getCustVersion() : version1,
                    TextUtils.isEmpty(version2) ? CommonUtils.getPreloadVersion() : version2);
            StringBuffer fakeJointVersion = new StringBuffer();
            try {
                int displayDotIndex = displayVersion.lastIndexOf(".");
                int jointDotIndex = jointVersion.lastIndexOf(".");
                fakeJointVersion.append(StringUtils.safeSubstring(displayVersion, 0, displayDotIndex, displayVersion));
                fakeJointVersion.append(StringUtils.safeSubstring(jointVersion, jointDotIndex, jointVersion.length(), jointVersion));
            } catch (PatternSyntaxException e) {
                OucLog.error("TallaVex", "FakeJointVersion PatternSyntaxException is " + e.getMessage());
            } catch (Exception e2) {
                OucLog.error("TallaVex", "FakeJointVersion Exception");
            }
            OucLog.debug("TallaVex", "dispalyVersion is : " + displayVersion + " jointVersion is : " + jointVersion + " fakeJointVersion is : " + fakeJointVersion.toString());
            // If the splice fails, the buffer holds only what was appended before the failure,
            // possibly nothing, and that is what gets the D suffix check.
            return insertDSuffix(fakeJointVersion.toString());
        }
        return insertDSuffix(getDisplayJointVersion(fullVersion,
                TextUtils.isEmpty(version1) ? CommonUtils.getCustVersion() : version1,
                TextUtils.isEmpty(version2) ? CommonUtils.getPreloadVersion() : version2));
    }

    public static String getJointVersion(String fullVersion, String version1, String version2) {
        int verIndex = -1;
        StringBuffer jointVersoin = new StringBuffer();
        String remainString = null;
        try {
            jointVersoin.append(ConfigUtils.getDeviceName());
            jointVersoin.append(" ");
            if (!TextUtils.isEmpty(fullVersion)) {
                // Only the last space-separated token is used. Splitting it on "(" or ")" puts the
                // main version first and the bracketed part last.
                String[] strArr = fullVersion.split(" ");
                if (strArr[strArr.length - 1].contains("(")) {
                    String[] strArr2 = strArr[strArr.length - 1].split("\\(|\\)");
                    jointVersoin.append(strArr2[0]);
                    jointVersoin.append("(");
                    int index = 0;
                    // An "SP" followed by at least one digit is copied first, so the customization
                    // and preload parts land after it. The rest of the bracket, such as "C00" from
                    // "SP3C00", is kept in remainString and appended just before the closing
                    // parenthesis. Without an SP prefix, the whole bracketed part moves to the
                    // end.
                    if (strArr2[strArr2.length - 1].length() > START_INDEX && "SP".equals(strArr2[strArr2.length - 1].substring(0, START_INDEX)) && Character.isDigit(strArr2[strArr2.length - 1].charAt(START_INDEX))) {
                        index = skipVersionDigits(strArr2[strArr2.length - 1]);
                        jointVersoin.append(strArr2[strArr2.length - 1].substring(0, index));
                    }
                    remainString = strArr2[strArr2.length - 1].substring(index);
                    verIndex = 0;
                } else {
                    // With no bracket, the whole token is the main version and nothing is kept for
                    // the end.
                    jointVersoin.append(strArr[strArr.length - 1]);
                    jointVersoin.append("(");
                }
            }
            if (!TextUtils.isEmpty(version1)) {
                String[] strArr3 = version1.split("\\(|\\)");
                String[] strArr4 = strArr3[0].split("\\.");
                jointVersoin.append(strArr3[strArr3.length - 1]);
                jointVersoin.append("E");
                jointVersoin.append(strArr4[strArr4.length - 1]);
            }
            if (!TextUtils.isEmpty(version2)) {
                String[] strArr5 = version2.split("\\(|\\)");
                String[] strArr6 = strArr5[0].split("\\.");
                jointVersoin.append(strArr5[strArr5.length - 1].substring(strArr5[strArr5.length - 1].lastIndexOf("R")));
                jointVersoin.append("P");
                jointVersoin.append(strArr6[strArr6.length - 1]);
            }
            if (-1 != verIndex) {
                jointVersoin.append(remainString);
            }
            // The closing parenthesis is added even when fullVersion was empty and no opening one
            // was written.
            jointVersoin.append(")");
        } catch (IndexOutOfBoundsException e) {
            OucLog.error("TallaVex", "JointVersion IndexOutOfBoundsException is " + e.getMessage());
        } catch (Exception e2) {
            OucLog.error("TallaVex", "JointVersion Exception");
        }
        OucLog.debug("TallaVex", "JointVersion is : " + jointVersoin);
        return jointVersoin.toString();
    }

    public static String getGroupVersionSummary() {
        String baseAll = getBaseAllGroupVersion();
        String gbcVersion = getGbcVersion();
        String gbpVersion = getGbpVersion();
        String custAll = getCustAllGroupVersion();
        String custAndBase = getCustAndBaseGroupVersion();
        String preloadAll = getPreloadAllGroupVersion();
        String preloadAndBase = getPreloadAndBaseGroupVersion();
        // The format is "{baseAll,gbc,gbp};{custAll,custAndBase};{preloadAll,preloadAndBase}",
        // with each null or empty value shown as "NA". Both XML files are parsed again on every
        // call.
        return "{" + (TextUtils.isEmpty(baseAll) ? "NA" : baseAll) + "," + (TextUtils.isEmpty(gbcVersion) ? "NA" : gbcVersion) + "," + (TextUtils.isEmpty(gbpVersion) ? "NA" : gbpVersion) + "};{" + (TextUtils.isEmpty(custAll) ? "NA" : custAll) + "," + (TextUtils.isEmpty(custAndBase) ? "NA" : custAndBase) + "};{" + (TextUtils.isEmpty(preloadAll) ? "NA" : preloadAll) + "," + (TextUtils.isEmpty(preloadAndBase) ? "NA" : preloadAndBase) + "}";
    }

    public static String getPreloadAndBaseGroupVersion() {
        return SystemPropertiesEx.get("msc.sys.preload_and_base_groupversion", BlConstants.cachedValue);
    }

    public static String getPreloadAllGroupVersion() {
        return SystemPropertiesEx.get("msc.sys.preload_all_groupversion", BlConstants.cachedValue);
    }

    public static String insertDSuffix(String version) {
        if (!CommonUtils.needInsertDSuffix() || !version.contains("(")) {
            return version;
        }
        int index = version.indexOf("(");
        String preVersion = version.substring(0, index);
        if (TextUtils.isEmpty(preVersion) || !preVersion.endsWith("D")) {
            String newVersion = preVersion + "D" + version.substring(index);
            OucLog.debug("TallaVex", "insertD newVersion : " + newVersion);
            return newVersion;
        }
        return version;
    }

    /**
     * Cuts getJointVersion's result at its first space, so a device name that contains a space
     * keeps its later words.
     */
    public static String getDisplayJointVersion(String fullVersion, String version1, String version2) {
        String jointVersion = getJointVersion(fullVersion, version1, version2);
        String displayVersion = getDisplayVersion(jointVersion);
        return displayVersion;
    }

    /**
     * Replaces the leading token of localVersion with the ro.product.model property. An unset
     * model gives a result that starts with a space.
     */
    public static String buildModelVersion(String localVersion) {
        String displayVersion = getDisplayVersion(localVersion);
        String model = SystemPropertiesEx.get("ro.product.model", "");
        String newDisplayVersion = model + " " + displayVersion;
        OucLog.info("TallaVex", "replaceModelOfVersion:" + newDisplayVersion);
        return newDisplayVersion;
    }
}
