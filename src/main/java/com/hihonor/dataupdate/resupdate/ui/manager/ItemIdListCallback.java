/*
 * Receives the item ids affected when UI tasks are removed, cancelled or uninstalled.
 */
package com.hihonor.dataupdate.resupdate.ui.manager;

import java.util.List;

/**
 * ItemId列表回调
 */
public interface ItemIdListCallback {
    void onResult(List<String> itemIdList);
}
