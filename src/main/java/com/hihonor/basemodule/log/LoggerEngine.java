/*
 * Keeps a bounded, newest-first buffer of timestamped text lines, saves it across restarts by
 * Java-serializing it to a private app file, and can dump it as plain text. init creates the
 * singleton. Its constructor enables it on a pool thread only for a "cn" region, after reloading
 * any saved queue; until then addLog, flush and writeTo do nothing. addLog adds entries under the
 * static LOCK and schedules a write on the pool every 20 entries, on an urgent entry, or on every
 * entry while a quota set by flush(true) lasts. Loading the saved file accepts only the queue,
 * list and entry classes.
 */
package com.hihonor.basemodule.log;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.os.FileUtilsEx;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import ouc.update.UpdateServiceHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

class LoggerEngine {
    public static final int PRIORITY_NORMAL = 0;
    public static final int PRIORITY_URGENT = 1;

    private static final String LOG_FILE_NAME = "hnservice_bugtrace_log";
    /**
     * Cap on characters, header included, that formatOutput writes to a text dump.
     */
    private static final int MAX_LOG_CHARS = 101376;
    /**
     * Matches the literal 50 that setUrgentQuota assigns.
     */
    private static final int URGENT_QUOTA = 50;
    /**
     * Bound on stored entries, also used by initQueue to reject oversized saved queues.
     */
    private static final int MAX_QUEUE_SIZE = 500;
    /**
     * Matches the literal 20 that shouldFlush compares against.
     */
    private static final int FLUSH_INTERVAL = 20;
    /**
     * Mode passed to FileUtilsEx.setPermissions for the text dump, with -1 for owner and group.
     */
    private static final int FILE_PERMISSIONS = 436;
    /**
     * Guards the queue, the counters and the saved file; flush, writeTo, addLog and the
     * constructor task all take it.
     */
    private static final Object LOCK = new Object();
    private static volatile LoggerEngine instance;
    /**
     * Set to true at most once, by the constructor's task; addLog, flush and writeTo return at
     * once while it is false.
     */
    private boolean enabled = false;
    /**
     * Entries still to be tagged "urg:" and written at once; refilled only by an urgent flush.
     */
    private int urgentRemaining = 0;
    /**
     * Normal entries since the last scheduled write; reset by shouldFlush.
     */
    private int flushCounter = 0;
    /**
     * Assigned only on the enabled path, which is why every method that uses it checks enabled
     * first.
     */
    private LoggerQueue queue = null;

