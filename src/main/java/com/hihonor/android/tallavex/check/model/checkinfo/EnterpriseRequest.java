/*
 * Builds the enterprise-id request. The constructor takes its url and retry flag from the given
 * info, and buildPayload sends only the device id and enterprise expire time.
 */
package com.hihonor.android.tallavex.check.model.checkinfo;

import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.util.log.OucLog;

public class EnterpriseRequest extends Request {

    public EnterpriseRequest(DependCheckInfo enterpriseIdInfo) {
        super(enterpriseIdInfo);
        url = enterpriseIdInfo.getEnterpriseIdUrl();
        setNeedRetry(enterpriseIdInfo.isNeedRetry());
    }

    @Override
    public String buildPayload() {
        // The two-argument ParamBuilder leaves common rules, version rules and the attestation
        // fields null.
        ParamBuilder payload = new ParamBuilder(info.getDeviceId(), info.getEnterpriseExpireTime());
        OucLog.log("UpdateAction = EnterpriseId");
        return new JsonHelper().toJson2(payload);
    }
}
