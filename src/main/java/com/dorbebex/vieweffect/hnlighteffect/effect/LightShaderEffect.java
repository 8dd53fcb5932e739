/*
 * Builds the SkSL source for the light effect and wraps it, with its outline target, in a
 * BaseShaderEffect. The shader's main uses lightMaterial when iLightSwitch is above 0 and
 * plotMaterial otherwise, then scales the color by iProgress. plotMaterial draws a rounded box in
 * local coordinates and, using iGlobalRect and iGlobalResolution, finds this pixel's distance to
 * iHotspotMouse. It is transparent unless the box distance is at most 0.08 and the light distance
 * at most iGlobalLightRadius. Inside that area it adds an outer line, an inner line with strength
 * capped at 0.8 and a half-strength fill. updateAlpha dims the target view as the effect's
 * progress changes.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import ui.shadow.OutlineBounds;

/**
 * 光效着色器
 */
public class LightShaderEffect extends BaseShaderEffect {
    private static final String TAG = "q";

    /**
     * Hands the target and shader source unchanged to the base effect.
     */
    public LightShaderEffect(OutlineBounds target, String sksl) {
        super(target, sksl);
    }

    /**
     * With readonly true the source stays empty and none of the shader below is built. adaptCoord
     * moves the origin to the centre, divides by the longer side so that side spans -1 to 1, and
     * flips y. For 200x100, the point (200, 50) maps to ((400 - 200) / 200, (100 - 100) / 200) =
     * (1, 0).
     */
    public static LightShaderEffect createShader(OutlineBounds target, boolean readonly) {
        String sksl = "";
        if (!readonly) {
            // lightMaterial returns transparent outside the unit circle. Inside it adds a thin
            // highlight ring at the edge, faded with distance from the light centre over 0.9. It
            // also adds a second ring masked around the point mirrored through the centre. Last,
            // it adds a glow that fades out within 1.2 of the light centre. plotLineInternalSmooth
            // gives a soft band just inside distance e. The colors come from the hotspot color's
            // hue, rebuilt with low saturation through rgb2hsb and hsb2rgb.
            sksl =
                    "uniform float iProgress;\n" +
                            "uniform vec2 iResolution;\n" +
                            "uniform vec4 iCornerRadius;\n" +
                            "uniform vec2 iMouse;\n" +
                            "layout(color) uniform half4 iHotspotColor;\n" +
                            "layout(color) uniform half4 iEdgeColor;\n" +
                            "layout(color) uniform half4 iIrradiateEdgeColor;\n" +
                            "uniform int iLightSwitch;\n" +
                            "float PI = 3.1415926;\n" +
                            "const float LIGHT_RADIUS = 1.2;\n" +
                            "uniform vec2 iGlobalRect;\n" +
                            "uniform vec2 iHotspotMouse;\n" +
                            "uniform vec2 iGlobalResolution;\n" +
                            "uniform float iGlobalLightRadius;\n" +
                            "float sdRoundedBox(in vec2 center, in vec2 p, in vec2 b, in vec4 r )\n" +
                            "{\n" +
                            "    p -= center;\n" +
                            "    r.xy = (p.x>0.0)?r.xy : r.zw;\n" +
                            "    r.x  = (p.y>0.0)?r.x  : r.y;\n" +
                            "    vec2 q = abs(p)-b+r.x;\n" +
                            "    return min(max(q.x,q.y),0.0) + length(max(q,0.0)) - r.x;\n" +
                            "}\n" +
                            "float plotLine(float e, float w, float d) {\n" +
                            "    return smoothstep(e - w, e + 0.001, d) - smoothstep(e, e + w + 0.001, d);\n" +
                            "}\n" +
                            "\n" +
                            "float plotLineInternal(float e, float w, float d) {\n" +
                            "    return smoothstep(e - 2.* w, e - w + 0.001, d) - smoothstep(e - w, e + 0.001, d);\n" +
                            "}\n" +
                            "\n" +
                            "float plotLineInternalSmooth(float e, float wi, float we, float d) {\n" +
                            "    return smoothstep(e - wi, e - we + 0.001, d) - smoothstep(e - we, e + 0.001, d);\n" +
                            "}\n" +
                            "\n" +
                            "vec3 rgb2hsb( in vec3 c ){\n" +
                            "    vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                            "    vec4 p = mix(vec4(c.bg, K.wz),\n" +
                            "    vec4(c.gb, K.xy),\n" +
                            "    step(c.b, c.g));\n" +
                            "    vec4 q = mix(vec4(p.xyw, c.r),\n" +
                            "    vec4(c.r, p.yzx),\n" +
                            "    step(p.x, c.r));\n" +
                            "    float d = q.x - min(q.w, q.y);\n" +
                            "    float e = 1.0e-10;\n" +
                            "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)),\n" +
                            "    d / (q.x + e),\n" +
                            "    q.x);\n" +
                            "}\n" +
                            "vec3 hsb2rgb( in vec3 c ){\n" +
                            "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0),\n" +
                            "    6.0)-3.0)-1.0,\n" +
                            "    0.0,\n" +
                            "    1.0 );\n" +
                            "    rgb = rgb*rgb*(3.0-2.0*rgb);\n" +
                            "    return c.z * mix(vec3(1.0), rgb, c.y);\n" +
                            "}\n" +
                            "vec2 adaptCoord(vec2 p, vec2 resolution) {\n" +
                            "    vec2 uv = vec2(0.0);\n" +
                            "    if (resolution.y > resolution.x) {\n" +
                            "        uv = (2.0 * p.xy - resolution.xy) / resolution.y;\n" +
                            "    } else {\n" +
                            "        uv = (2.0 * p.xy - resolution.xy) / resolution.x;\n" +
                            "    }\n" +
                            "    uv.y *= -1.0;\n" +
                            "    return uv;\n" +
                            "}\n" +
                            "vec4 lightMaterial(vec2 fragCoord) {\n" +
                            "    vec2 uv = adaptCoord(fragCoord, iResolution);\n" +
                            "    vec2 center = vec2(0.);\n" +
                            "    vec2 p = uv - center;\n" +
                            "    float d = length(p);\n" +
                            "    float radius = 1.0;\n" +
                            "    vec2 ligthCenter = adaptCoord(vec2(iMouse[0], iMouse[1]), iResolution);\n" +
                            "    if (d > radius) {\n" +
                            "        return vec4(0.);\n" +
                            "    }\n" +
                            "    vec3 lightHsb = rgb2hsb(iHotspotColor.xyz);//rgb2hsb(vec3(86., 107., 117.)/255.);\n" +
                            "    float ld = length(uv - ligthCenter);\n" +
                            "    vec4 color = vec4(0.);\n" +
                            "    vec3 edgeCol = hsb2rgb(vec3(lightHsb.x, 0.1, 1.));\n" +
                            "    float maskRadius1 = radius * 0.9;\n" +
                            "    float maskRadius2 = LIGHT_RADIUS;\n" +
                            "    float md = d - radius;\n" +
                            "    // 高亮边\n" +
                            "    float highlight = plotLineInternalSmooth(0.0, 0.1, 0.003, md) * step(md, 0.) * 0.3;\n" +
                            "    float mask = step(ld, maskRadius1) * (1. - ld / maskRadius1);//smoothstep(LIGHT_RADIUS, 0., ld);\n" +
                            "    color += vec4(edgeCol, 1.0) * highlight * mask;\n" +
                            "    vec2 maskCenter =  -1 * (ligthCenter - center) + center;\n" +
                            "    float maskd = length(uv - maskCenter);\n" +
                            "    maskRadius1 = radius; // 非正方形两边区域缩小\n" +
                            "    mask = smoothstep(maskRadius1, 0., maskd) * step(md, 0.);\n" +
                            "    color += vec4(edgeCol, 1.) * plotLineInternalSmooth(0.0, 0.08, 0.003, md) * 0.8 * mask;\n" +
                            "    vec4 otherColor = vec4(hsb2rgb(vec3(lightHsb.x, 0.15, .6)) * 0.6, .2);\n" +
                            "    // 按压发光区\n" +
                            "    float bottom = smoothstep(radius * 1.5, 0., ld)*smoothstep(LIGHT_RADIUS, 0., ld)*step(md, 0.);\n" +
                            "    color += otherColor * bottom;\n" +
                            "    // 数字\n" +
                            "    //    color += vec4(otherColor, 1.) * box;\n" +
                            "    return color;\n" +
                            "}\n" +
                            "vec4 plotMaterial(vec2 fragCoord) {\n" +
                            "    vec2 wh = iResolution/(iResolution.y > iResolution.x ? iResolution.y : iResolution.x);\n" +
                            "    vec2 leftTop = vec2(-wh.x, wh.y);\n" +
                            "    vec2 rightBottom = vec2(wh.x, -wh.y);\n" +
                            "    vec2 boxCenter = vec2(0.);\n" +
                            "    float width = abs(rightBottom.x - leftTop.x);\n" +
                            "    float height = abs(leftTop.y - rightBottom.y);\n" +
                            "    vec2 center = vec2(0.);\n" +
                            "    float radius = 1.;\n" +
                            "    vec2 uv = adaptCoord(fragCoord, iResolution);\n" +
                            "    float md = sdRoundedBox(center, uv, vec2(width/2.0, height/2.0), vec4(radius));\n" +
                            "    vec2 lightCenter = adaptCoord(iHotspotMouse, iGlobalResolution);\n" +
                            "    vec2 guv = adaptCoord(fragCoord + iGlobalRect, iGlobalResolution);\n" +
                            "    float ld = length(guv - lightCenter);\n" +
                            "    vec4 color = vec4(0.0);\n" +
                            "    float lightRadius = iGlobalLightRadius;\n" +
                            "    float lineWidth = 0.08;\n" +
                            "    if (!(md <= lineWidth && ld <= lightRadius)) {\n" +
                            "        return vec4(0.);\n" +
                            "    }\n" +
                            "    vec4 col = vec4(iEdgeColor.xyzw);//vec4(209.0, 216.0, 229.0, 255.0) / 255.0;\n" +
                            "    float f = smoothstep(lightRadius, 0, ld);\n" +
                            "    float line = plotLineInternalSmooth(0.0, lineWidth, 0.005, md);\n" +
                            "    color += line * col * step(0., md) * f; // 外发光\n" +
                            "    f = clamp(f, 0., .8);\n" +
                            "    color += line * col * step(md, 0.) * f; // 内发光\n" +
                            "    color += col * f * 0.5 * step(md, 0.);  // 辐射光\n" +
                            "    return  color;\n" +
                            "}\n" +
                            "vec4 main(vec2 fragCoord)  {\n" +
                            "    vec4 color = vec4(0.);\n" +
                            "    if (iLightSwitch > 0) {\n" +
                            "        color += lightMaterial(fragCoord);\n" +
                            "    } else {\n" +
                            "        color += plotMaterial(fragCoord);\n" +
                            "    }\n" +
                            "    color *= iProgress;\n" +
                            "    return color;\n" +
                            "}\n";
        }
        // The same target is stored, so updateAlpha dims the view of the outline this shader was
        // built for.
        return new LightShaderEffect(target, sksl);
    }

    @Override
    public void updateAlpha() {
        // Assumes progress runs from 0 to 1 as the fade animator drives it.
        float progress = getProgress();
        float weaken = 0.3f;
        // Dimming can remove at most 30 percent of the current progress.
        float maxWeakenAlpha = progress * weaken;
        // The view's alpha is only written when dimming is enabled and a view exists.
        if (getTarget() != null && getTarget().getView() != null && isDimEnabled()) {
            // For progress 1 and dim fraction 1 the alpha is 0.7; for progress 0.5 and fraction
            // 0.5 it is 0.5 - 0.15 * 0.5 = 0.425.
            getTarget().getView().setAlpha(progress - maxWeakenAlpha * getDimFraction());
        }
        // The base update runs after this write on every call, whether or not the alpha was
        // changed here.
        super.updateAlpha();
    }
}
