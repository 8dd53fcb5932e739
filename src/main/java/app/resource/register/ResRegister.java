package app.resource.register;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.param.ParamUtils;

/**
 * 资源注册信息类
 */
public class ResRegister extends ParamUtils.DownloadItemState {
    /**
     * 注册该资源的接收者信息
     */
    private final ActivityInfo receiver;

    /**
     * 基包名
     */
    private String basePackageName;
    
    /**
     * The receiver is kept only for toString; type, branch and versions are set afterwards through
     * the with* methods.
     */
    public ResRegister(ActivityInfo info) {
        super();
        receiver = info;
    }

    /**
     * 设置资源类型
     *
     * @param type 指定资源类型
     * @return ResRegister
     */
    public ResRegister withType(String type) {
        super.setType(type);
        return this;
    }

    /**
     * 设置资源分支
     *
     * @param branch 指定资源分支
     * @return ResRegister
     */
    public ResRegister withBranch(String branch) {
        super.setBranch(branch);
        return this;
    }

    /**
     * 设置基包名
     *
     * @param basePackageName 基包名
     * @return 本体
     */
    public ResRegister withBasePackageName(String basePackageName) {
        this.basePackageName = basePackageName;
        return this;
    }

    /**
     * 设置预置路径
     *
     * @param presetDir 预置路径
     * @return 本体
     */
    public ResRegister withPresetDir(String presetDir) {
        super.setPresetDir(presetDir);
        return this;
    }

    /**
     * 设置当前版本
     *
     * @param currentVersion 版本
     * @return 本体
     */
    public ResRegister withCurrentVersion(String currentVersion) {
        super.setCurrentVersion(currentVersion);
        return this;
    }

    /**
     * 设置版本名
     *
     * @param apkVersionName 版本名
     * @return 本体
     */
    public ResRegister withApkVersionName(String apkVersionName) {
        super.setApkVersionName(apkVersionName);
        return this;
    }

    /**
     * 设置版本号
     *
     * @param apkVersionCode 版本号
     * @return 本体
     */
    public ResRegister withApkVersionCode(int apkVersionCode) {
        super.setApkVersionCode(apkVersionCode);
        return this;
    }

    /**
     * 设置period标识
     *
     * @param period 按布尔值解析的字符串
     * @return 本体
     */
    public ResRegister withPeriod(String period) {
        // Boolean.parseBoolean is true only for "true" in any case, so null, empty or any other
        // text sets period to false.
        super.setPeriod(Boolean.parseBoolean(period));
        return this;
    }

    /**
     * 设置安装超时标识
     *
     * @param installTimeoutFlag 安装超时标识，是否启用安装超时标识
     * @return 本体
     */
    public ResRegister withInstallTimeoutFlag(String installTimeoutFlag) {
        // As with period, only "true" in any case enables the flag; null or other text turns it
        // off.
        super.setInstallTimeoutFlag(Boolean.parseBoolean(installTimeoutFlag));
        return this;
    }

    /**
     * 设置安装超时
     *
     * @param installTimeout 安装超时
     * @return 本体
     */
    public ResRegister withInstallTimeout(int installTimeout) {
        super.setInstallTimeout(installTimeout);
        return this;
    }

    /**
     * 设置兼容版本
     *
     * @param compatibleVersion 兼容版本
     * @return 本体
     */
    public ResRegister withCompatibleVersion(String compatibleVersion) {
        super.setCompatibleVersion(compatibleVersion);
        return this;
    }

    /**
     * 设置目标版本
     *
     * @param targetVersion 目标版本
     * @return 本体
     */
    public ResRegister withTargetVersion(String targetVersion) {
        super.setTargetVersion(targetVersion);
        return this;
    }

    /**
     * 设置资源版本所对应的基包
     *
     * @param basePackage 基包-资源包
     */
    public ResRegister withBasePackage(String basePackage) {
        super.setBasePackage(basePackage);
        return this;
    }

    /**
     * 设置版本后缀
     *
     * @param versionSuffix 当前版本后缀
     */
    public ResRegister withVersionSuffix(String versionSuffix) {
        super.setVersionSuffix(versionSuffix);
        return this;
    }

    /**
     * Null until withBasePackageName is called; it is kept here rather than in the parent state.
     */
    public String getBasePackageName() {
        return basePackageName;
    }

    /**
     * 根据类型和分支生成路径
     *
     * @return 路径
     */
    public String getPath() {
        // The path is derived from type and branch, so set both first; call isValid before relying
        // on the result.
        return SystemInfoUtils.buildResourceName(getType(), getBranch());
    }

    /**
     * 判断类型和分支是否均不为空
     *
     * @return true则有效
     */
    public boolean isValid() {
        // Both type and branch must be non-null and non-empty; the other fields are not checked.
        return !TextUtils.isEmpty(getType()) && !TextUtils.isEmpty(getBranch());
    }

    @Override
    public String toString() {
        // The receiver part has no separating comma before "type", and compatibleVersion and
        // basePackageName have no closing quote.
        return "ResRegister{"
                + "receiver=" + receiver
                + "type='" + getType() + '\''
                + ", branch='" + getBranch() + '\''
                + ", presetDir='" + getPresetDir() + '\''
                + ", currentVersion='" + getCurrentVersion() + '\''
                + ", apkVersionName='" + getApkVersionName() + '\''
                + ", apkVersionCode='" + getApkVersionCode() + '\''
                + ", period=" + getPeriod()
                + ", installTimeout=" + getInstallTimeout()
                + ", compatibleVersion='" + getCompatibleVersion()
                + ", basePackageName='" + getBasePackageName()
                + ", targetVersion='" + getTargetVersion() + '\''
                + '}';
    }
}
