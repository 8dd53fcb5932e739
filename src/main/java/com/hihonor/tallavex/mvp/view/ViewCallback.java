package com.hihonor.tallavex.mvp.view;

import androidx.annotation.NonNull;

/**
 * 视图层回调接口。
 *
 *
 * @param <T> 返回的数据类型。
 */
public interface ViewCallback<T> {

    /**
     * Called before a result is delivered.
     */
    void onStart();

    /**
     * 返回结果后调用。
     *
     * @param data 返回的数据
     */
    void onResult(@NonNull T data);
}
