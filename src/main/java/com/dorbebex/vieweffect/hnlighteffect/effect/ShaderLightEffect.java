/*
 * Builds a light effect whose optional runtime shader draws a soft glow around the light's own
 * widget and along the edges of nearby widgets, scaled by a progress value. create chooses between
 * that shader text and an empty string. The constructor hands the text, the outline and a style to
 * the base class, and applyScene then sets the style's fill and text colors. The shader takes all
 * its inputs from uniforms, so whoever sets them must follow the packed layout the shader indexes.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Color;
import ui.shadow.OutlineBounds;
import ui.shadow.ShadowStyle;

class ShaderLightEffect extends BaseLightEffect {
    /**
     * Scene 2 colors: an opaque grey fill with white text.
     */
    private static final int SCENE_COLOR = Color.parseColor("#FF666666");
    private static final int SCENE_TEXT_COLOR = Color.parseColor("#FFFFFFFF");
    /**
     * Colors for every other scene, including scene 1 applied by the constructor: white fill and
     * white text.
     */
    private static final int DEFAULT_COLOR = Color.parseColor("#FFFFFFFF");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#FFFFFFFF");

    public ShaderLightEffect(OutlineBounds outline, String ss) {
        super(ss, outline, new ShadowStyle(3));
        // Applying scene 1 immediately means a new effect starts with the default white colors.
        applyScene(1);
    }

    /**
     * iWidgets holds up to 10 records of 6 floats: shape, left, top, right, bottom and corner
     * radius in pixels. Only the first iWidgetCnt records are read. iLight holds the same 6-float
     * record for the widget the light sits on. iResolution is the canvas size in pixels, iProgress
     * scales the whole glow, and iMatrix maps pixel positions for the pressed glow.
     */
    public static ShaderLightEffect create(OutlineBounds outline, boolean useShader) {
        // adaptCoord maps a pixel into a space where the longer side spans -1 to 1 and y points
        // up. At 1080x2400, pixel (540,1200) becomes (0,0) and pixel (0,0) becomes (-0.45,1), and
        // iLightRadius is compared against distances in these units. transform multiplies the
        // position as a row vector on the left of iMatrix and divides by z, so the matrix must be
        // supplied in that orientation.
        String ss = "";
        // Corner radii are converted as 2 * r / longer side, so a 60 px corner on a 2400 px canvas
        // becomes 0.05. plotCircleMaterial takes the signed distance to each widget's rounded box
        // and draws only an outer band up to 0.012 wide, in iEdgeColor at 20 percent, fading with
        // distance from the light center. That reach shrinks to 0.65 of iLightRadius when the
        // widget shares the light's x center and grows to 1.1 when it shares the y center.
        if (useShader) {
            // main returns the background unchanged when iLightSwitch is 0 or less, or when the
            // pixel lies more than 1.1 times iLightRadius from the center of the iLight rectangle.
            // Otherwise it adds the widget edge glow, stopping at the first widget that
            // contributes any alpha. It also adds the pressed glow: iEdgeColor at 30 percent,
            // fading over 1.5 times the light's converted corner radius after the pixel is mapped
            // through iMatrix. The sum is multiplied by iProgress and laid over the background as
            // color plus (1 - alpha) times background.
            ss = "const int ATTRIBUTE_SIZE = 6;\n" +
                    "const int ARRAY_SIZE = 10 * ATTRIBUTE_SIZE;\n" +
                    "const float LIGHT_EDGE_WIDTH = 0.02;\n" +
                    "uniform shader background;\n" +
                    "uniform vec2 iResolution;\n" +
                    "uniform vec4 iCanvasRect;\n" +
                    "uniform float[ARRAY_SIZE] iWidgets;\n" +
                    "uniform int iWidgetCnt;\n" +
                    "uniform float[ATTRIBUTE_SIZE] iLight;\n" +
                    "uniform int iLightSwitch;\n" +
                    "uniform int iLightIdx;\n" +
                    "uniform float iProgress;\n" +
                    "uniform mat3 iMatrix;\n" +
                    "uniform float iLightRadius;\n" +
                    "layout(color) uniform half4 iBackgroundColor;\n" +
                    "layout(color) uniform half4 iHotspotColor;\n" +
                    "layout(color) uniform half4 iEdgeColor;\n" +
                    "layout(color) uniform half4 iIrradiateEdgeColor;\n" +
                    "uniform float iHightlightEdgeWidth;\n" +
                    "uniform float iNormalEdgeWidth;\n" +
                    "uniform float iIrradiateEdgeWidth;\n" +
                    "uniform float[2] iMouse;\n" +
                    "float PI = 3.1415926;\n" +
                    "vec4 mHotspotColor;\n" +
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
                    "float remap01(float a, float b, float t) {\n" +
                    "    return (t - a) / (b - a);\n" +
                    "}\n" +
                    "vec4 evalColor(vec4 m) {\n" +
                    "    float radius = (m[2] - m[0])/2.;\n" +
                    "    vec4 lt = background.eval(vec2(m[0] + radius, m[1]));\n" +
                    "    vec4 rb = background.eval(vec2(m[2] - radius, m[3]));\n" +
                    "    vec4 lc = background.eval(vec2(m[0], m[1] + radius));\n" +
                    "    vec4 rc = background.eval(vec2(m[2], m[3] - radius));\n" +
                    "\n" +
                    "    return (lt + rb + lc + rc)/4.;\n" +
                    "}\n" +
                    "vec4 flashLightByColor(in vec2 center, vec2 uv, float radius) {\n" +
                    "    vec2 p = uv - center;\n" +
                    "    float d = length(p);\n" +
                    "    if (d > radius) {\n" +
                    "        return vec4(0.);\n" +
                    "    }\n" +
                    "    vec3 lightHsb = rgb2hsb(mHotspotColor.xyz);\n" +
                    "    float ld = length(uv - mLightCenter);\n" +
                    "    vec4 color = vec4(0.);\n" +
                    "    vec3 edgeCol = hsb2rgb(vec3(lightHsb.x, 0.1, 1.));\n" +
                    "    vec3 otherColor = hsb2rgb(vec3(lightHsb.x, 0.25, 1.));\n" +
                    "    float maskRadius1 = radius * 0.9;\n" +
                    "    float maskRadius2 = iLightRadius;\n" +
                    "    float md = d - radius;\n" +
                    "    float highlight = plotLineInternal(0.0, 0.005, md) * step(md, 0.) * 0.3;\n" +
                    "    float mask = step(ld, maskRadius1) * (1. - ld / maskRadius1);\n" +
                    "    color += vec4(edgeCol, 1.0) * highlight * mask;\n" +
                    "    vec2 maskCenter =  -1 * (mLightCenter - center) + center;\n" +
                    "    float maskd = length(uv - maskCenter);\n" +
                    "    maskRadius1 = radius; // 非正方形两边区域缩小\n" +
                    "    mask = smoothstep(maskRadius1, 0., maskd) * step(md, 0.);\n" +
                    "    color += vec4(edgeCol, 1.) * plotLineInternal(0.0, 0.005, md) * 0.8 * mask;\n" +
                    "    float bottom = " +
                    " smoothstep(radius * 1.5, 0., ld)\n" +
                    "    * smoothstep(iLightRadius, 0., ld) * step(md, 0.);\n" +
                    "    color += vec4(otherColor, .5) * bottom * 0.8;\n" +
                    "    return color;\n" +
                    "}\n" +
                    "vec2 transform(vec2 fragCoord) {\n" +
                    "    mat3 m = iMatrix;\n" +
                    "    vec3 coord = vec3(fragCoord, 1.) * m; // 乘法顺序不能变, 向量在前\n" +
                    "    return coord.xy/coord.z;\n" +
                    "}\n" +
                    "vec2 transform(vec2 fragCoord, vec2 leftTop) {\n" +
                    "    vec2 coord = transform(mFragCoord -leftTop);\n" +
                    "    vec2 p = adaptCoord(coord + leftTop);\n" +
                    "    return p;\n" +
                    "}\n" +
                    "vec4 pressed(vec2 center, vec2 uv, float radius) {\n" +
                    "    uv = transform(mFragCoord, vec2(iLight[1], iLight[2]));\n" +
                    "    float d = length(uv - center);\n" +
                    "    float range = smoothstep(1.5*radius, 0., d);\n" +
                    "    if (range <= 0.) {\n" +
                    "        return vec4(0.);\n" +
                    "    }\n" +
                    "    vec4 color = vec4(0.);\n" +
                    "    color += vec4(iEdgeColor.xyz, 1.) * .3 * range;\n" +
                    "    return color;\n" +
                    "}\n" +
                    "vec4 plotCircleMaterial(vec2 leftTop, vec2 rightBottom, vec2 center,\n" +
                    "float radius, int shape, vec2 uv) {\n" +
                    "    float md = sdRoundedBox(center, uv,\n" +
                    "    abs(vec2((rightBottom.x - leftTop.x)/2.0, (rightBottom.y - leftTop.y)/2.0)), vec4(radius));\n" +
                    "    float ld = length(uv - mLightCenter);\n" +
                    "    vec4 color = vec4(0.0);\n" +
                    "    float lightRadius = iLightRadius;\n" +
                    "    float lineWidth = 0.012;\n" +
                    "    if (abs(mLightCenter.x - center.x) < 0.001) {\n" +
                    "        lightRadius = iLightRadius * 0.65;\n" +
                    "    } else if (abs(mLightCenter.y - center.y) < 0.001) {\n" +
                    "        lightRadius = iLightRadius * 1.1;\n" +
                    "    }\n" +
                    "    if (!(md <= lineWidth && ld <= lightRadius)) {\n" +
                    "        return vec4(0.);\n" +
                    "    }\n" +
                    "    vec4 edgeCol = vec4(iEdgeColor.xyz, 1.) * 0.2;\n" +
                    "    float f = smoothstep(lightRadius, 0, ld);\n" +
                    "    float line = plotLine(0.0, lineWidth, md);\n" +
                    "    color += line * edgeCol * step(0., md) * f; // 外发光\n" +
                    "    return  color;\n" +
                    "}\n" +
                    "vec4 lightMaterial(vec2 leftTop, vec2 rightBottom, vec2 center, float radius, int shape, vec2 uv) {\n" +
                    "    uv = transform(mFragCoord, vec2(iLight[1], iLight[2]));\n" +
                    "    return flashLightByColor(center, uv, radius);\n" +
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
                    "            leftTop = adaptCoord(vec2(iWidgets[i + 1], iWidgets[i + 2]));\n" +
                    "            rightBottom = adaptCoord(vec2(iWidgets[i + 3], iWidgets[i + 4]));\n" +
                    "            center = (leftTop + rightBottom)/2.0;\n" +
                    "            radius = 2.0*iWidgets[i + 5]/mResolutionSize;\n" +
                    "            shape = int(iWidgets[i]);\n" +
                    "            color += plotCircleMaterial(leftTop, rightBottom, center, radius, shape, uv);\n" +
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
                    "        return background.eval(fragCoord);\n" +
                    "    }\n" +
                    "    vec4 color = vec4(0.0);\n" +
                    "    vec2 leftTop = vec2(0.);\n" +
                    "    vec2 rightBottom = vec2(0.);\n" +
                    "    vec2 center = vec2(0.);\n" +
                    "    float radius = 0.;\n" +
                    "    int shape = 1;\n" +
                    "    mHotspotColor = vec4(iHotspotColor.xyzw);\n" +
                    "    leftTop = adaptCoord(vec2(iLight[1], iLight[2]));\n" +
                    "    rightBottom = adaptCoord(vec2(iLight[3], iLight[4]));\n" +
                    "    center = (leftTop + rightBottom)/2.0;\n" +
                    "    radius = 2.0*iLight[5]/mResolutionSize;\n" +
                    "    shape = int(iLight[0]);\n" +
                    "    mLightCenter = center; // 以圆心为发光中心\n" +
                    "    if (length(uv - mLightCenter) > iLightRadius * 1.1) {\n" +
                    "        return background.eval(fragCoord);\n" +
                    "    }\n" +
                    "    if (color.w <= 0.) {\n" +
                    "        color += edgeMaterial(uv);\n" +
                    "        color += pressed(center, uv, radius);\n" +
                    "    }\n" +
                    "    vec4 bg = background.eval(fragCoord);\n" +
                    "    color *= iProgress;\n" +
                    "    color = color + (1. - color.w) * bg;\n" +
                    "    return color;\n" +
                    "}";
        }
        // Both branches build the same class, and only the shader text differs.
        return new ShaderLightEffect(outline, ss);
    }

    /**
     * Scene 2 selects the grey fill, and every other value falls back to white. Both branches
     * overwrite the fill and text color, so no earlier scene's colors remain.
     */
    @Override
    public void applyScene(int scene) {
        if (scene == 2) {
            getStyle().color = SCENE_COLOR;
            getStyle().textColor = SCENE_TEXT_COLOR;
        } else {
            getStyle().color = DEFAULT_COLOR;
            getStyle().textColor = DEFAULT_TEXT_COLOR;
        }
    }
}
