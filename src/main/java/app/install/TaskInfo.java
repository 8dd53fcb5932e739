/*
 * Mutable holder for one install task's state: package and app name, version, file path, error
 * code, progress, and flags for restart, auto start, cancellation, retry and forced update. Each
 * getter returns its field and each setter stores the argument as given, with no checks or side
 * effects. No constructor is declared, so until set, strings are null, ints 0 and flags false; an
 * untouched task therefore reports error code 0.
 */
package app.install;

public class TaskInfo {
  private String packageName;

  private String appName;

  private int errorCode;

  private boolean needRestart;

  private boolean autoStart;

  private boolean cancelled;

  private boolean retryable;

  /**
   * Stored without clamping; nothing here limits it to a range.
   */
  private int progress;

  private String version;

  private boolean forceUpdate;

  private String filePath;

  public String getPackageName() {
    return packageName;
  }

  public String getAppName() {
    return appName;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public int getProgress() {
    return progress;
  }

  public String getVersion() {
    return version;
  }

  public String getFilePath()
  {
    return filePath;
  }

  public boolean isNeedRestart() {
    return needRestart;
  }

  public boolean isAutoStart() {
    return autoStart;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public boolean isRetryable() {
    return retryable;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public void setNeedRestart(boolean needRestart) {
    this.needRestart = needRestart;
  }

  public void setAutoStart(boolean autoStart) {
    this.autoStart = autoStart;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  public void setRetryable(boolean retryable) {
    this.retryable = retryable;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setForceUpdate(boolean forceUpdate) {
    this.forceUpdate = forceUpdate;
  }

  public void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }
}
