/*
 * Maps each restored file to its SHA-256 hex string; the map stays null until something fills it.
 */
package diff;

import java.util.Map;

/**
 * Contents of a diff package's filesha_restore.json: the restored files with their SHA-256.
 */
public class DiffRestore {
    private Map<String, String> allFiles;

    public Map<String, String> getAllFiles() {
        return allFiles;
    }
}
