/*
 * Mutable holder for the status of one update: a state code, package, size, version, url, path,
 * progress, message, running and enabled flags, last HTTP status and battery level. It also works
 * out the base storage directory from the Application held by UpdateServiceHelper.
 * UpdateServiceHelper.getUpdateState hands out a cached instance, which callers read and write
 * through plain getters and setters.
 */
package ouc.update;

public class UpdateState {
    private int state;

    private String packageName;

    private long size;

    private String description;

    private String message;

    private String version;

    private String path;

    private String url;

    private int progress;

    /**
     * Volatile, so a write on one thread is seen by readers on others; the other fields have
     * neither volatile nor locking.
     */
    private volatile boolean running;

    private boolean enabled;

    /**
     * progress starts at -1 instead of the int default 0; message is set to null, which it already
     * is, and every other field keeps its Java default of 0, false or null.
     */
    public UpdateState() {
        this.progress = -1;
        this.message = null;
    }

    public int getState() {
        return state;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPackageName(String packagename) {
        this.packageName = packagename;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** HTTP status of the last server request. */
    private int statusCode;

    /** Battery level in percent, as last read by BatteryUtils. */
    private int batteryLevel;

    /**
     * Named "update" rather than "set", but it simply overwrites the stored status code.
     */
    public void updateStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * The base directory downloads are stored under: the app's external files directory, or its
     * internal one when no external storage is mounted.
     */
    public String getStoragePath() {
        android.content.Context context = UpdateServiceHelper.getApplication();
        // Returns an empty string rather than a path when UpdateServiceHelper.init has not yet
        // stored an Application.
        if (context == null) {
            return "";
        }
        java.io.File dir = context.getExternalFilesDir(null);
        // getAbsolutePath gives an absolute path with no trailing separator, so callers must add
        // one before a file name.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
