package app.task;

/**
 * Connection contract
 */
public interface ConnectionContract {
    /**
     * Connection Callback
     */
    interface ConnectionCallback {}
}
