/*
 * Builds a light effect whose optional runtime shader draws a light spot that follows iMouse, edge
 * glows and a press highlight over widget outlines, and then sets its shadow style and timing.
 * create chooses the shader source and calls the constructor. The constructor passes that source,
 * the outline and a new ShadowStyle(1) to BaseLightEffect, applies style 1 through the overridden
 * setStyle, and then sets blur, spread and elevation. setStyle writes one of two color and alpha
 * sets before delegating to the base class. configureWidget sets short and long durations for
 * circular and round-rect hosts after the base configuration has run.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Color;

import ui.shadow.OutlineBounds;
import ui.shadow.ShadowStyle;

class ShaderLightEffect2 extends BaseLightEffect {
    /**
     * Color int written to shadowType when style is 2.
     */
    private static final int SECONDARY_WIDTH = Color.parseColor("#FFF3F6FF");
    /**
     * Color int written to borderColor when style is 2.
     */
    private static final int PRIMARY_WIDTH = Color.parseColor("#FFB8C7E5");
    /**
     * Long duration given to round-rect hosts in configureWidget.
     */
    private static final int ROUND_RECT_LONG_DURATION = 200;
    /**
     * Long duration given to circular hosts in configureWidget.
     */
    private static final int CIRCLE_LONG_DURATION = 300;
    /**
     * Short duration given to round-rect hosts; it has the same value as CIRCLE_SHORT_DURATION.
     */
    private static final int ROUND_RECT_SHORT_DURATION = 100;
    /**
     * Color int written to shadowSize when style is 2.
     */
    private static final int RING_COLOR = Color.parseColor("#FF999999");
    /**
     * Color int written to borderColor for every style other than 2; it parses the same string as
     * SURFACE_COLOR, so the two hold equal values.
     */
    private static final int BORDER_COLOR = Color.parseColor("#F2F7FF");
    /**
     * Color int written to shadowType for every style other than 2.
     */
    private static final int SURFACE_COLOR = Color.parseColor("#F2F7FF");
    private static final float SURFACE_ACCENT_COLOR = 0.26f;
    /**
     * Color int written to shadowSize for every style other than 2.
     */
    private static final int SURFACE_BORDER_COLOR = Color.parseColor("#FFFFFFFF");
    /**
     * Value written to shadowAlpha when style is 2.
     */
    private static final float DEFAULT_WIDTH_MEDIUM = 0.221f;
    /**
     * Value written to shadowAlpha for every style other than 2.
     */
    private static final float DEFAULT_WIDTH_LARGE = 0.28599998f;
    /**
     * Short duration given to circular hosts in configureWidget.
     */
    private static final int CIRCLE_SHORT_DURATION = 100;

    /**
     * The base constructor receives the shader source and outline together with a new
     * ShadowStyle(1).
     */
    public ShaderLightEffect2(OutlineBounds outline, String shader) {
        super(shader, outline, new ShadowStyle(1));
        // Because setStyle is overridden, this call runs this class's version, which writes the
        // second color set and shadowAlpha before the base setStyle receives 1.
        this.setStyle(1);
        // Without a style object the three geometry values below are not set, just as setStyle
        // writes nothing in that case.
        if (this.getStyle() != null) {
            // These are assigned after setStyle(1), so they are the values in place once
            // construction finishes.
            this.getStyle().blurRadius = 0.02f;
            this.getStyle().spread = 0.0015f;
            this.getStyle().elevation = 0.002f;
        }
    }

    /**
     * Returns an instance for the outline; spotLight picks the full shader source or an empty
     * string. The shader reads iWidgets as up to ten six-float records and iLight as one, in
     * WidgetBufferBuilder's order: shape, left, top, right, bottom, corner radius, all in pixels.
     * Shape 1 takes the circle branches and any other value the rounded-box ones. Distances come
     * from sdRoundedBox, negative inside the box, and plotLine turns them into a soft band around
     * the edge. Edge glow stops at the first widget giving positive alpha. The lit and pressed
     * paths first map the pixel through iMatrix around the lit widget's left-top corner.
     */
    public static ShaderLightEffect2 create(OutlineBounds widget, boolean spotLight) {
        // For each pixel, main returns transparent when iLightSwitch is 0 or less, without
        // sampling background. Otherwise adaptCoord maps the pixel: centered, scaled by 2 over the
        // longer side, with y flipped. Example: on a 1000x500 canvas, pixel (750,125) becomes
        // (0.5,0.25), and a 50-pixel corner radius becomes 2*50/1000 = 0.1. main then adds the lit
        // widget's material. It adds the other widgets' edge glow only when that material had no
        // alpha and the pixel lies within 1.1 iLightRadius of iMouse. It adds the press highlight,
        // scales the sum by iProgress and composites it as color + (1 - alpha) * bg.
        String shader = spotLight ? "const int ATTRIBUTE_SIZE = 6;\n" +
                "const int ARRAY_SIZE = 10 * ATTRIBUTE_SIZE;\n" +
                "const float LIGHT_EDGE_WIDTH = 0.02;\n" +
                "uniform shader background;\n" +
                "uniform vec2 iResolution;\n" +
                "uniform vec4 iCanvasRect;\n" +
                "uniform float[ARRAY_SIZE] iWidgets;\n" +
                "uniform int iWidgetCnt;\n" +
                "uniform float[ATTRIBUTE_SIZE] iLight;\n" +
                "uniform int iLightSwitch;\n" +
                "uniform float iProgress;\n" +
                "layout(color) uniform half4 iBackgroundColor;\n" +
                "layout(color) uniform half4 iHotspotColor;\n" +
                "layout(color) uniform half4 iEdgeColor;\n" +
                "layout(color) uniform half4 iIrradiateEdgeColor;\n" +
                "uniform mat3 iMatrix;\n" +
                "uniform float[2] iMouse;\n" +
                "uniform float iLightRadius;\n" +
                "uniform float iHightlightEdgeWidth;\n" +
                "uniform float iNormalEdgeWidth;\n" +
                "uniform float iIrradiateEdgeWidth;\n" +
                "float PI = 3.1415926;\n" +
                "vec2 mFragCoord;\n" +
                "vec2 mLightCenter;\n" +
                "float mResolutionSize = 1.;\n" +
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
                "vec2 adaptCoord(vec2 p) {\n" +
                "    vec2 uv = vec2(0.0);\n" +
                "    if (iResolution.y > iResolution.x) {\n" +
                "        uv = (2.0 * p.xy - iResolution.xy) / iResolution.y;\n" +
                "    } else {\n" +
                "        uv = (2.0 * p.xy - iResolution.xy) / iResolution.x;\n" +
                "    }\n" +
                "    // 调整y轴方向\n" +
                "    uv.y *= -1.0;\n" +
                "    return uv;\n" +
                "}\n" +
                "float sdRoundedBox(in vec2 center, in vec2 p, in vec2 b, in vec4 r ){\n" +
                "    p -= center;\n" +
                "    r.xy = (p.x>0.0)?r.xy : r.zw;\n" +
                "    r.x  = (p.y>0.0)?r.x  : r.y;\n" +
                "    vec2 q = abs(p)-b+r.x;\n" +
                "    return min(max(q.x,q.y),0.0) + length(max(q,0.0)) - r.x;\n" +
                "}\n" +
                "float plotLine(float e, float w, float d) {\n" +
                "    return smoothstep(e - w, e + 0.001, d) - smoothstep(e, e + w + 0.001, d);\n" +
                "}\n" +
                "float plotLineInternal(float e, float w, float d) {\n" +
                "    return smoothstep(e - 2.* w, e - w + 0.001, d) - smoothstep(e - w, e + 0.001, d);\n" +
                "}\n" +
                "float plotLine(float e, float wInnter, float wOuter, float d) {\n" +
                "    return smoothstep(e - wInnter, e, d) - smoothstep(e, e + wOuter, d);\n" +
                "}\n" +
                "float remap01(float a, float b, float t) {\n" +
                "    return (t - a) / (b - a);\n" +
                "}\n" +
                "float TaperBox(vec2 p, float wb, float wt,\n" +
                "float yb, float yt, float blur) {\n" +
                "    float m = smoothstep(-blur, blur, p.y - yb);\n" +
                "    m *= smoothstep(blur, -blur, p.y - yt);\n" +
                "    p.x = abs(p.x);\n" +
                "    float w = mix(wb, wt, (p.y - yb) / (yt - yb));\n" +
                "    m *= smoothstep(blur, -blur, p.x - w);\n" +
                "    return m;\n" +
                "}\n" +
                "vec2 transform(vec2 fragCoord) {\n" +
                "    mat3 m = iMatrix;\n" +
                "\n" +
                "    vec3 coord = vec3(fragCoord, 1.) * m; // 乘法顺序不能变, 向量在前\n" +
                "    return coord.xy/coord.z;\n" +
                "}\n" +
                "\n" +
                "vec2 transform(vec2 fragCoord, vec2 leftTop) {\n" +
                "    vec2 coord = transform(mFragCoord -leftTop);\n" +
                "    vec2 p = adaptCoord(coord + leftTop);\n" +
                "    return p;\n" +
                "}\n" +
                "vec4 pressCircle(in vec2 center, vec2 uv, float radius) {\n" +
                "    vec2 p = uv - center;\n" +
                "    float d = length(p);\n" +
                "    vec4  color = vec4(0.);\n" +
                "    vec2 lightCenter = mLightCenter;\n" +
                "    float md = d - radius;\n" +
                "    float ld = length(uv - lightCenter);\n" +
                "    float ring = smoothstep(1.5*radius, 0., d) * step(0., md)\n" +
                "    * smoothstep(0.8 * iLightRadius, 0., ld);\n" +
                "    if (ring <= 0.) {\n" +
                "        return color;\n" +
                "    }\n" +
                "    vec4 otherColor = vec4(iHotspotColor.xyzw);\n" +
                "    color += otherColor * ring;\n" +
                "    return color;\n" +
                "}\n" +
                "vec4 pressRound(vec2 leftTop, vec2 rightBottom, vec2 center, float radius, vec2 uv) {\n" +
                "    vec2 lightCenter = mLightCenter;\n" +
                "    float margin = 0.02;\n" +
                "    lightCenter.x = clamp(lightCenter.x, leftTop.x + margin, rightBottom.x - margin);\n" +
                "    lightCenter.y = clamp(lightCenter.y, rightBottom.y + margin, leftTop.y - margin);\n" +
                "    float ld = length(uv - lightCenter);\n" +
                "    if (ld > iLightRadius * 1.6) {\n" +
                "        return vec4(0.);\n" +
                "    }\n" +
                "    float width = abs(rightBottom.x - leftTop.x);\n" +
                "    float height = abs(leftTop.y - rightBottom.y);\n" +
                "    float md = sdRoundedBox(center, uv, vec2(width, height) / 2., vec4(radius));\n" +
                "    vec4 color = vec4(0.);\n" +
                "    vec3 lightHsb = rgb2hsb(iHotspotColor.xyz);\n" +
                "    vec3 lightColor = hsb2rgb(vec3(lightHsb.x, 0.1, 1.));\n" +
                "        color += vec4(lightColor.xyz, 0.5)*smoothstep(iLightRadius*1.5,0.,ld)*smoothstep(0.001, 0., md);\n" +
                "        color += smoothstep(0.25, 0., md) * smoothstep(iLightRadius * 1.1, 0., ld)\n" +
                "        * vec4(lightColor.xyz * .12, .12);\n" +
                "    return color;\n" +
                "}\n" +
                "vec4 pressed(vec2 leftTop, vec2 rightBottom, vec2 center, float radius, int shape, vec2 uv) {\n" +
                "    if (iLight[2] + 2 < iCanvasRect[1] && mFragCoord.y + 2 < iCanvasRect[1]) {\n" +
                "        return vec4(0.);\n" +
                "    }\n" +
                "    uv = transform(mFragCoord, vec2(iLight[1], iLight[2]));\n" +
                "    if(shape == 1) {\n" +
                "        return pressCircle(center, uv, radius);\n" +
                "    } else {\n" +
                "        return pressRound(leftTop, rightBottom, center, radius, uv);\n" +
                "    }\n" +
                "}\n" +
                "vec4 lightCircle(in vec2 center, vec2 uv, float radius) {\n" +
                "    vec2 p = uv - center;\n" +
                "    float d = length(p);\n" +
                "    if (d > radius * 1.1) {\n" +
                "        return vec4(0.);\n" +
                "    }\n" +
                "    vec3 lightHsb = rgb2hsb(iHotspotColor.xyz);\n" +
                "    float ld = length(uv - mLightCenter);\n" +
                "    vec4 color = vec4(0.);\n" +
                "    vec3 edgeCol = hsb2rgb(vec3(lightHsb.x, 0.1, 1.));\n" +
                "    float maskRadius1 = radius * 0.9;\n" +
                "    float maskRadius2 = iLightRadius;\n" +
                "    float md = d - radius;\n" +
                "    float highlight = plotLine(0.0, 0.005, md) * 0.3;\n" +
                "    float mask = step(ld, maskRadius1) * (1. - ld / maskRadius1);\n" +
                "    color += vec4(edgeCol, 1.0) * highlight * mask;\n" +
                "    vec2 maskCenter =  -1 * (mLightCenter - center) + center;\n" +
                "    float maskd = length(uv - maskCenter);\n" +
                "    maskRadius1 = radius; // 非正方形两边区域缩小\n" +
                "    mask = smoothstep(maskRadius1, 0., maskd);\n" +
                "    color += vec4(edgeCol, 1.) * plotLine(0.0, 0.003, md) * 0.8 * mask;\n" +
                "    vec4 otherColor = vec4(hsb2rgb(vec3(lightHsb.x, 0.15, .85)), .7);\n" +
                "    float bottom=smoothstep(radius*2.5,0.,ld)*smoothstep(iLightRadius,0.,ld)*step(md,0.);\n" +
                "    color += otherColor * bottom;\n" +
                "    return color;\n" +
                "}\n" +
                "vec4 lightRound(vec2 leftTop, vec2 rightBottom, vec2 center, float radius, vec2 uv) {\n" +
                "    vec2 boxCenter = center;\n" +
                "    float width = abs(rightBottom.x - leftTop.x);\n" +
                "    float height = abs(leftTop.y - rightBottom.y);\n" +
                "    vec2 lightCenter = mLightCenter;\n" +
                "    float margin = 0.02;\n" +
                "    lightCenter.x = clamp(lightCenter.x, leftTop.x + margin, leftTop.x + width - margin);\n" +
                "    lightCenter.y = clamp(lightCenter.y, leftTop.y - height + margin, leftTop.y - margin);\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    float ld = length(uv - lightCenter);\n" +
                "    float md = sdRoundedBox(boxCenter, uv, vec2(width, height) / 2., vec4(radius));\n" +
                "    if (md > 0.05) {\n" +
                "        return vec4(0.);\n" +
                "    }\n" +
                "    vec4 col = vec4(iEdgeColor.xyzw);\n" +
                "    vec3 lightHsb = rgb2hsb(iEdgeColor.xyz);\n" +
                "    vec3 lightColor = col.xyz;\n" +
                "    float highlight = plotLine(0.0, 0.005, md) * 0.6;\n" +
                "    highlight += plotLine(0.0, 0.02, md) * 0.4;\n" +
                "    float maskRadius = max(width, height) * 0.6;\n" +
                "    if (abs(width - height) < 0.001) {\n" +
                "        if (width <= iLightRadius) { maskRadius = 0.5 * width; } else { maskRadius = width * .9; }\n" +
                "    }\n" +
                "    float mask = smoothstep(maskRadius, 0., ld);\n" +
                "    color += vec4(lightColor,.6) * highlight * mask * smoothstep(0.001, 0., md);\n" +
                "    vec2 maskCenter =  -1 * (lightCenter - boxCenter) + boxCenter;\n" +
                "    float maskd = length(uv - maskCenter);\n" +
                "    mask = smoothstep(maskRadius * .8, 0., maskd);\n" +
                "    color += plotLine(0.0, iNormalEdgeWidth + 0.001, iNormalEdgeWidth, md)\n" +
                "                * vec4(iEdgeColor.xyz, 1.) * .6 * mask;\n" +
                "    return color;\n" +
                "}\n" +
                "vec4 lightMaterial(vec2 leftTop, vec2 rightBottom, vec2 center, float radius, int shape, vec2 uv) {\n" +
                "    if (iLight[2] < iCanvasRect[1] && mFragCoord.y < iCanvasRect[1]) {\n" +
                "        return vec4(0.);\n" +
                "    }\n" +
                "    uv = transform(mFragCoord, vec2(iLight[1], iLight[2]));\n" +
                "    if (shape == 1) {\n" +
                "        return lightCircle(center, uv, radius);\n" +
                "    } else {\n" +
                "        return lightRound(leftTop, rightBottom, center, radius, uv);\n" +
                "    }\n" +
                "}\n" +
                "vec4 plotRoundedMaterial(vec2 leftTop, vec2 rightBottom, vec2 center,\n" +
                "float radius, int shape, vec2 uv) {\n" +
                "    float md = sdRoundedBox(center, uv,\n" +
                "    abs(vec2((rightBottom.x - leftTop.x)/2.0, (rightBottom.y - leftTop.y)/2.0)), vec4(radius));\n" +
                "    float ld = length(uv - mLightCenter);\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    float lightRadius = iLightRadius;\n" +
                "    float lineWidth = iIrradiateEdgeWidth;\n" +
                "    if (!(md <= lineWidth && ld <= lightRadius)) {\n" +
                "        return vec4(0.);\n" +
                "    }\n" +
                "    vec4 col = vec4(iEdgeColor.xyzw);\n" +
                "    float f = smoothstep(lightRadius, 0, ld);\n" +
                "    float line = plotLine(0.0, lineWidth, md);\n" +
                "    if (md >= 0.) {\n" +
                "        color += line * col * f * .4; // 外发光\n" +
                "    } else {\n" +
                "        f = clamp(f, 0., .8);\n" +
                "        color += line * col * f * .6; // 内发光\n" +
                "        color += col * f * 0.1 * step(md, 0.);  // 辐射光\n" +
                "    }\n" +
                "    return  color;\n" +
                "}\n" +
                "vec4 edgeMaterial(vec2 uv) {\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    vec2 leftTop = vec2(0.);\n" +
                "    vec2 rightBottom = vec2(0.);\n" +
                "    vec2 center = vec2(0.);\n" +
                "    float radius = 0.;\n" +
                "    int shape = 1;\n" +
                "    for (int i = 0; i < ARRAY_SIZE; i += ATTRIBUTE_SIZE) {\n" +
                "        if (i >= iWidgetCnt * ATTRIBUTE_SIZE) {\n" +
                "            break;\n" +
                "        } else {\n" +
                "            if (iWidgets[i + 2] < iCanvasRect[1] && mFragCoord.y < iCanvasRect[1]) {\n" +
                "                return vec4(0.);\n" +
                "            }\n" +
                "            leftTop = adaptCoord(vec2(iWidgets[i + 1], iWidgets[i + 2]));\n" +
                "            rightBottom = adaptCoord(vec2(iWidgets[i + 3], iWidgets[i + 4]));\n" +
                "            center = (leftTop + rightBottom)/2.0;\n" +
                "            radius = 2.0*iWidgets[i + 5]/mResolutionSize;\n" +
                "            shape = int(iWidgets[i]);\n" +
                "            color += plotRoundedMaterial(leftTop, rightBottom, center, radius, shape, uv);\n" +
                "        }\n" +
                "        if (color.w > 0.) {\n" +
                "            break;\n" +
                "        }\n" +
                "    }\n" +
                "    return color;\n" +
                "}\n" +
                "vec4 main(vec2 fragCoord) {\n" +
                "    mFragCoord = fragCoord;\n" +
                "    if (iResolution.y > iResolution.x) {\n" +
                "        mResolutionSize = iResolution.y;\n" +
                "    } else {\n" +
                "        mResolutionSize = iResolution.x;\n" +
                "    }\n" +
                "    vec2 uv = adaptCoord(fragCoord);\n" +
                "    if (iLightSwitch <= 0) {\n" +
                "        return vec4(0.);\n" +
                "    }\n" +
                "    mLightCenter = adaptCoord(vec2(iMouse[0], iMouse[1]));\n" +
                "    vec4 color = vec4(0.0);\n" +
                "    vec2 leftTop = vec2(0.);\n" +
                "    vec2 rightBottom = vec2(0.);\n" +
                "    vec2 center = vec2(0.);\n" +
                "    float radius = 0.;\n" +
                "    int shape = 1;\n" +
                "    leftTop = adaptCoord(vec2(iLight[1], iLight[2]));\n" +
                "    rightBottom = adaptCoord(vec2(iLight[3], iLight[4]));\n" +
                "    center = (leftTop + rightBottom)/2.0;\n" +
                "    radius = 2.0*iLight[5]/mResolutionSize;\n" +
                "    shape = int(iLight[0]);\n" +
                "    color += lightMaterial(leftTop, rightBottom, center, radius, shape, uv);\n" +
                "    if (color.w <= 0) {\n" +
                "        if (length(uv - mLightCenter) <= iLightRadius * 1.1) {\n" +
                "            color += edgeMaterial(uv);\n" +
                "        }\n" +
                "    }\n" +
                "    color += pressed(leftTop, rightBottom, center, radius, shape, uv);\n" +
                "    vec4 bg = background.eval(fragCoord);\n" +
                "    color *= iProgress;\n" +
                "    color = color + (1. - color.w) * bg;\n" +
                "    return color;\n" +
                "}\n" : "";
        // When spotLight is false, the empty source goes through the same constructor, so style
        // and geometry setup are identical; what the base class does with an empty shader decides
        // what gets drawn.
        return new ShaderLightEffect2(widget, shader);
    }

    /**
     * Writes one of two sets of shadowType, borderColor, shadowSize and shadowAlpha into the style
     * object, so these fields are already written when the base method runs. Style 2 picks the
     * first set; every other value, including the 1 the constructor passes, picks the second.
     */
    @Override
    public void setStyle(int style) {
        // With no style object nothing is written and super.setStyle is skipped as well, so the
        // base never receives the style number.
        if (this.getStyle() == null) {
            return;
        }
        // Example: setStyle(2) leaves shadowAlpha at 0.221, while setStyle(1) or setStyle(0)
        // leaves it at 0.28599998.
        if (style == 2) {
            this.getStyle().shadowType = SECONDARY_WIDTH;
            this.getStyle().borderColor = PRIMARY_WIDTH;
            this.getStyle().shadowSize = RING_COLOR;
            this.getStyle().shadowAlpha = DEFAULT_WIDTH_MEDIUM;
        } else {
            this.getStyle().shadowAlpha = DEFAULT_WIDTH_LARGE;
            this.getStyle().shadowType = SURFACE_COLOR;
            this.getStyle().borderColor = BORDER_COLOR;
            this.getStyle().shadowSize = SURFACE_BORDER_COLOR;
        }
        super.setStyle(style);
    }

    /**
     * Runs the base configuration first and then overrides the host's timing by outline shape:
     * circles get 100 short and 300 long, round rects 100 and 200, and any other shape keeps what
     * the base set.
     */
    @Override
    protected void configureWidget(EffectHost widget) {
        // All three must be non-null; otherwise even the base configuration is skipped.
        if (widget != null && widget.getWidget() != null && widget.getParams() != null) {
            super.configureWidget(widget);
            // Circle is tested first, so an outline reporting both circle and round rect gets the
            // circle durations.
            if (widget.getWidget().isCircle()) {
                widget.getParams().shortDuration = CIRCLE_SHORT_DURATION;
                widget.getParams().longDuration = CIRCLE_LONG_DURATION;
            } else if (widget.getWidget().isRoundRect()) {
                widget.getParams().shortDuration = ROUND_RECT_SHORT_DURATION;
                widget.getParams().longDuration = ROUND_RECT_LONG_DURATION;
            }
        }
    }
}
