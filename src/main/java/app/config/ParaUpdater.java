/*
 * Reads para update metadata and compares dotted version strings. getParaRegisterInfo asks
 * getDownloadCfgInfo for a config pair, then parses the version file named in slot 0 into a
 * key-value map through readVersionFile. getModuleVersion uses isVersionVerifyOk to reject a
 * current version without exactly four dot-separated parts, then compares versions by turning each
 * into a digit string with versionToNumber and parsing it as a long. chooseVersion and
 * parseRestartDelay are standalone helpers for a fallback version and a bounded restart delay. All
 * methods are static and keep no state.
 */
package app.config;

import android.text.TextUtils;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.StrUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;

public class ParaUpdater{

    /**
     * Inclusive upper bound for parseRestartDelay; with the minimum below, anything outside 5..30
     * becomes 0.
     */
    public static final long RESTART_DELAY_MAX=30;

    public static final long RESTART_DELAY_MIN=5;

    /**
     * readVersionFile checks the count after handling each line, so it reads up to one more line
     * than this.
     */
    public static final int MAX_LINES=100;

    public static final int MAX_RETRY=2;

    public static final String ACTION_CFG_UPDATED="hihonor.android.tallavex.intent.action.CFG_UPDATED";

    private static final int VERSION_SEGMENT_COUNT=4;

    private static final int SEGMENT_WIDTH=3;

    /**
     * Caps the segments versionToNumber reads and also sets trimTail's kept width as this value
     * minus one, so changing it changes both.
     */
    private static final int MAX_SEGMENT_COUNT=4;

    private static final String VERSION_FILE_NAME="version.txt";

    public static String[] getDownloadCfgInfo(String paraPath){

        // Returned as is when the lookup class is missing: 32 null slots, so getParaRegisterInfo
        // passes a null slot 0 to readVersionFile and gets an empty map.
        String[] downloadCfgInfo=new String[32];
        try{
            String versionPath;
            // Adds a separator only when absent: "/data/cota/para" and "/data/cota/para/" both
            // give "/data/cota/para/version.txt". A null paraPath throws NullPointerException
            // here, which is not caught.
            if(paraPath.endsWith(File.separator)){
                versionPath=paraPath+VERSION_FILE_NAME;
            }else{
                versionPath=paraPath+File.separator+VERSION_FILE_NAME;
            }
            downloadCfgInfo=HwCfgFilePolicy.getDownloadCfgFile(paraPath,versionPath);
        }catch(NoClassDefFoundError err){
            LogUtil.logError("PARA_OUC","getInfoFromVersionTxt error: "+err.getMessage());
        }
        return downloadCfgInfo;
    }

    // keeps the last three characters of the zero-padded segment
    private static String trimTail(String origin){
        // The start index is length minus three; callers only pass "000" plus fewer than three
        // characters, so length is 3 to 5 and the index stays 0 to 2, e.g. "0007" starts at 1.
        return StrUtils.safeSubString(origin,origin.length()-MAX_SEGMENT_COUNT+1,origin);
    }

    public static String chooseVersion(String curVer,String targetVer){
        String resultVer=curVer;
        if(TextUtils.isEmpty(curVer)){
            if(TextUtils.isEmpty(targetVer)){
                resultVer="0";
            }else{
                String[] targets=targetVer.split("\\.");
                // Needed because a target made only of dots, such as ".", splits to an empty
                // array; curVer then comes back as it was.
                if(targets.length>0){
                    resultVer=targets[0];
                }
            }
        }
        return resultVer;
    }

    public static long parseRestartDelay(String rawDelay){
        if(TextUtils.isEmpty(rawDelay)){
            return 0;
        }
        long delay=0;
        try{
            // A non-numeric string throws before delay is assigned, so it stays 0: "10" gives 10,
            // "40" and "3" give 0, "abc" gives 0; null or "" already returned 0 above.
            delay=Long.parseLong(rawDelay);
            if(delay<=RESTART_DELAY_MAX&&delay>=RESTART_DELAY_MIN){
            }
            else{
                delay=0;
            }
        }catch(NumberFormatException exception){
            LogUtil.logDebug("HnUpdateService","get restart delay time exception");
        }

        return delay;
    }

