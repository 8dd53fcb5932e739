/*
 * Holds a language name and a map from custom element names to message text, filled in while the
 * notify XML is parsed.
 */
package app.notify;

import java.util.HashMap;

public class LanguageEntry {
    private String languageName;
    private HashMap<String, String> customMessages = new HashMap<>(32);

    public String getLanguageName() {
        return this.languageName;
    }

    /**
     * Returns the live map, so a caller's puts change this entry.
     */
    public HashMap<String, String> getCustomMessages() {
        return this.customMessages;
    }

    public void setLanguageName(String value) {
        this.languageName = value;
    }

    public void setCustomMessages(HashMap<String, String> value) {
        this.customMessages = value;
    }
}
