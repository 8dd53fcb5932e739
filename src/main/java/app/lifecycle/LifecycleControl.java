/*
 * Declares eight no-argument lifecycle callbacks; the interface fixes no call order.
 */
package app.lifecycle;

public interface LifecycleControl {

    void pause();

    void create();

    void destroy();

    void initialize();

    void refresh();

    void resume();

    void start();

    void stop();

}
