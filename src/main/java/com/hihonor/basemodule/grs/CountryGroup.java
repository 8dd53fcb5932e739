/*
 * Holds one entry of the countryOrAreaGroups array from the GRS route config asset. GrsUrlHelper
 * fills it field by field and matches the device country against its list to pick the group id.
 */
package com.hihonor.basemodule.grs;

import java.util.List;

public class CountryGroup {
    private String groupId;
    private String groupName;
    private String groupDescription;
    /**
     * Never null for any group in the parsed list, because parsing stops before it adds a group
     * whose array is missing.
     */
    private List<String> countriesOrAreas;

    public List<String> getCountriesOrAreas() {
        return countriesOrAreas;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setCountriesOrAreas(List<String> list) {
        this.countriesOrAreas = list;
    }

    public void setGroupDescription(String str) {
        this.groupDescription = str;
    }

    public void setGroupId(String str) {
        this.groupId = str;
    }

    public void setGroupName(String str) {
        this.groupName = str;
    }
}
