package com.hihonor.dataupdate.param;

/** ParamUtils */
public class ParamUtils {
}
