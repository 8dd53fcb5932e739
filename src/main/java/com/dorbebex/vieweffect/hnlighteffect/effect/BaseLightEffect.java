/*
 * Manages a scene of light sources drawn with one fragment shader over a host view. startLight
 * registers a source, first dropping any earlier registration on the same view, and sets this
 * scene as the source's listener. refreshLight creates or reuses a LightEffectController keyed by
 * the source widget's drawing id and starts it against the registered sources that are not yet
 * lit. isEnabled is the per-frame step: it advances every controller, posts a redraw of the host
 * and drops controllers that are expired or finished. draw paints one host-sized rectangle per
 * remaining controller, after that controller refreshes the shared shader.
 */
package com.dorbebex.vieweffect.hnlighteffect.effect;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.lighteffect.LightEffectLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ui.shadow.OutlineBounds;
import ui.shadow.ShadowStyle;

/**
 * 视效基类
 * 基类对外提供视效生命周期相关接口
 */
abstract class BaseLightEffect implements LightScene {
    private static final String TAG = "c";
    private final ShadowStyle config;
    private final OutlineBounds host;
    /**
     * 光源Widget列表、包括光源自身当前没有点亮的Widget
     */
    private final List<EffectHost> lightSources = new ArrayList<>();
    /**
     * 主光源列表，包括已点亮点光源
     */
    private final Map<Long, LightEffectController> effectsById = new HashMap<>();
    /**
     * Scratch list that filterSources refills on each refreshLight; removeLight passes it on as
     * last filled and does not filter it again.
     */
    private final List<EffectHost> sourcesToDraw = new ArrayList<>();
    private final Paint paint = new Paint();
    /**
     * One shader wrapper shared by all controllers; each controller writes its uniforms through
     * refreshShader just before its rectangle is drawn.
     */
    private final ShaderWrapper shader;

    /**
     * 视效基类，创建一个视效最主要的包含：
     * <li>宿主组件{@link OutlineBounds}</li>
     * <li>场景配置数据{@link ShadowStyle}</li>
     * <li>shader的片段代码</li>
     *
     * @param shader 片段shader
     * @param host   宿主组件信息
     * @param config 场景配置数据
     */
    public BaseLightEffect(String shader, OutlineBounds host, ShadowStyle config) {
        // The host view is checked here as well, so a scene can't be built for bounds that have no
        // view; each of the four checks throws the same bare NullPointerException.
        if (shader == null || host == null || config == null || host.getView() == null) {
            throw new NullPointerException();
        }
        this.shader = createShader(shader);
        this.host = host;
        this.config = config;
    }

    /**
     * 创建shader包装器
     *
     * @param shader 片段文本代码
     * @return 返回着色器包装器
     */
    private ShaderWrapper createShader(String shader) {
        ShaderWrapper so = new ShaderWrapper(shader);
        return so;
    }

    /**
     * Returns 0 when the host has no view, which makes the rectangle in draw empty; getHostWidth
     * uses the same fallback.
     */
    private float getHostHeight() {
        if (host != null && host.getView() != null) {
            return host.getView().getHeight();
        } else {
            return 0;
        }
    }

    private float getHostWidth() {
        if (host != null && host.getView() != null) {
            return host.getView().getWidth();
        } else {
            return 0;
        }
    }

    /**
     * True for a source whose widget view equals the given view, and also for any source with no
     * widget or no view. Example: given view V and sources on V, on W, and on a widget whose view
     * is null, the first and third match and attachView removes both.
     */
    private static boolean matchesView(View view, EffectHost source) {
        return source.getWidget() == null || source.getWidget().getView() == null
                || Objects.equals(source.getWidget().getView(), view);
    }

    /**
     * A controller counts as done once it is expired or finished; isEnabled removes such entries
     * only after advancing them.
     */
    private static boolean isFinished(Map.Entry entry) {
        return ((LightEffectController) entry.getValue()).isExpired()
                || ((LightEffectController) entry.getValue()).isFinished();
    }

    /**
     * 过滤掉已点亮的光源组件
     *
     * @param peers 待过滤元素列表
     */
    private void filterSources(List<EffectHost> peers) {
        // Clearing first limits the result to this call's input. A source is kept only if it and
        // its widget are non-null and no controller exists yet for its widget's drawing id, so lit
        // sources are left out, including the one refreshLight has just put in the map.
        sourcesToDraw.clear();
        for (EffectHost item : peers) {
            if (item != null && item.getWidget() != null && !effectsById.containsKey(item.getWidget().getDrawingId())) {
                sourcesToDraw.add(item);
            }
        }
    }

    /**
     * 绘制场景，每个已点亮的光源绘制一次
     *
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // The paint's shader is set only on the first draw and is reused on later frames.
        if (paint.getShader() == null) {
            paint.setShader(shader.getShader());
        }
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, host.getDrawingId() + " scene draw: " + effectsById.size());
        }
        // Draws one full-host rectangle per active controller, with that controller's uniforms
        // written into the shared shader just before it; when no controller is active, nothing is
        // drawn.
        for (Map.Entry<Long, LightEffectController> event : effectsById.entrySet()) {
            event.getValue().refreshShader(shader);
            canvas.drawRect(0, 0, getHostWidth(), getHostHeight(), paint);
        }
    }

    /**
     * 返回场景的配置数据
     *
     * @return
     */
    @Override
    public ShadowStyle getStyle() {
        return config;
    }