    /**
     * Region check and file read run on a pool thread under LOCK, so init returns before the
     * engine is usable.
     */
    private LoggerEngine() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (LoggerEngine.LOCK) {
                    if (LoggerEngine.this.isCnBuild()) {
                        LoggerEngine.this.initQueue();
                        LoggerEngine.this.enabled = true;
                    }
                    LogUtil.logInfo("HnUpdateService", "logger support " + LoggerEngine.this.enabled);
                }
            }
        });
    }

    /**
     * readQueue expects this serialized form on disk. Changing the fields or serialVersionUID
     * makes saved files fail to load, and initQueue then starts with an empty queue.
     */
    private static class LoggerData implements Serializable {
        private static final long serialVersionUID = 1;
        private String log;
        private String time;

        LoggerData(String time, String log) {
            this.time = time;
            this.log = log;
        }

        String getLog() {
            return this.log;
        }

        String getTime() {
            return this.time;
        }
    }

    private static class LoggerQueue implements Serializable {
        private static final long serialVersionUID = 1;
        /**
         * Index 0 holds the newest entry.
         */
        private LinkedList<LoggerData> logger = new LinkedList<>();

        LoggerQueue() {
        }

        /**
         * At 500 entries the oldest (last) entry is dropped before the new one goes to the front,
         * so the size stays at most 500. A null list, as a deserialized object can carry, is
         * replaced first.
         */
        void addLog(LoggerData data) {
            if (this.logger == null) {
                this.logger = new LinkedList<>();
            }
            LogUtil.logDebug("HnUpdateService", "logger.size() = " + this.logger.size());
            if (this.logger.size() >= LoggerEngine.MAX_QUEUE_SIZE) {
                this.logger.pollLast();
            }
            this.logger.offerFirst(data);
        }

        /**
         * Writes a header line, then entries newest first as "[time]log", stopping at the size
         * cap. Failures are logged and the streams closed; only non-Exception throwables are
         * rethrown.
         */
        void formatOutput(String filePath) {
            FileOutputStream fos = null;
            OutputStreamWriter writer = null;
            try {
                fos = new FileOutputStream(filePath);
                writer = new OutputStreamWriter(fos, "UTF-8");
                FileUtilsEx.setPermissions(filePath, LoggerEngine.FILE_PERMISSIONS, -1, -1);
                StringBuilder sb = new StringBuilder();
                sb.append("<");
                // The header has the form "<deviceKey|firmware|count>"; count is the total queue
                // size, even when the cap stops the output early.
                sb.append(DeviceInfoUtils.getDeviceKey());
                sb.append("|");
                sb.append(DeviceInfoUtils.getFirmwareVersion2());
                sb.append("|");
                sb.append(this.logger.size());
                sb.append(">");
                sb.append(System.lineSeparator());
                String fileHead = sb.toString();
                // Counts Java chars, not encoded UTF-8 bytes.
                long curCharCount = (long) fileHead.length();
                writer.write(fileHead);
                Iterator<LoggerData> it = this.logger.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    LoggerData data = it.next();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("[");
                    sb2.append(data.getTime());
                    sb2.append("]");
                    sb2.append(data.getLog());
                    sb2.append(System.lineSeparator());
                    String logString = sb2.toString();
                    curCharCount += (long) logString.length();
                    // stop once the output would exceed the size limit
                    if (curCharCount > LoggerEngine.MAX_LOG_CHARS) {
                        break;
                    }
                    writer.write(logString);
                }
                writer.flush();
                SystemInfoUtils.closeStream(writer, "logger");
                SystemInfoUtils.closeStream(fos, "logger");
            } catch (FileNotFoundException e) {
                LogUtil.logError("HnUpdateService", "formatOutput Exception");
                SystemInfoUtils.closeStream(writer, "logger");
                SystemInfoUtils.closeStream(fos, "logger");
            } catch (IOException e2) {
                LogUtil.logError("HnUpdateService", "formatOutput IOException is ", e2);
                SystemInfoUtils.closeStream(writer, "logger");
                SystemInfoUtils.closeStream(fos, "logger");
            } catch (Exception e3) {
                LogUtil.logError("HnUpdateService", "formatOutput Exception");
                SystemInfoUtils.closeStream(writer, "logger");
                SystemInfoUtils.closeStream(fos, "logger");
            } catch (Throwable th) {
                SystemInfoUtils.closeStream(writer, "logger");
                SystemInfoUtils.closeStream(fos, "logger");
                throw th;
            }
        }
    }

    /**
     * readQueue may return null. A null queue, a null list or more than 500 entries all lead to a
     * fresh empty queue.
     */
    private void initQueue() {
        this.queue = readQueue();
        LoggerQueue loggerQueue = this.queue;
        if (loggerQueue == null || loggerQueue.logger == null || this.queue.logger.size() > 500) {
            this.queue = new LoggerQueue();
        }
    }

    private boolean isCnBuild() {
        return isCnRegion();
    }

    /**
     * Expects "vendor/country": "x/cn" and "x/CN" pass, while "x", "x/us" or an empty value fail.
     */
    private boolean isCnRegion() {
        String vendorAndCountry = DeviceInfoUtils.getCustVendorAndCountry();
        if (TextUtils.isEmpty(vendorAndCountry)) {
            return false;
        }
        String[] productInfo = vendorAndCountry.split("/");
        if (productInfo.length < 2 || !"cn".equalsIgnoreCase(productInfo[1])) {
            return false;
        }
        return true;
    }

    /**
     * Null until init has been called.
     */
    public static LoggerEngine getInstance() {
        return instance;
    }

    public static void init() {
        if (instance == null) {
            instance = new LoggerEngine();
        }
    }

    private boolean hasUrgentQuota() {
        return this.urgentRemaining > 0;
    }

    private void consumeUrgent() {
        if (hasUrgentQuota()) {
            this.urgentRemaining--;
        }
    }

    /**
     * A non-urgent flush leaves any remaining quota untouched.
     */
    private void setUrgentQuota(boolean isUrgent) {
        if (isUrgent) {
            this.urgentRemaining = 50;
        }
    }

    /**
     * Counts every call. The 20th normal entry, or any entry with priority 1, returns true and
     * resets the count, so 19 normal entries cause no write.
     */
    private boolean shouldFlush(int priority) {
        this.flushCounter++;
        if (!(this.flushCounter >= 20 || priority == 1)) {
            return false;
        }
        this.flushCounter = 0;
        return true;
    }

    /**
     * Moves the file write off the caller's thread; flushNow never refills the urgent quota.
     */
    private void postFlush() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoggerEngine.this.flushNow();
            }
        });
    }

    public void flushNow() {
        flush(false);
    }

    /**
     * Serializes the whole queue to the private file while holding LOCK; flush(true) also arms the
     * 50-entry urgent quota.
     */
    public void flush(boolean isUrgent) {
        if (this.enabled) {
            synchronized (LOCK) {
                setUrgentQuota(isUrgent);
                writeQueue();
            }
        }
    }

    /**
     * Produces the plain-text dump; the serialized file is not touched.
     */
    public void writeTo(String filePath) {
        if (this.enabled) {
            synchronized (LOCK) {
                if (this.queue != null) {
                    this.queue.formatOutput(filePath);
                }
            }
        }
    }

    /**
     * The timestamp uses the default time zone in MM-dd HH:mm:ss.SSS form and is computed before
     * LOCK is taken.
     */
    public void addLog(int priority, String log) {
        if (this.enabled) {
            boolean doFlush = false;
            String logTime = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
            synchronized (LOCK) {
                // While quota remains, each entry is tagged "urg:", uses up one unit and forces a
                // write; flushCounter is not advanced on this path.
                if (hasUrgentQuota()) {
                    consumeUrgent();
                    this.queue.addLog(new LoggerData(logTime, "urg:" + log));
                    doFlush = true;
                } else {
                    this.queue.addLog(new LoggerData(logTime, log));
                    doFlush = shouldFlush(priority);
                }
            }
            // Scheduled after LOCK is released; the pool task takes LOCK again when it writes.
            if (doFlush) {
                postFlush();
            }
        }
    }

    // Only lets the logger's own classes be deserialized.
    private static final class SafeObjectInputStream extends ObjectInputStream {
        SafeObjectInputStream(InputStream input) throws IOException {
            super(input);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            if (desc == null) {
                throw new IOException("resolveClass desc null");
            }
            String className = desc.getName();
            if (LoggerQueue.class.getName().equals(className) || LinkedList.class.getName().equals(className) || LoggerData.class.getName().equals(className)) {
                return super.resolveClass(desc);
            }
            throw new ClassNotFoundException(desc.getName() + " not find");
        }
    }

    @Nullable
    private LoggerQueue readQueue() {
        LoggerQueue ret = null;
        ObjectInputStream inputStream = null;
        FileInputStream fis = null;
        try {
            if (!UpdateServiceHelper.getApplication().getFileStreamPath(LOG_FILE_NAME).exists()) {
                LogUtil.logDebug("HnUpdateService", "hnservice_bugtrace_logis not exists");
                SystemInfoUtils.closeStream(inputStream, "logger");
                SystemInfoUtils.closeStream(fis, "logger");
                return ret;
            }
            fis = UpdateServiceHelper.getApplication().openFileInput(LOG_FILE_NAME);
            inputStream = new SafeObjectInputStream(fis);
            Object objQuery = inputStream.readObject();
            // A stream that decodes to any other type leaves ret null.
            if (objQuery instanceof LoggerQueue) {
                ret = (LoggerQueue) objQuery;
            }
            LogUtil.logInfo("HnUpdateService", "getObject");
            SystemInfoUtils.closeStream(inputStream, "logger");
            SystemInfoUtils.closeStream(fis, "logger");
            return ret;
        } catch (FileNotFoundException e) {
            LogUtil.logError("HnUpdateService", "getObject error");
            SystemInfoUtils.closeStream(inputStream, "logger");
            SystemInfoUtils.closeStream(fis, "logger");
            return ret;
        } catch (ClassNotFoundException | IOException e2) {
            LogUtil.logError("HnUpdateService", "getObject Exception is ", e2);
            SystemInfoUtils.closeStream(inputStream, "logger");
            SystemInfoUtils.closeStream(fis, "logger");
            return ret;
        } catch (Exception e3) {
            LogUtil.logError("HnUpdateService", "getObject Exception");
            SystemInfoUtils.closeStream(inputStream, "logger");
            SystemInfoUtils.closeStream(fis, "logger");
            return ret;
        } catch (Throwable th3) {
            SystemInfoUtils.closeStream(inputStream, "logger");
            SystemInfoUtils.closeStream(fis, "logger");
            throw th3;
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so each call replaces the file with the current queue.
     * Callers hold LOCK.
     */
    private void writeQueue() {
        ObjectOutputStream outputStream = null;
        FileOutputStream fos = null;
        try {
            fos = UpdateServiceHelper.getApplication().openFileOutput(LOG_FILE_NAME, 0);
            outputStream = new ObjectOutputStream(fos);
            outputStream.writeObject(this.queue);
            LogUtil.logDebug("HnUpdateService", "saveObject");
            SystemInfoUtils.closeStream(outputStream, "logger");
            SystemInfoUtils.closeStream(fos, "logger");
        } catch (FileNotFoundException e) {
            LogUtil.logError("HnUpdateService", "saveObject Exception");
            SystemInfoUtils.closeStream(outputStream, "logger");
            SystemInfoUtils.closeStream(fos, "logger");
        } catch (IOException e2) {
            LogUtil.logError("HnUpdateService", "saveObject IOException is ", e2);
            SystemInfoUtils.closeStream(outputStream, "logger");
            SystemInfoUtils.closeStream(fos, "logger");
        } catch (Exception e3) {
            LogUtil.logError("HnUpdateService", "saveObject Exception");
            SystemInfoUtils.closeStream(outputStream, "logger");
            SystemInfoUtils.closeStream(fos, "logger");
        } catch (Throwable th) {
            SystemInfoUtils.closeStream(outputStream, "logger");
            SystemInfoUtils.closeStream(fos, "logger");
            throw th;
        }
    }
}
