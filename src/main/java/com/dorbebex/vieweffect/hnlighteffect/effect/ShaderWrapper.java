/*
 * Holds a RuntimeShader compiled from the given source and forwards uniform values to it. With
 * null or empty source no shader is created, getShader returns null and every setter does nothing,
 * so callers can set uniforms without checking.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.RuntimeShader;

class ShaderWrapper {
    private RuntimeShader shader;

    protected ShaderWrapper(String ss) {
        if (ss != null && !ss.isEmpty()) {
            shader = new RuntimeShader(ss);
        }
    }

    public RuntimeShader getShader() {
        return this.shader;
    }

    public void setColorUniform(String s, int c) {
        if (shader != null) {
            shader.setColorUniform(s, c);
        }
    }
    public void setFloatUniform(String s, float f) {
        if (shader != null) {
            shader.setFloatUniform(s, f);
        }
    }

    /**
     * Sets a two-component uniform such as a vec2 through the two-float overload.
     */
    public void setFloat2Uniform(String s, float f1, float f2) {
        if (shader != null) {
            shader.setFloatUniform(s, f1, f2);
        }
    }

    public void setFloatArrayUniform(String s, float[] f) {
        if (shader != null) {
            shader.setFloatUniform(s, f);
        }
    }

    public void setIntUniform(String s, int i) {
        if (shader != null) {
            shader.setIntUniform(s, i);
        }
    }
}
