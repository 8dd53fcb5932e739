/*
 * Builds a lookup of per-category and per-product accessory settings, then answers queries about
 * mode, switch setting and choose setting. The single instance is created lazily under a lock, and
 * its constructor fills two name-keyed maps before any query can run. The bundled XML resource is
 * parsed first. Then every file that HwCfgFilePolicy lists for the same relative path is parsed
 * into the same maps, so an entry with a repeated name replaces the earlier one. Queries check the
 * product map before the category map, and fall back to fixed defaults when neither has the entry.
 * Notification-specific values are read separately through NotifyCustomStore.
 */
package accessory2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import androidx.annotation.NonNull;

import app.notify.NotifyCustomStore;

import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class related to custom configuration for accessory manager
 *
 */
public class AccessoryConfig {
    /**
     * Constants related to modes supported for configuration
     *
     */
    public static final class ConfigMode {
        /**
         * These are the mode strings the config can carry; getMode returns VALUE_WIFI when neither
         * a product nor a category entry exists.
         */
        public static final String VALUE_ALL = "all";
        public static final String VALUE_WIFI = "wifi";
        public static final String VALUE_NONE = "none";
    }

    /**
     * Switch and choose settings count as enabled only when they equal this value, ignoring case;
     * a missing (null) setting is read as off.
     */
    private static final String VALUE_ON = "on";
    /**
     * This relative path is handed to HwCfgFilePolicy.getCfgFileList, which resolves it to the
     * list of device config files layered over the bundled resource.
     */
    private static final String CONFIG_PATH = "xml/accessory.xml";

    /**
     * Lazily created by the synchronized getInstance, so the XML is parsed once per process.
     */
    private static AccessoryConfig instance;
    /**
     * Keyed by the text of each category's name tag; a later entry with the same name overwrites
     * the earlier one.
     */
    private HashMap<String, AccessoryItem> categories;
    private HashMap<String, AccessoryItem> products;
    private Context context;

    /**
     * The maps must exist before loadConfig runs, because parseConfig writes straight into them
     * during construction.
     */
    private AccessoryConfig() {
        context = TallaVexApplication.getInstance();
        categories = new HashMap<>(32);
        products = new HashMap<>(32);
        loadConfig();
    }

    /**
     * getInstance
     *
     * @return instance AccessoryConfig
     */
    public static synchronized AccessoryConfig getInstance() {
        if (instance == null) {
            instance = new AccessoryConfig();
        }
        return instance;
    }

    private void loadConfig() {
        XmlResourceParser pullParser = null;
        try {
            Resources res = this.context.getResources();
            if (res != null) {
                // If the resource is missing, NotFoundException is logged and the device files are
                // still loaded afterwards.
                pullParser = res.getXml(R.xml.accessory);

                if (pullParser != null) {
                    this.parseConfig(pullParser);
                }
            }
        } catch (Resources.NotFoundException e) {
            OucLog.error("ACC_OUC",
                    "loadAccessoryConfig caught NotFoundException");
        } finally {
            // Runs whether or not parsing threw, so the resource parser is released in every case.
            if (pullParser != null) {
                pullParser.close();
            }
        }

        // the bundled config is read first, then the device's config files on top of it
        this.loadDefaultConfig(CONFIG_PATH);
    }

    /**
     * Finds HwCfgFilePolicy by reflection, so on a platform without it the failure is only logged
     * and just the bundled config stays in effect. Each listed file is parsed in list order, and
     * each file's stream is closed in its own finally. A file that fails to open or parse is
     * skipped without stopping the remaining files.
     */
    private void loadDefaultConfig(@NonNull final String params) {
        OucLog.debug("ACC_OUC", "begin loadDefaultAccessoryConfig");

        try {
            Class<?> cls = Class.forName("com.hihonor.android.cust.HwCfgFilePolicy");
            Method mtd = cls.getMethod("getCfgFileList", String.class, int.class);
            Object object = cls.newInstance();
            // The second argument is passed as 0 to getCfgFileList; a null list means no device
            // files are applied.
            List<File> fileList = (List<File>) mtd.invoke(object, params, 0);
            if (fileList != null) {
                for (File configFile : fileList) {
                    FileInputStream fin = null;
                    try {
                        fin = new FileInputStream(configFile);
                        XmlPullParser parser = Xml.newPullParser();
                        // A null encoding lets the pull parser detect the encoding from the stream
                        // itself.
                        parser.setInput(fin, null);
                        this.parseConfig(parser);
                    } catch (XmlPullParserException exception) {
                        OucLog.error("ACC_OUC",
                                "loadConfig by HwCfgFilePolicy.getCfgFileList exception");
                    } catch (FileNotFoundException exception) {
                        OucLog.error("ACC_OUC",
                                "loadConfig by HwCfgFilePolicy.getCfgFileList exception");
                    } finally {
                        AccessoryUtils.closeQuietly(fin,
                                "loadConfig by HwCfgFilePolicy.getCfgFileList IOException");
                    }
                }
            }
        } catch (ClassNotFoundException exception) {
            OucLog.error("ACC_OUC", "loadConfig Exception");
        } catch (NoClassDefFoundError exception) {
            OucLog.error("ACC_OUC", "loadConfig Exception");
        } catch (NoSuchMethodException exception) {
            OucLog.error("ACC_OUC", "loadConfig Exception");
        } catch (IllegalAccessException exception) {
            OucLog.error("ACC_OUC", "loadConfig Exception");
        } catch (IllegalArgumentException exception) {
            OucLog.error("ACC_OUC", "loadConfig Exception");
        } catch (InvocationTargetException exception) {
            OucLog.error("ACC_OUC", "loadConfig Exception");
        } catch (InstantiationException exception) {
            OucLog.error("ACC_OUC", "loadConfig Exception");
        }
    }

