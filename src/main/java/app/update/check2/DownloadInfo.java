/*
 * Holds the download part of an update check: an integer type and mode plus the components to
 * download, defaulting to type 1, mode 0 and no list.
 */
package app.update.check2;

import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载组件信息
 *
 */
public class DownloadInfo {
    private int downloadType;

    private int downloadMode;

    // 下载组件
    private List<Component> components;

    public DownloadInfo() {
        this(1, 0, null);
    }

    public DownloadInfo(int downloadType, int downloadMode, List<Component> components) {
        this.downloadType = downloadType;
        this.downloadMode = downloadMode;
        this.components = components;
    }

    public List<Component> getComponents() {
        // Null becomes a new empty list on every call, so callers can iterate without a null
        // check, but changes to that list are lost.
        if (components == null) {
            return new ArrayList<>();
        }
        return components;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public int getDownloadType() {
        return downloadType;
    }


    public void setComponents(List<Component> components) {
        this.components = components;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

}
