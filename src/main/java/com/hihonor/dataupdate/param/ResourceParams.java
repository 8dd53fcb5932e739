/*
 * Holds the type, version, name and description common to every updatable item. Subclasses such as
 * DataUpdateParams.BaseParam and ParamUtils.DownloadItemState extend it and may override the
 * getters.
 */
package com.hihonor.dataupdate.param;

/**
 * Common description of an updatable item.
 */
public class ResourceParams {
    /**
     * Type, version and the name shown for an item.
     */
    public static class BaseInfo {
        private String type;

        private String version;

        private String name;

        private String description;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * The name given, or the type when none was given.
         */
        public String getName() {
            // String.valueOf turns a null type into the text "null", so the result is never null.
            return name != null ? name : String.valueOf(type);
        }

        public String getDescription() {
            // A missing description reads as "", so callers need no null check.
            return description != null ? description : "";
        }
    }
}
