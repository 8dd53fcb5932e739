/*
 * Builds a shader-based hotspot lighting effect that draws glowing edges along a view's rounded
 * outline, and fades the host view's alpha as the effect progresses. The create factory assembles
 * one shader source whose main picks one of two lighting modes by iLightSwitch and scales the
 * result by iProgress, then passes it with the outline bounds to the base class. The shader reads
 * all its inputs from the uniforms declared at its top. updateAlpha dims the host view in step
 * with progress and then defers to the base implementation.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import ui.shadow.OutlineBounds;

public class HotspotLightEffect extends BaseShaderEffect {
    /**
     * Hands the outline bounds and shader source to the base class unchanged; callers normally go
     * through create, which chooses the source.
     */
    public HotspotLightEffect(OutlineBounds outlineBounds, String shaderCode) {
        super(outlineBounds, shaderCode);
    }

    /**
     * The outline bounds are passed on as given, and isEnforceDisable only decides which shader
     * source is used.
     */
    public static HotspotLightEffect create(OutlineBounds outlineBounds, boolean isEnforceDisable) {
        // adaptCoord maps pixels to a space where the longer side spans -1 to 1 with y pointing
        // up; for a 200x100 area, pixel (150,25) becomes (0.5,-0.25) and then, after the flip,
        // (0.5,0.25). clacRadius converts a pixel corner radius into the same units, so 20px on a
        // 200-wide area gives 0.2. sdRoundedBox returns a signed distance that is negative inside
        // the box and positive outside, choosing the corner radius by quadrant.
        // plotLineInternalSmooth yields a soft band lying just inside the edge at distance e.
        String mainShader = "uniform float iProgress;\n" + "uniform vec2 iResolution;\n"
                + "uniform vec4 iCornerRadius;\n" + "uniform vec2 iMouse;\n"
                + "layout(color) uniform half4 iHotspotColor;\n" + "layout(color) uniform half4 iEdgeColor;\n"
                + "layout(color) uniform half4 iIrradiateEdgeColor;\n" + "uniform int iLightSwitch;\n"
                + "float PI = 3.1415926;\n" + "const float LIGHT_RADIUS = 1.2;" + "\n" + "uniform vec2 iGlobalRect;\n"
                + "uniform vec2 iHotspotMouse;\n" + "uniform vec2 iGlobalResolution;\n"
                + "uniform float iGlobalLightRadius;\n"
                + "float sdRoundedBox(in vec2 center, in vec2 p, in vec2 b, in vec4 r )\n" + "{\n" + "    p -= center;\n"
                + "    r.xy = (p.x>0.0)?r.xy : r.zw;\n" + "    r.x  = (p.y>0.0)?r.x  : r.y;\n"
                + "    vec2 q = abs(p)-b+r.x;\n"
                + "    return min(max(q.x,q.y),0.0) + length(max(q,0.0)) - r.x;\n" + "}\n"
                + "float plotLine(float e, float w, float d) {\n"
                + "    return smoothstep(e - w, e + 0.001, d) - smoothstep(e, e + w + 0.001, d);\n" + "}\n"
                + "float plotLineInternal(float e, float w, float d) {\n"
                + "    return smoothstep(e - 2.* w, e - w + 0.001, d) - smoothstep(e - w, e + 0.001, d);\n" + "}\n"//注意：2.*w
                + "float plotLineInternalSmooth(float e, float wi, float we, float d) {\n"
                + "    return smoothstep(e - wi, e - we + 0.001, d) - smoothstep(e - we, e + 0.001, d);\n" + "}\n"
                
                + "vec3 rgb2hsb( in vec3 c ){\n"
                + "    vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n"
                + "    vec4 p = mix(vec4(c.bg, K.wz),\n"
                + "    vec4(c.gb, K.xy),\n"
                + "    step(c.b, c.g));\n"
                + "    vec4 q = mix(vec4(p.xyw, c.r),\n"
                + "    vec4(c.r, p.yzx),\n"
                + "    step(p.x, c.r));\n"
                + "    float d = q.x - min(q.w, q.y);\n"
                + "    float e = 1.0e-10;\n"
                + "    return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)),\n"
                + "    d / (q.x + e),\n"
                + "    q.x);\n"
                + "}\n"
                + "vec3 hsb2rgb( in vec3 c ){\n"
                + "    vec3 rgb = clamp(abs(mod(c.x*6.0+vec3(0.0,4.0,2.0),\n"
                + "    6.0)-3.0)-1.0,\n"
                + "    0.0,\n"
                + "    1.0 );\n"
                + "    rgb = rgb*rgb*(3.0-2.0*rgb);\n"
                + "    return c.z * mix(vec3(1.0), rgb, c.y);\n"
                + "}\n"
                
                + "vec2 adaptCoord(vec2 p, vec2 resolution) {\n" + "    vec2 uv = vec2(0.0);\n"
                + "    if (resolution.y > resolution.x) {\n" + "        uv = (2.0 * p.xy - resolution.xy) / resolution.y;\n" +
                "    } else {\n" + "        uv = (2.0 * p.xy - resolution.xy) / resolution.x;\n" + "    }\n" + "    " +
                "uv.y *= -1.0;\n" + "    return uv;\n" + "}\n"
                + "float clacRadius(float radius, vec2 resolution) {\n" + "    return (radius/(resolution.y > resolution.x ? resolution.y : resolution.x)) * 2.0;\n" + "}\n"
                + "vec4 lightMaterial(vec2 fragCoord) {\n" + "    vec2 uv = adaptCoord(fragCoord, iResolution);\n"
                + "    vec2 wh = iResolution/(iResolution.y > iResolution.x ? iResolution.y : iResolution.x);\n" +
                "    vec2 leftTop = vec2(-wh.x, wh.y);\n" + "    vec2 rightBottom = vec2(wh.x, -wh.y);\n"
                + "    vec2 boxCenter = vec2(0.);\n" + "    float width = abs(rightBottom.x - leftTop.x);\n" +
                "    float height = abs(leftTop.y - rightBottom.y);\n"
                + "    vec2 lightCenter = adaptCoord(vec2(iMouse[0], iMouse[1]), iResolution);\n"
                + "    float margin = 0.02;\n"
                //rect inner clamp
                + "    lightCenter.x = clamp(lightCenter.x, leftTop.x + margin, leftTop.x + width - margin);\n"
                + "    lightCenter.y = clamp(lightCenter.y, leftTop.y - height + margin, leftTop.y - margin);\n"
                
                + "    float ld = length(uv - lightCenter);\n" + "    vec4 radius = vec4(0.);\n"
                + "    radius.x = clacRadius(iCornerRadius.x, iResolution);\n"
                + "    radius.y = clacRadius(iCornerRadius.y, iResolution);\n"
                + "    radius.z = clacRadius(iCornerRadius.z, iResolution);\n"
                + "    radius.w = clacRadius(iCornerRadius.w, iResolution);\n"
                + "    float md = sdRoundedBox(boxCenter, uv, wh, radius);\n"
                + "    vec4 color = vec4(0.0);\n"
    
                + "    vec4 col = vec4(iEdgeColor.xyzw);\n"
                + "    vec3 lightHsb = rgb2hsb(iEdgeColor.xyz);\n"
                + "    vec3 lightColor = hsb2rgb(vec3(lightHsb.x, 0.15, .6));\n"
                + "    float highlight = plotLine(0.0, 0.1, md) * step(md, 0.0) * 0.3;\n"
                + "    highlight += plotLine(0.0, 0.3, md) * step(md, 0.0) * 0.5;\n"
                + "    float maskRadius = LIGHT_RADIUS * 0.6; \n" //面积大小
                + "    if (abs(width - height) < 0.001) {\n" + "        maskRadius = LIGHT_RADIUS * 1.5;\n"
                + "    }\n"
                + "    float mask = smoothstep(LIGHT_RADIUS * 1.3, 0., ld);\n"
                + "    color += vec4(col) * highlight * mask * smoothstep(0., -0.001, md); \n"
                + "    vec2 maskCenter =  -1 * (lightCenter - boxCenter) + boxCenter;\n"
                + "    float maskd = length(uv - maskCenter);\n"
                + "    maskRadius = LIGHT_RADIUS * 0.6; \n"//面积大小
                + "    if (abs(width - height) < 0.001) {\n" + "        maskRadius = LIGHT_RADIUS * 1.5;\n"
                + "    }\n"
                + "    mask = smoothstep(maskRadius, 0., maskd);\n"
                + "    color += plotLineInternalSmooth(0.0,0.03,0.005,md)*vec4(iIrradiateEdgeColor.xyz,1" + "" +
                ".)*.8*mask;\n" + "    return color;\n" + "}\n"

                + "vec4 plotMaterial(vec2 fragCoord) {\n" +
                "    vec2 wh = iResolution/(iResolution.y > iResolution.x ? iResolution.y : iResolution.x);\n" +
                "    vec2 leftTop = vec2(-wh.x, wh.y);\n" + "    vec2 rightBottom = vec2(wh.x, -wh.y);\n"
                + "    vec2 boxCenter = vec2(0.);\n" + "    float width = abs(rightBottom.x - leftTop.x);\n" +
                "    float height = abs(leftTop.y - rightBottom.y);\n"
                + "    vec2 center = vec2(0.);\n" + "    float radius = clacRadius(iCornerRadius.x, iResolution);\n"
                +"    vec2 uv = adaptCoord(fragCoord, iResolution);\n" +
                "    float md = sdRoundedBox(center, uv, vec2(width/2.0, height/2.0), vec4(radius));\n" +
                "    vec2 lightCenter = adaptCoord(iHotspotMouse, iGlobalResolution);\n" +
                "    vec2 guv = adaptCoord(fragCoord + iGlobalRect, iGlobalResolution);\n" +
                "    float ld = length(guv - lightCenter);\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    float lightRadius = iGlobalLightRadius;\n" +
                "    float lineWidth = 0.08;\n" +
                "    if (!(md <= lineWidth && ld <= lightRadius)) {\n" +
                "        return color;\n" +
                "    }\n" +
                "    vec4 col = vec4(iEdgeColor.xyzw);\n" +
                "    float f = smoothstep(lightRadius, 0, ld);\n" +
                "    float line = plotLineInternalSmooth(0.0, lineWidth, 0.005, md);\n" +
                "    color += line * col * step(0., md) * f; \n" +  // 外层边缘
                "    f = clamp(f, 0., .8);\n" +
                "    color += line * col * step(md, 0.) * f; \n" +// 内层边缘
                "    color += col * f * 0.5 * step(md, 0.);  \n" +// 内部区域
                "    return  vec4(color);\n" +
                "}\n"

                + "vec4 main(vec2 fragCoord)  {\n" + "    vec4 color = vec4(0.);\n" + "    if (iLightSwitch > 0) {\n"
                + "        color += lightMaterial(fragCoord);\n" + "    } else {\n"
                + "        color += plotMaterial(fragCoord);\n" + "    }\n" + "    color *= iProgress;\n"
                + "    return color;\n" + "}\n";
        // an empty shader is passed when the effect is forced off
        return new HotspotLightEffect(outlineBounds, isEnforceDisable ? "" : mainShader);
    }

    @Override
    public void updateAlpha() {
        // The base alpha is the reference point, so repeated calls at the same progress give the
        // same result instead of compounding.
        float historyAlpha = getBaseAlpha();
        float closeAlpha = 0.4f;
        // The view loses at most 40 percent of its base alpha; with base 1.0, progress 0.5 gives
        // 0.8 and progress 1 gives 0.6.
        float appearAlpha = historyAlpha * closeAlpha;
        // The view alpha is left untouched when there is no host, when the host has no view, or
        // when alpha handling is switched off.
        if (getHost() != null && getHost().getView() != null && isAlphaEnabled()) {
            getHost().getView().setAlpha(historyAlpha - appearAlpha * getProgress());
        }
        // The base update runs after the view alpha is set, and it runs whether or not the guard
        // above passed.
        super.updateAlpha();
    }
}
