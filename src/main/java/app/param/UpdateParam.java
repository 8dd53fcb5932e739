/*
 * Parameter object extending DataUpdateParams.BaseParam with a single mutable label string, set
 * and read through plain accessors.
 */
package app.param;

import com.hihonor.dataupdate.param.DataUpdateParams;

public class UpdateParam extends DataUpdateParams.BaseParam {
    private String label;

    public UpdateParam() {
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
