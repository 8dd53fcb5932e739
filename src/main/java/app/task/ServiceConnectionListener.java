/*
 * Result callback for a service connection that keeps the AidlConnection given at construction and
 * declares no methods of its own.
 */
package app.task;

/**
 * Service connection listener
 */
public class ServiceConnectionListener implements NewVersionCallback.ResultCallback {

    public ServiceConnectionListener(AidlConnection connection) {this.connection = connection;}

    public final AidlConnection connection;
}
