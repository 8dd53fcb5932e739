/*
 * A concrete BaseShaderEffect whose shader source is loaded from a raw resource.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.content.Context;

import ui.shadow.OutlineBounds;

class ContentSourceEffect extends BaseShaderEffect {

    public ContentSourceEffect(OutlineBounds host, String shader) {
        super(host, shader);
    }

    /**
     * 创建光源视效，所需的参数：
     *
     * @param context  上下文
     * @param shader   片段代码资源ID
     * @param view     主接触光源施加视图
     * @return 返回接触光源视效
     */
    public static ContentSourceEffect create(Context context, int shader, OutlineBounds view) {
        // The resource id is first read into shader text; the constructor then throws
        // NullPointerException if that text, the host or the host's view is null.
        String shaderContent = ResourceUtils.readRawResource(context, shader);
        return new ContentSourceEffect(view, shaderContent);
    }
}
