/*
 * Holds a batch of NewVersionComponent entries along with count and total numbers and two check
 * intervals in seconds. The setters only assign values, and nothing ties count or total to the
 * size of the list.
 */
package app.update.model2;

import com.hihonor.basedata.bl.NewVersionComponent;

import java.util.List;

public class VersionComponents {
    /**
     * Seconds until the next resource check, as the server asked.
     */
    private int intervalTime;

    /**
     * Seconds until the next parameter check, as the server asked.
     */
    private int paramIntervalTime;


    /**
     * Stored by reference, so getComponents returns the same list that setComponents received, or
     * null if it was never set.
     */
    private List<NewVersionComponent> components;
    private int count;
    private int total;

    public List<NewVersionComponent> getComponents() {
        return components;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public void setComponents(List<NewVersionComponent> list) {
        components = list;
    }

    public void setCount(int c) {
        count = c;
    }

    public void setTotal(int t) {
        total = t;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setParamIntervalTime(int paramIntervalTime) {
        this.paramIntervalTime = paramIntervalTime;
    }
}
