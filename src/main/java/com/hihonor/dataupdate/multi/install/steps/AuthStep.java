/*
 * Asks the install facade whether this component may be installed. An AuthState is filled with a
 * fixed device id, the device identifier and a token built from the component's version id and its
 * bl additional info. The facade's AuthErrorCode becomes the step result as is, with its code and
 * info. The step sits at progress 20 and targets ActionEndProgress.AUTH.
 */
package com.hihonor.dataupdate.multi.install.steps;

import app.update.auth.AuthState;
import update.auth.UpdateAuthUtils;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.dataupdate.action.install.steps.ActionEndProgress;
import com.hihonor.dataupdate.multi.install.InstallStep;
import com.hihonor.dataupdate.multi.install.InstallStepFactory;
import com.hihonor.installmodule.updateauth.utils.AuthErrorCode;
import app.update.model.UpdateResponse;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AuthStep extends InstallStep {
    private static final int requestType = 3;

    /**
     * Wraps the component's bl additional info into one UpdateResponse that carries its version
     * info and a single update package. Without additional info the list is empty, and the token
     * is built with an empty response list.
     */
    private List<UpdateResponse> buildAuthInfoList(NewVersionComponent newVersionComponent) {
        List<UpdateResponse> resultList = new ArrayList<>();
        final BlAdditionalInfo blAdditionalInfo = newVersionComponent.getBlAdditionalInfo();
        if (blAdditionalInfo == null) {
            return resultList;
        }
        UpdateResponse updateResponse = new UpdateResponse();
        updateResponse.setVersionInfo(blAdditionalInfo.getBlVersionInfo());
        updateResponse.getUpdatePackages().add(blAdditionalInfo.getUpdatePackage());
        resultList.add(updateResponse);
        return resultList;
    }

    @Override
    public InstallStep.StepResult doAction(NewVersionComponent componentVersion,
                                           List<MultiVersionComponent> multiVersionComponents,
                                           InstallStepFactory.InstallCallback callback) {
        final AuthState state = new AuthState();
        state.setDeviceId("resource");
        state.setDeviceToken(DeviceInfoUtils.getDeviceIdentifier());
        state.setToken(UpdateAuthUtils.getBlUpdateAuthHttpParam(false,
                Collections.singletonList(componentVersion.getVersionId()), buildAuthInfoList(componentVersion)));
        state.setVersionCount(requestType);
        AuthErrorCode authErrorCode = installFacade.getAuthResult(state);
        // Success or failure is decided only by the facade's error code; this step adds no check
        // of its own.
        return InstallStep.StepResult.of(authErrorCode.getCode(), authErrorCode.getInfo());
    }

    @Override
    protected int getTargetStep(NewVersionComponent componentVersion) {
        return ActionEndProgress.AUTH.getValue();
    }

    @Override
    protected int getCurrentStep() {
        return 20;
    }
}
