/*
 * Holds the parsed contents of one filelist.xml: an optional package name, the file entries, and a
 * validity flag. parseFileList fills it tag by tag and clears the flag on errors. The version
 * builders then read the entries to find the package, changelog and notify files.
 */
package com.hihonor.searchmodule.accessory;

import java.util.ArrayList;
import java.util.List;

/**
 * 配件的升级文件列表
 */
public class FileList {
    private String packageName;
    /**
     * Starts as an empty list, but setFiles can replace it with null, so readers check for null.
     */
    private List<FileEntry> files = new ArrayList<>();
    /**
     * Defaults to true and is cleared only by a parse error, so a cleanly parsed list with no
     * entries still counts as valid.
     */
    private boolean valid = true;

    public List<FileEntry> getFiles() {
        return files;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setFiles(List<FileEntry> files) {
        this.files = files;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Writes one line per entry with its destination path, hash and size, leaving out file
        // name and operation; no entries or null files give an empty string.
        StringBuffer sb = new StringBuffer();
        if (files != null) {
            for (FileEntry fileEntry : files) {
                sb.append(" dscPath:").append(fileEntry.dscPath);
                sb.append(" hash:").append(fileEntry.sha256);
                sb.append(" size:").append(fileEntry.size);
                sb.append(System.lineSeparator());
            }
        }
        return sb.toString();
    }

    /**
     * 升级文件的条目对象。
     */
    public static class FileEntry {
        /**
         * Holds the spath text, which decides whether the entry is the package, the changelog or
         * the notify file.
         */
        private String fileName;
        private String dscPath;
        private String operation;
        private String sha256;
        /**
         * Stays 0 when the entry had no size tag.
         */
        private long size;

        public String getDscPath() {
            return dscPath;
        }

        public String getOperation() {
            return operation;
        }

        public String getSha256() {
            return sha256;
        }

        public long getSize() {
            return size;
        }

        public String getFileName() {
            return fileName;
        }

        public void setDscPath(String dscPath) {
            this.dscPath = dscPath;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }

        public void setSha256(String sha256) {
            this.sha256 = sha256;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setFileName(String filename) {
            this.fileName = filename;
        }
    }
}