    public static Optional<String> getModuleVersion(String currentVersion,String lastVersion){
        String moduleVersion=null;
        try{
            if(isVersionVerifyOk(currentVersion)){
                if(TextUtils.isEmpty(lastVersion)){
                    return Optional.of(currentVersion);
                }
                if(Long.parseLong(versionToNumber(currentVersion))
                        >Long.parseLong(versionToNumber(lastVersion))){
                    moduleVersion=currentVersion;
                }else{
                    moduleVersion=lastVersion;
                }
                LogUtil.logDebug("PARA_OUC","getModuleVersion:"+moduleVersion+";currentVersion:"+currentVersion+";lastVersion:"+lastVersion);
            }else{
                return Optional.empty();
            }
        }catch(NumberFormatException e){
            // A segment with non-digits, or a digit string too long for a long, lands here and
            // leaves moduleVersion null, so an empty Optional is returned.
            LogUtil.logError("PARA_OUC","getModuleVersion error:"+e.getMessage());
        }
        return Optional.ofNullable(moduleVersion);
    }

    /**
     * Never returns null: an empty path, a missing file or an open failure gives an empty or
     * partly filled map.
     */
    private static Map<String,String> readVersionFile(String versionFile){
        Map<String,String> versionInfo=new HashMap<>();
        if(TextUtils.isEmpty(versionFile)){
            return versionInfo;
        }
        File file=new File(versionFile);
        if(!file.exists()){
            return versionInfo;
        }
        Scanner in=null;
        try{
            in=new Scanner(file,"UTF-8");
            int lineNums=0;
            while(in.hasNextLine()){
                // Splits on every '=', so "a=b=c" maps a to b and drops the rest; lines without
                // '=' are skipped but still counted, and a repeated key keeps its last value.
                String[] versionLine=in.nextLine().split("=");
                if(versionLine.length>1){
                    versionInfo.put(versionLine[0].trim(),versionLine[1].trim());
                }
                lineNums+=1;
                // Checked after the line is stored, so at most 101 lines are read.
                if(lineNums>MAX_LINES){
                    break;
                }
            }
        }catch(FileNotFoundException e){
            LogUtil.logError("PARA_OUC","version file error");
        }finally{
            IoUtils.closeStream(in,"setVersionInfoFromFile");
        }
        return versionInfo;
    }

    public static Optional<Map<String,String>> getParaRegisterInfo(String paraPath){
        String[] cfgInfo=getDownloadCfgInfo(paraPath);
        // Slot 0 is used as the version file path and slot 1 is logged as the current version.
        // Empty comes back only here, since readVersionFile never returns null.
        if((cfgInfo==null)||cfgInfo.length<2){
            return Optional.empty();
        }
        LogUtil.logDebug("PARA_OUC","getParaRegisterInfo versionPath: "+cfgInfo[0]+"; currentVersion: "+cfgInfo[1]);
        return Optional.ofNullable(readVersionFile(cfgInfo[0]));
    }

    public static boolean isVersionVerifyOk(String version){
        if(TextUtils.isEmpty(version)){
            LogUtil.logDebug("PARA_OUC","isVersionVerifyOk version is empty");
            return false;
        }
        String[] versionArray=version.split("\\.");
        // Only the count is checked, not digits: "a.b.c.d" passes; "1.2.3." fails with three
        // parts, while "1.2.3.4." passes because split drops trailing empty strings.
        if(versionArray.length!=VERSION_SEGMENT_COUNT){
            LogUtil.logDebug("PARA_OUC","isVersionVerifyOk return false,length:"+versionArray.length);
            return false;
        }
        return true;
    }

    // joins up to four segments; every segment after the first is padded to three digits
    public static String versionToNumber(String version){
        if(TextUtils.isEmpty(version)){
            return "0";
        }
        StringBuilder number=new StringBuilder();
        String[] temp=version.split("\\.");

        int segmentNum;
        if(temp.length<MAX_SEGMENT_COUNT){
            segmentNum=temp.length;
        }else{
            segmentNum=MAX_SEGMENT_COUNT;
        }
        // Example: "10.2.30.400.5" gives "10"+"002"+"030"+"400" = "10002030400"; segments of three
        // or more digits go in as they are, and "." splits to nothing, giving an empty string.
        for(int i=0;i<segmentNum;i++)
        {
            if((i!=0)&&(temp[i].length()<SEGMENT_WIDTH)){
                number.append(trimTail("000"+temp[i]));
            }else{
                number.append(temp[i]);
            }
        }
        return number.toString();
    }
}
