/*
 * Exposes the drawable resource id base_value through a static getter.
 */
package com.hihonor.uimodule.utils;

import com.hihonor.uimodule.AppResources;

/**
 * 资源常量提供类
 *
 */
public class ConstantProvider {

    /**
     * 获取基础资源值
     *
     * @return 资源id
     */
    public static int getBaseValue () {
        return AppResources.DrawableRes.base_value;
    }

}
