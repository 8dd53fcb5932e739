/*
 * Looks up a localized custom notification message in an XML file kept in the app's private files.
 * getNotifyCustom first re-parses the file with an XmlPullParser. The parse collects one
 * LanguageEntry per language element into the languages map, plus a default language name. It then
 * takes the current language's entry, falls back to the default language, and returns the text
 * stored under "custom-" plus the requested item. Parsed state lives in the instance fields and
 * persists across calls. Each parse overwrites entries that have the same name but never clears
 * the map.
 */
package app.notify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.Nullable;

import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.util.FirmwareChangeLogPresenter;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotifyCustomStore {
    private static final String DEFAULT_LANGUAGE = "default-language";
    private static final String LANGUAGE = "language";
    private static final String CUSTOM = "custom-";
    /**
     * Lowercased name attribute of the last default-language element parsed; used as the fallback
     * key.
     */
    private String defaultLanguage;
    /**
     * Entries keyed by their lowercased name attribute; an entry without that attribute is stored
     * under a null key.
     */
    private HashMap<String, LanguageEntry> languages = new HashMap<>(32);

    @Nullable
    private FileInputStream openNotifyFile(Context context, String fileName) {
        try {
            return context.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            OucLog.error("ACC_OUC", "getFileInputStream error");
            return null;
        }
    }

    private void parseNotifyFile(Context context, String fileName) {
        FileInputStream fin = openNotifyFile(context, fileName);
        if (fin == null) {
            OucLog.info("ACC_OUC", "parseNotifyCustom fin is null");
            return;
        }
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(fin, null);
            int eventType = pullParser.getEventType();
            // Event codes follow XmlPullParser: 1 is END_DOCUMENT, 2 START_TAG, 3 END_TAG. Each
            // pass of the outer loop starts a fresh entry, so custom elements collected before a
            // closing default-language tag are dropped with that entry.
            while (eventType != 1) {
                LanguageEntry entry = new LanguageEntry();
                // a closing language tag ends the current entry and starts a new one
                entryLoop:
                while (eventType != 1) {
                    String name = pullParser.getName();
                    switch (eventType) {
                        case 2:
                            int i;
                            if (DEFAULT_LANGUAGE.equalsIgnoreCase(name)) {
                                for (i = 0; i < pullParser.getAttributeCount(); i++) {
                                    if ("name".equals(pullParser.getAttributeName(i))) {
                                        this.defaultLanguage = pullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH);
                                        break;
                                    }
                                }
                                OucLog.debug("ACC_OUC", "default language = " + this.defaultLanguage);
                                break;
                            }
                            if (LANGUAGE.equalsIgnoreCase(name)) {
                                for (i = 0; i < pullParser.getAttributeCount(); i++) {
                                    if ("name".equals(pullParser.getAttributeName(i))) {
                                        entry.setLanguageName(pullParser.getAttributeValue(i).toLowerCase(Locale.ENGLISH));
                                        break;
                                    }
                                }
                                OucLog.debug("ACC_OUC", "language.name = " + entry.getLanguageName());
                                break;
                            }
                            // The prefix match ignores case, but the map key keeps the element
                            // name as written, so a lookup for custom-title finds <custom-title>
                            // and not <Custom-Title>.
                            if (name.toLowerCase(Locale.ENGLISH).startsWith(CUSTOM)) {
                                // nextText leaves the parser on this element's end tag, and the
                                // next() at the bottom of the loop steps past it, so custom end
                                // tags never reach case 3.
                                String custom = pullParser.nextText();
                                entry.getCustomMessages().put(name, custom);
                                break;
                            }
                            OucLog.debug("ACC_OUC", "pullParser.getName() = " + name);
                            break;
                        case 3:
                            if (DEFAULT_LANGUAGE.equalsIgnoreCase(name)) {
                                eventType = pullParser.next();
                                break entryLoop;
                            } else if (LANGUAGE.equalsIgnoreCase(name)) {
                                // For example, <language
                                // name="EN"><custom-title>Hi</custom-title></language> stores key
                                // en, whose map sends custom-title to Hi.
                                this.languages.put(entry.getLanguageName(), entry);
                                eventType = pullParser.next();
                                break entryLoop;
                            } else {
                                OucLog.debug("ACC_OUC", "pullParser.getName() = " + name);
                                break;
                            }
                    }
                    eventType = pullParser.next();
                }
            }
        } catch (XmlPullParserException e) {
            OucLog.error("ACC_OUC", "parseNotifyCustom XmlPullParserException:" + e.getMessage());
        } catch (IOException e) {
            OucLog.error("ACC_OUC", "parseNotifyCustom Exception");
        } finally {
            AccessoryUtils.closeQuietly(fin, "parseNotifyCustom Exception");
        }
    }

    /**
     * Returns empty for a null context, an empty file name or an empty item. It also returns empty
     * when neither the current nor the default language has an entry, or when that entry lacks the
     * item.
     */
    public Optional<String> getNotifyCustom(Context context, String fileName, String item) {
        OucLog.debug("ACC_OUC", "getNotifyCustomFromLocal fileName:" + fileName + " item:" + item);
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(item)) {
            return Optional.empty();
        }
        String customMessage;
        // A missing or unreadable file is only logged, so the lookup below then sees whatever
        // earlier calls parsed.
        parseNotifyFile(context, fileName);
        String curLanguage = FirmwareChangeLogPresenter.getInstance().chooseLanguage();
        // Keys are lowercased with Locale.ENGLISH, so the chosen language matches only in
        // lowercase form.
        LanguageEntry localLanguage = this.languages.get(curLanguage);
        if (localLanguage == null) {
            localLanguage = this.languages.get(this.defaultLanguage);
        }
        if (localLanguage == null) {
            return Optional.empty();
        }
        customMessage = localLanguage.getCustomMessages().get(CUSTOM + item);
        OucLog.debug("ACC_OUC", "getNotifyCustomFromLocal customMsg:" + customMessage);
        return Optional.ofNullable(customMessage);
    }
}