    /**
     * Walks the parser's events and gathers the name, mode, switch_setting and choose_setting
     * child tags into the current item. When a category or product end tag is reached, the item is
     * stored in the matching map and a new item begins. For example,
     * <category><name>phone</name><mode>all</mode></category> stores categories["phone"] with mode
     * "all" and null settings. Tags read before or outside a category or product carry over into
     * the next item that is stored. On a parse or IO error, items stored so far are kept and the
     * rest of that document is dropped.
     */
    private void parseConfig(XmlPullParser pullParser) {
        try {
            int e = pullParser.getEventType();
            while (e != XmlPullParser.END_DOCUMENT) {
                // A fresh item per stored entry keeps fields from one category or product from
                // leaking into the next.
                AccessoryItem mAccessoryItem = new AccessoryItem();
                itemLoop:
                while (e != XmlPullParser.END_DOCUMENT) {
                    switch (e) {
                        case XmlPullParser.START_TAG:
                            if ("name".equalsIgnoreCase(pullParser.getName())) {
                                mAccessoryItem.setName(pullParser.nextText());
                            } else if ("mode".equalsIgnoreCase(pullParser.getName())) {
                                mAccessoryItem.setMode(pullParser.nextText());
                            } else if ("switch_setting".equalsIgnoreCase(
                                    pullParser.getName())) {
                                mAccessoryItem.setSwitchSetting(pullParser.nextText());
                            } else if ("choose_setting".equalsIgnoreCase(
                                    pullParser.getName())) {
                                mAccessoryItem.setChooseSetting(pullParser.nextText());
                            } else {
                                OucLog.debug("ACC_OUC",
                                        "pullParser.getName() = " + pullParser.getName());
                            }

                            // nextText leaves the parser on the child's end tag, so this next()
                            // moves past it and that end tag never reaches the END_TAG case.
                            e = pullParser.next();
                            break;
                        case XmlPullParser.END_TAG:
                            // a finished category or product starts a new item
                            if ("category".equalsIgnoreCase(pullParser.getName())) {
                                categories.put(mAccessoryItem.getName(), mAccessoryItem);
                                e = pullParser.next();
                                // Breaking to the outer loop is what swaps in a new AccessoryItem;
                                // the event has already been advanced so parsing resumes after the
                                // closing tag.
                                break itemLoop;
                            }

                            if ("product".equalsIgnoreCase(pullParser.getName())) {
                                products.put(mAccessoryItem.getName(), mAccessoryItem);
                                e = pullParser.next();
                                break itemLoop;
                            } else {
                                OucLog.debug("ACC_OUC",
                                        "pullParser.getName() = " + pullParser.getName());
                            }

                            e = pullParser.next();
                            break;
                        default:
                            e = pullParser.next();
                    }
                }
            }
        } catch (XmlPullParserException exception) {
            OucLog.error("ACC_OUC", "loadConfig XmlPullParserException");
        } catch (IOException exception) {
            OucLog.error("ACC_OUC", "loadConfig IOException");
        }
    }

    /**
     * Method to check whether choose setting is on
     *
     * @param item The resource
     * @param category The category of the resource
     * @return true, if the choose setting of the item is on.
     */
    public boolean isChooseSettingOn(String item, String category) {
        // A product entry takes precedence over its category even when the product's choose
        // setting is unset; in that case the result is false, not the category's value.
        if (products.containsKey(item)) {
            return VALUE_ON.equalsIgnoreCase(products.get(item).getChooseSetting());
        }

        if (categories.containsKey(category)) {
            return VALUE_ON.equalsIgnoreCase(categories.get(category).getChooseSetting());
        }

        return false;
    }

    /**
     * Method to get the mode setting
     *
     * @param item The resource
     * @param category The category of the resource
     * @return mode.
     */
    public String getMode(String item, String category) {
        // A product entry found here can return a null mode if its XML had no mode tag; the WIFI
        // default applies only when neither map has the key.
        if (products.containsKey(item)) {
            return products.get(item).getMode();
        } else if (categories.containsKey(category)) {
            return categories.get(category).getMode();
        } else {
            return ConfigMode.VALUE_WIFI;
        }
    }

    /**
     * Method to check whether Switch setting is on
     *
     * @param item The resource
     * @param category The category of the resource
     * @return true, if the switch settings of the item is on.
     */
    public boolean isSwitchSettingOn(String item, String category) {
        // Same precedence as isChooseSettingOn: product first, then category, otherwise false.
        if (products.containsKey(item)) {
            return VALUE_ON.equalsIgnoreCase(products.get(item).getSwitchSetting());
        }
        if (categories.containsKey(category)) {
            return VALUE_ON.equalsIgnoreCase(categories.get(category).getSwitchSetting());
        }

        return false;
    }

    /**
     * Get optional value via the accessory key.
     *
     * @param deviceName   The accessory key.
     * @param machineModel The machine modle
     * @return The optional value.
     */
    public Optional<String> getOptional(String machineModel, String deviceName) {
        // The config file name is derived from machineModel and deviceName is the lookup key. The
        // argument order is the reverse of the @param listing above.
        return new NotifyCustomStore()
                .getNotifyCustom(
                        context, AccessoryUtils.getNotifyConfigFileName(machineModel), deviceName);
    }

    /**
     * Get remind value via the accessory key.
     *
     * @param deviceName The accessory key.
     * @return The remind value.
     */
    public Optional<String> getRemind(String deviceName) {
        // Here the file name is derived from deviceName itself, and the fixed key "remind" is read
        // from it.
        return new NotifyCustomStore()
                .getNotifyCustom(
                        context,
                        AccessoryUtils.getNotifyConfigFileName(deviceName),
                        "remind");
    }
}
