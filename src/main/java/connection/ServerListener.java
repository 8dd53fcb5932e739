package connection;

/**
 * Told whether the bind to an accessory server succeeded.
 */
public interface ServerListener {
    /**
     * The server is bound and its connector is stored.
     */
    void onConnected();

    /**
     * The bind could not be started or the server could not be reached.
     */
    void onConnectFailed();
}
