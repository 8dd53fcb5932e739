/*
 * Holds constants that alias generated resource ids: numbered ids for array resources and one id
 * for a raw resource.
 */
package com.dorbebex.vieweffect.hnvisualeffect;

import com.hihonor.ouc.R;

/**
 * resource ids of effects
 */
public final class EffectResources {
  /**
   * Private constructors here and in the nested classes keep these constant holders from being
   * instantiated.
   */
  private EffectResources() {
  }

  /**
   * The numbers in these names carry no meaning of their own; the R.array reference assigned to
   * each constant decides which resource it points to.
   */
  public static final class ResourceIds {
    public static final int RESOURCE_ID_1 = R.array.hnvisualeffect_colors_black;
    public static final int RESOURCE_ID_2 = R.array.hnvisualeffect_ovalcolors_black;
    public static final int RESOURCE_ID_3 = R.array.hnvisualeffect_colors_green;
    public static final int RESOURCE_ID_4 = R.array.hnvisualeffect_ovalcolors_green;
    public static final int RESOURCE_ID_5 = R.array.hnvisualeffect_positions_default;
    public static final int RESOURCE_ID_6 = R.array.hnvisualeffect_colors_purple;
    public static final int RESOURCE_ID_7 = R.array.hnvisualeffect_ovalcolors_purple;
    public static final int RESOURCE_ID_8 = R.array.hnvisualeffect_colors_yellow;
    public static final int RESOURCE_ID_9 = R.array.hnvisualeffect_ovalcolors_yellow;
    public static final int RESOURCE_ID_10 = R.array.hnvisualeffect_shadow_default;

    private ResourceIds() {
    }
  }

  /**
   * Raw text resources: the shader sources.
   */
  public static final class Raw {
    public static final int naviPointShader = R.raw.navi_point_shader;

    private Raw() {
    }
  }
}
