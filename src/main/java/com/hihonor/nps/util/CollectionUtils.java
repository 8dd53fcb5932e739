package com.hihonor.nps.util;

import java.util.List;
import java.util.Map;

public class CollectionUtils {

    /**
     * 列表是否为空
     *
     * @param collection 集合
     * @return boolean true 空 false 非空
     */
    public static boolean isListEmpty(List collection) {
        return null == collection || collection.size() == 0;
    }

    /**
     * map是否为空
     *
     * @param map 集合
     * @return boolean true 空 false 非空
     */
    public static boolean isMapEmpty(Map map) {
        return null == map || map.size() == 0;
    }

}
