/*
 * Maps one row of the xUtils table WaitCommiteDataTable, which stores a JSON payload together with
 * its batch and batchConfig strings.
 */
package app.survey.request;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WaitCommiteDataTable")
public class WaitCommitData {

    @Column(name = "batch")
    private String batch;
    @Column(name = "batchConfig")
    private String batchConfig;
    @Column(name = "json")
    private String json;
    @Column(name = "type", isId = true, autoGen = false)
    private int type;

    public String getBatch() {
        return batch;
    }

    public String getBatchConfig() {
        return batchConfig;
    }

    public String getJson() {
        return json;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setBatchConfig(String batchConfig) {
        this.batchConfig = batchConfig;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored JSON payload itself, so logging or concatenating the object yields the
     * raw JSON.
     */
    @Override
    public String toString() {
        return json;
    }
}
