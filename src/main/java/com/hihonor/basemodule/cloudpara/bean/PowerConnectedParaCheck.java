/*
 * Holds the "paraCheck" cloud parameter: three integer settings and a low-power switch flag, each
 * with a getter and setter. The fields are declared after the accessors, which does not affect
 * Java.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

@Keep
public class PowerConnectedParaCheck {

    public static final String FEATURE_NAME = "paraCheck";

    public int getChargeAndNoWifi() {
        return chargeAndNoWifi;
    }

    public int getChargeAndWifi() {
        return chargeAndWifi;
    }

    public int getUnconditional() {
        return unconditional;
    }

    public boolean isLowPowerSwitch() {
        return lowPowerSwitch;
    }

    public void setChargeAndNoWifi(int chargeAndNoWifi) {
        this.chargeAndNoWifi = chargeAndNoWifi;
    }

    public void setChargeAndWifi(int chargeAndWifi) {
        this.chargeAndWifi = chargeAndWifi;
    }

    public void setLowPowerSwitch(boolean lowPowerSwitch) {
        this.lowPowerSwitch = lowPowerSwitch;
    }

    public void setUnconditional(int unconditional) {
        this.unconditional = unconditional;
    }

    /**
     * The int fields default to 0 and the flag to false until set.
     */
    private int chargeAndNoWifi;
    private int chargeAndWifi;
    private boolean lowPowerSwitch;
    private int unconditional;
}
