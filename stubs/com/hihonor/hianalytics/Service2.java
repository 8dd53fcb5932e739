// Stand-in for the vendor analytics SDK's registered reporting service com.hihonor.hianalytics.Service2:
// a tag's service and its config.
package com.hihonor.hianalytics;

public class Service2 {
    private final TagConfig tagConfig = new TagConfig();

    public TagConfig getTagConfig() {
        return tagConfig;
    }
}
