package app.data;

/**
 * Plain holder for one parameter entry; string fields start empty rather than null, and the int
 * fields start at -1 except sortIndex, which starts at 0.
 */
public class ParamItem {
    /**
     * Neither DEFAULT_SORT_INDEX nor DEFAULT_VALUE is read here; the fields use their own literal
     * initial values.
     */
    private static final int DEFAULT_SORT_INDEX = -1;

    private static final int DEFAULT_VALUE = -1;

    // 排序编号
    private int sortIndex;

    // 参数项ID
    private String itemId = "";

    // 参数项值
    private String itemValue = "";

    // 上下限类型
    private int valueType = -1;

    // 合规状态
    private int status = -1;

    /**
     * 获取字段的排序号
     *
     * @return int
     */
    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * 获取字段的上下限类型
     *
     * @return int
     */
    public int getValueType() {
        return valueType;
    }

    /**
     * 获取字段Id
     *
     * @return String
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * 获取字段当前状态
     *
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取字段的参数项值
     *
     * @return String
     */
    public String getItemValue() {
        return itemValue;
    }

    /**
     * 设置字段参数项排序号
     *
     * @param sortIndex 字段参数项的排序号
     */
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * 设置字段参数项值上下限类型
     *
     * @param valueType 字段参数项上下限类型
     */
    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    /**
     * 设置字段参数项Id
     *
     * @param itemId 字段参数项的参数项Id
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * 设置字段参数项状态
     *
     * @param status 字段参数项的当前状态
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置字段参数项值
     *
     * @param itemValue 字段参数项的参数项值
     */
    public void setItemValue(String itemValue) {
        // Stores the argument as given, so a null passed here replaces the empty-string default.
        this.itemValue = itemValue;
    }
}
