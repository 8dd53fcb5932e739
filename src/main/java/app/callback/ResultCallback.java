/*
 * Generic callback that receives results through onResult and a completion signal through
 * onFinished.
 */
package app.callback;

public interface ResultCallback<T> {
    void onFinished();

    void onResult(T t);
}
