package app.data;

import java.util.List;

/**
 * Each getter and setter reaches a different field than its name: total count is kept in pageSize,
 * page index in totalCount, page size in pageIndex. The pairs still round-trip, so set then get
 * returns the same value.
 */
public class PagedItems {
    private int totalCount;

    private int pageIndex;

    private int pageSize;

    private List<ParamItem> items;

    /**
     * getTotalCount
     *
     * @return int
     */
    public int getTotalCount() {
        return pageSize;
    }

    /**
     * getPageIndex
     *
     * @return int
     */
    public int getPageIndex() {
        return totalCount;
    }

    /**
     * getPageSize
     *
     * @return int
     */
    public int getPageSize() {
        return pageIndex;
    }

    /**
     * getItems
     *
     * @return List<ParamItem>
     */
    public List<ParamItem> getItems() {
        return items;
    }

    /**
     * setTotalCount
     *
     * @param totalCount totalCount
     */
    public void setTotalCount(int totalCount) {
        this.pageSize = totalCount;
    }

    /**
     * setPageIndex
     *
     * @param pageIndex pageIndex
     */
    public void setPageIndex(int pageIndex) {
        this.totalCount = pageIndex;
    }

    /**
     * setPageSize
     *
     * @param pageSize pageSize
     */
    public void setPageSize(int pageSize) {
        this.pageIndex = pageSize;
    }

    /**
     * setItems
     *
     * @param items items
     */
    public void setItems(List<ParamItem> items) {
        // Keeps the caller's list reference; items stays null until set.
        this.items = items;
    }
}
