/*
 * Gson fills itemList from the itemList array of a dictionary-list reply; the list stays null when
 * that key is missing.
 */
package com.hihonor.nps.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** 全局定义项拉取 */
public class DictListResponse {

    /** 定义项信息 */
    @SerializedName("itemList")
    private List<DictItem> itemList;

    public List<DictItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<DictItem> itemList) {
        this.itemList = itemList;
    }
}
