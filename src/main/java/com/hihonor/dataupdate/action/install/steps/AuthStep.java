/*
 * Runs the authorization stage of a resource install. It fills an AuthState with a fixed device
 * id, the device identifier and a token that covers only this component's version id. It hands the
 * state to installFacade.getAuthResult and turns the returned AuthErrorCode's code and info
 * directly into the StepResult. Its progress target is AUTH, which is 2.
 */
package com.hihonor.dataupdate.action.install.steps;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;
import com.hihonor.installmodule.updateauth.utils.AuthErrorCode;
import app.update.auth.AuthState;
import app.update.auth.AuthToken;
import app.update.model.UpdateResponse;
import ouc.update.UpdateServiceHelper;
import update.auth.UpdateAuthUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 鉴权
 */

public class AuthStep extends InstallStep {
    /**
     * Every auth request sent by this step carries this value as its version count.
     */
    private static final int AUTH_MODE = 3;

    @Override
    public StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        AuthState authState = new AuthState();
        authState.setDeviceId("resource");
        authState.setDeviceToken(DeviceInfoUtils.getDeviceIdentifier());
        List<String> ids = new ArrayList<>();
        ids.add(version.getVersionId());
        // The token is built for a one-element id list, with false as the first flag and with the
        // response list from buildAdditionalInfo, which may be empty.
        AuthToken token = UpdateAuthUtils.getBlUpdateAuthHttpParam(false, ids, buildAdditionalInfo(version));
        authState.setToken(token);
        authState.setVersionCount(AUTH_MODE);
        AuthErrorCode errorCode = installFacade.getAuthResult(authState);
        return StepResult.of(errorCode.getCode(), errorCode.getInfo());
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        return ActionEndProgress.AUTH.getValue();
    }

    @Override
    protected int getStartStep() {
        // Returns 20. The steps shown here return 10 through 80 in tens, in the order pre-install,
        // auth, sign, version, unzip, merge, copy, preload.
        return 20;
    }

    /**
     * Wraps the component's BlAdditionalInfo in a one-element list that holds its version info and
     * its single update package. With no additional info it returns an empty list, never null.
     */
    private List<UpdateResponse> buildAdditionalInfo(NewVersionComponent componentBean) {
        List<UpdateResponse> updateResponseList = new ArrayList<>();
        BlAdditionalInfo blAdditionalInfo = componentBean.getBlAdditionalInfo();
        if (blAdditionalInfo == null) {
            return updateResponseList;
        }
        UpdateResponse updateResponse = new UpdateResponse();
        updateResponse.setVersionInfo(blAdditionalInfo.getBlVersionInfo());
        updateResponse.getUpdatePackages().add(blAdditionalInfo.getUpdatePackage());
        updateResponseList.add(updateResponse);
        return updateResponseList;
    }
}
