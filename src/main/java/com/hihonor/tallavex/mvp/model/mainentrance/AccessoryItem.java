/*
 * A row model for the accessory list that holds a label, a status text, visibility, selection, an
 * alpha and an int type code. The constructors set the display label and may dim the row.
 * MainEntranceAccessoryAdapter stores the accessory MAC hash in the status text, and a non-empty
 * status text is what marks a row as a device row.
 */
package com.hihonor.tallavex.mvp.model.mainentrance;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.accessory.ui.onekeyupdate.AccessoryManager;
import com.hihonor.ouc.R;

/**
 * 配件列表项
 */
public class AccessoryItem {
    /**
     * 预留
     */
    private String name;

    /**
     * list的显示的item值
     */
    private String label;

    /**
     * 预留
     */
    private boolean enabled = true;

    /**
     * 预留
     */
    private float alpha = 1f;

    /**
     * 预留
     */
    private boolean selected = false;

    /**
     * 配件的mac地址
     */
    private String statusText = "";

    /**
     * item的显隐标志
     */
    private boolean visible = true;

    /**
     * item的类型
     */
    private int type;

    public float getAlpha() {
        return alpha;
    }

    public String getLabel() {
        return label;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 构造函数
     *
     * @param name  预留
     * @param label list的显示的item值
     * @param type  item的类型
     */
    public AccessoryItem(String name, String label, int type) {
        this.name = name;
        this.label = label;
        this.type = type;
        // Any type other than 13 or 14 has its label replaced by the current-device string
        // whenever an accessory is connected. The passed label therefore survives only for those
        // two types, or when nothing is connected; for example, the type 13 rows built by the
        // adapter keep the accessory's general name.
        if (type != 14 && type != 13
                && AccessoryManager.getInstance().hasConnectedAccessory()) {
            this.label = TallaVexApplication.getInstance().getResources().getString(R.string.current_device_tag);
        }
    }

    /**
     * 构造函数
     *
     * @param name    预留
     * @param label   list的显示的item值
     * @param type    item的类型
     * @param enabled 是否可用，不可用时半透明显示
     */
    public AccessoryItem(@NonNull String name, @NonNull String label, int type, boolean enabled) {
        // The delegated constructor runs first, so the label replacement applies here too. Alpha
        // drops to 0.3 only for a disabled item, and every item built this way ends up selected,
        // while the three-argument form leaves selected false.
        this(name, label, type);
        if (!enabled) {
            this.alpha = 0.3F;
        }
        this.enabled = enabled;
        this.selected = true;
    }
}
