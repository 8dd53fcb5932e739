/*
 * Pure interface with no defaults; every implementation supplies all seven callbacks, and nothing
 * here enforces their order.
 */
package app.lifecycle2;

/**
 * What the update screens hand to their views and dialogs: the presenter behind them, driven
 * through the screen's lifecycle.
 */
public interface BasePresenter {
    /** The screen is created: load what it shows. */
    void loadData();

    void start();

    void resume();

    void pause();

    void stop();

    void destroy();

    /** The layout changed (size, configuration): refresh the views. */
    void updateViews();
}
