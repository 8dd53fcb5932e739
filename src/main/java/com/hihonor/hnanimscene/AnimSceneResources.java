/*
 * Holds one fixed resource identifier constant in a nested, non-instantiable holder class.
 */
package com.hihonor.hnanimscene;

public final class AnimSceneResources {
    private AnimSceneResources() {}

    public static final class SceneResourceGroup {
        public static final int resourceId = 0x7f1000cf;

        private SceneResourceGroup() {}
    }
}
