// Stand-in for the UI kit's widget factory (com.hihonor.uikit.hwresources.utils.HwWidgetInstantiator),
// which the tree holds under no name: one device type, so a widget is made from its own class.
package com.hihonor.uikit.hwresources.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

/** Stand-in for the UI kit's widget factory. */
public final class HwWidgetInstantiator {
    private HwWidgetInstantiator() {
    }

    /** The device type to use; this stand-in knows only the default one. */
    public static int getCurrentType(Context context, int widgetType, int defaultType) {
        return defaultType;
    }

    /** The widget class for the device type: the class itself. */
    public static String getDeviceClassName(Context context, Class<?> widgetClass, int type) {
        return widgetClass.getName();
    }

    /** Makes the widget through its (Context) constructor; null if that fails. */
    public static Object instantiate(Context context, String className, Class<?> expected) {
        try {
            Class<?> type = Class.forName(className);
            if (!expected.isAssignableFrom(type)) {
                return null;
            }
            return type.getConstructor(Context.class).newInstance(context);
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }
}
