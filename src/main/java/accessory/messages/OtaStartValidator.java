/*
 * Validates and assembles the context bean that starts an OTA transfer, from either of two message
 * shapes. parseStartTransferBean takes a complete AccInstallContextBean from msg.obj, checks
 * address, path and version, fills in the commercial rule when none is set and requires a channel
 * type. fillBeanFromParams instead reads a String array of address, version, path and channel-type
 * name and copies it into a bean the caller supplies. Neither method keeps state, so one instance
 * can serve any number of messages.
 */
package accessory.messages;

import android.os.Message;

import com.hihonor.accessory.install.bean.AccInstallConfigRuleBean;
import com.hihonor.accessory.install.bean.AccInstallContextBean;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.basemodule.log.LogUtil;

import accessory.AccessoryOucUtils;

import java.util.Optional;

/**
 * OUC业务升级状态机额外逻辑
 */
public class OtaStartValidator {
    private static final String LOG_PREFIX = "ins:smLogic:";

    /**
     * Positions in the parameter array, and the number of entries it must hold.
     */
    private static final int INDEX_ADDRESS = 0;
    private static final int INDEX_VERSION = 1;
    private static final int INDEX_PATH = 2;
    private static final int INDEX_CHANNEL_TYPE = 3;
    /**
     * Entries after the fourth are never read.
     */
    private static final int PARAM_COUNT = 4;

    /**
     * handleDefaultStateStartTransferByBean
     *
     * @param msg
     * @return
     */
    public Optional<AccInstallContextBean> parseStartTransferBean(Message msg) {
        // A null message, a wrong obj type or any failed check yields Optional.empty(); only a
        // bean that passes every check is returned.
        if (msg == null) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByBean input value is null.");
            return Optional.empty();
        }
        Object obj = msg.obj;
        if (!(obj instanceof AccInstallContextBean)) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByBean obj is not instanceof AccInstallInputBean..");
            return Optional.empty();
        }
        // The returned Optional wraps this same object, so changes made below, such as the rule,
        // stay on the caller's bean.
        AccInstallContextBean installBean = (AccInstallContextBean) obj;
        if (AccessoryOucUtils.isEmpty(installBean.getAddress())) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByBean getAddress is empty.");
            return Optional.empty();
        }
        if (AccessoryOucUtils.isEmpty(installBean.getPath())) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByBean getPath is empty.");
            return Optional.empty();
        }
        if (AccessoryOucUtils.isEmpty(installBean.getVersion())) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByBean getVersion is empty.");
            return Optional.empty();
        }
        // A missing rule is replaced with the commercial rule before the channel type is checked,
        // so a bean rejected for a null channel type still keeps the rule that was filled in.
        if (installBean.getRule() == null) {
            // 不带rule的预埋代码接口
            installBean.setRule(AccInstallConfigRuleBean.getCommercialRule());
            if (installBean.getRule() == null) {
                LogUtil.logError("ACC_OUC",
                    LOG_PREFIX + " handleDefaultStateStartTransferByBean getTransChannelType is empty.");
                return Optional.empty();
            }
        }
        if (installBean.getTransChannelType() == null) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByBean getTransChannelType is empty.");
            return Optional.empty();
        }
        return Optional.of(installBean);
    }

    /**
     * handleDefaultStateStartTransferByParam
     *
     * @param installBean
     * @param msg
     * @return
     */
    public boolean fillBeanFromParams(AccInstallContextBean installBean, Message msg) {
        // A true result means only address, version, path and channel type were written; unlike
        // parseStartTransferBean, no rule is filled in and all other fields stay as the caller set
        // them.
        if (installBean == null || msg == null) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam input value is null.");
            return false;
        }
        Object obj = msg.obj;
        // Only a String[] is accepted; a list or any other object in msg.obj is rejected.
        if (!(obj instanceof String[])) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam obj is not instanceof String[].");
            return false;
        }
        String[] params = (String[]) obj;
        // The array must hold at least PARAM_COUNT entries.
        if (params.length < PARAM_COUNT) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam obj size is error.");
            return false;
        }
        // Entries are checked in array order, so the first empty one decides which reason is
        // logged.
        if (AccessoryOucUtils.isEmpty(params[INDEX_ADDRESS])) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam getAddress is empty.");
            return false;
        }
        if (AccessoryOucUtils.isEmpty(params[INDEX_VERSION])) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam getVersion is empty.");
            return false;
        }
        if (AccessoryOucUtils.isEmpty(params[INDEX_PATH])) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam getPath is empty.");
            return false;
        }
        if (AccessoryOucUtils.isEmpty(params[INDEX_CHANNEL_TYPE])) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam getTransChannelType is empty.");
            return false;
        }
        // valueOf requires the exact enum constant name; any other text is rejected here,
        // before any field of the bean is set.
        AccInstallInputBean.TransChannelType channelType;
        try {
            channelType = AccInstallInputBean.TransChannelType.valueOf(params[INDEX_CHANNEL_TYPE]);
        } catch (IllegalArgumentException e) {
            LogUtil.logError("ACC_OUC",
                LOG_PREFIX + " handleDefaultStateStartTransferByParam getTransChannelType is invalid.");
            return false;
        }
        // Fields are written only after every entry has passed its checks, so a rejected
        // array leaves the bean unchanged.
        installBean.setAddress(params[INDEX_ADDRESS]);
        installBean.setVersion(params[INDEX_VERSION]);
        installBean.setPath(params[INDEX_PATH]);
        installBean.setTransChannelType(channelType);
        return true;
    }
}