    /**
     * 返回当前shader灯光所在组件
     *
     * @return
     */
    @Override
    public OutlineBounds getTarget() {
        return host;
    }

    /**
     * 推进动画，返回场景视效是否仍在播放
     *
     * @return
     */
    @Override
    public boolean isEnabled() {
        // Returns false without advancing anything when no controller is active. Otherwise it
        // returns true for this frame even if every controller is removed at the end, so it is the
        // next call that reports false.
        if (effectsById.isEmpty() || host == null || host.getView() == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logDebug(TAG, "updateAnimation return false");
            }
            return false;
        } else {
            for (LightEffectController controller : effectsById.values()) {
                controller.advance();
            }
            if (host.getView() != null) {
                if (LightEffectLog.isLoggable()) {
                    LightEffectLog.logDebug(TAG, host.getDrawingId() + " postInvalidate: "  + effectsById.size());
                }
                host.getView().postInvalidate();
            }
            // Removal comes after advance, so a controller that finishes on this step has its
            // final advance applied before it leaves the map.
            effectsById.entrySet().removeIf(entry -> isFinished(entry));
            return true;
        }
    }

    /**
     * 熄灭光源，即某个光源的视效开始渐暗播放
     *
     * @param source 光源组件
     */
    @Override
    public void addLight(EffectHost source) {
        if (source == null || source.getWidget() == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "turnOff error: invalid params");
            }
            return;
        }
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, "turnOff: " + source.getWidget().getDrawingId());
        }
        // Only an existing controller is stopped; a source that was never lit in this scene is
        // ignored.
        LightEffectController controller = effectsById.get(source.getWidget().getDrawingId());
        if (controller != null) {
            controller.stop();
        }
    }

    /**
     * 取消所有光源动画并重绘
     */
    @Override
    public void invalidate() {
        // Each controller is reset and then advanced once, so its state reflects the reset before
        // the redraw; no controller is removed from the map.
        for (LightEffectController controller : effectsById.values()) {
            controller.reset();
            controller.advance();
        }
        if (host.getView() != null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logDebug(TAG, host.getDrawingId() +" cancelAnimation: " + effectsById.size());
            }
            host.getView().postInvalidate();
        }
    }

    /**
     * 移除场景上注册的光源
     */
    @Override
    public void clearLights() {
        // Only the registration list is cleared; controllers in effectsById keep running until
        // isEnabled drops them.
        lightSources.clear();
    }

    /**
     * 重置各光源动画的起始时间，必要时重新过滤光源组件
     *
     * @param source
     */
    @Override
    public void removeLight(EffectHost source) {
        if (source == null || source.getParams() == null) {
            return;
        }
        // Every controller gets a new start time, whichever source is passed; reverse also
        // re-applies sourcesToDraw as the last refreshLight left it.
        for (LightEffectController controller : effectsById.values()) {
            controller.resetStartTime();
            if (source.getParams().reverse) {
                controller.filterWidgets(sourcesToDraw);
            }
        }
    }

    /**
     * 解绑该视图上注册的所有光源
     *
     * @param view
     */
    @Override
    public void attachView(View view) {
        // Registrations are removed by view rather than by object identity; see matchesView.
        lightSources.removeIf(peer -> matchesView(view, peer));
    }

    /**
     * 注册需要显示视效的光源组件
     *
     * @param source 光源组件
     */
    @Override
    public void startLight(EffectHost source) {
        if (source == null || source.getWidget() == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "addLightSource invalida params");
            }
            return;
        }
        // Any earlier registration on the same view is removed first, so repeated calls leave one
        // entry per view. onSourceAttached runs before the listener is set and before the source
        // is added.
        stopLight(source);
        onSourceAttached(source);
        source.setListener(this);
        lightSources.add(source);
    }

    /**
     * 反注册视效
     *
     * @param source
     */
    @Override
    public void stopLight(EffectHost source) {
        if (source == null || source.getWidget() == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "addLightSource invalida params");
            }
        } else {
            // Delegates to attachView, which also removes every registered source that has no
            // widget or no view.
            attachView(source.getWidget().getView());
        }
    }

    /**
     * 点亮光源
     *
     * @param source
     */
    @Override
    public void refreshLight(EffectHost source) {
        if (source == null || source.getWidget() == null) {
            if (LightEffectLog.isLoggable()) {
                LightEffectLog.logWarn(TAG, "turnOn error: invalid params");
            }
            return;
        }
        if (LightEffectLog.isLoggable()) {
            LightEffectLog.logDebug(TAG, "turnOn: " + source.getWidget().getDrawingId());
        }
        // Controllers are keyed by widget drawing id, so lighting the same widget twice restarts
        // one controller instead of adding a second.
        LightEffectController controller = effectsById.get(source.getWidget().getDrawingId());
        if (controller == null) {
            controller = new LightEffectController(this, source);
            effectsById.put(source.getWidget().getDrawingId(), controller);
        }
        // Filtering runs after the put, so the source being lit is left out of the list its own
        // controller receives.
        filterSources(lightSources);
        controller.filterWidgets(sourcesToDraw);
        controller.start();
    }

    /**
     * 状态变更，【可见度】
     *
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
    }

    /**
     * Hook that startLight calls before registering the source; it does nothing by default.
     */
    protected void onSourceAttached(EffectHost source) {
    }

}
