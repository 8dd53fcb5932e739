package app.lifecycle2;

/**
 * What the update screens hand to their views and dialogs: the presenter behind them. The
 * screens drive its lifecycle themselves, so it asks for no methods of its own.
 */
public interface BasePresenter {
}
