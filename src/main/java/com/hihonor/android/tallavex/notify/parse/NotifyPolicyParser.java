/*
 * Loads the notification level configuration as a PagedItems object. It first asks a
 * customization-policy class, reached by reflection, for a config file and parses that with a pull
 * parser. If there is no such file, or parsing it throws, it parses the bundled
 * R.xml.notify_policy resource instead. Both sources go through parseLevelConfig, so they must
 * share the same element layout.
 */
package com.hihonor.android.tallavex.notify.parse;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import androidx.annotation.Nullable;

import app.data.ParamItem;
import app.data.PagedItems;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotifyPolicyParser {
    private static final String TAG = "NOTI_OUC";

    private static final String NOTIFICATION_POLICY = "xml/notify_policy.xml";

    private static final String TAG_LEVEL = "level";

    private static final String TAG_PERIOD = "period";

    private static final String TAG_DEFAULT_OFF = "default-off";

    private static final String TAG_DEFAULT_ON = "default-on";

    private static final String TAG_DEFAULT_HOTA = "default-hota";

    private static final String TAG_TYPE = "type";

    private static final String TAG_ORDER = "order";

    /**
     * Looks up the policy class and its getCfgFile(String, int) method by name, makes an instance
     * with the no-arg constructor, and asks it for the relative path with 0 as the second
     * argument. Any of the listed reflection failures is logged and gives null, so callers treat
     * null as "no custom file".
     */
    private File getPolicyFile() {
        OucLog.debug(TAG, "begin loadNotifyPolicy");
        // 通过反射从定制策略中获取 notify_policy.xml 文件
        File res = null;
        try {
            Class<?> policyClass = Class.forName("com.hihonor.android.cust.HwCfgFilePolicy");
            Method method = policyClass.getMethod("getCfgFile", String.class, int.class);
            Object policy = policyClass.newInstance();
            res = (File) method.invoke(policy, NOTIFICATION_POLICY, 0);
        } catch (ClassNotFoundException | NoClassDefFoundError | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
            OucLog.error(TAG, "loadNotifyPolicy Exception is " + e.getMessage());
        }
        return res;
    }

    /**
     * Walks events from the parser's current position to END_DOCUMENT, matching tag names
     * case-insensitively. The default-off, default-on and default-hota numbers go into pageIndex,
     * pageSize and totalCount. Each level element becomes one ParamItem built from its order,
     * period and type children. For example,
     * <level><order>2</order><period>7</period><type>x</type></level> gives sortIndex 2, itemId
     * "7" and itemValue "x". Non-integer text in a numeric tag throws NumberFormatException to the
     * caller.
     */
    private PagedItems parseLevelConfig(XmlPullParser parser) throws IOException, XmlPullParserException, NumberFormatException {
        List<ParamItem> items = new ArrayList<>();
        ParamItem paramItem = null;
        PagedItems config = new PagedItems();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // getName is null for text and document events; equalsIgnoreCase(null) is false, so
            // those events match no branch.
            String tag = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (TAG_LEVEL.equalsIgnoreCase(tag)) {
                        paramItem = new ParamItem();
                    } else if (TAG_DEFAULT_OFF.equalsIgnoreCase(tag)) {
                        config.setPageIndex(Integer.parseInt(parser.nextText()));
                    } else if (TAG_DEFAULT_ON.equalsIgnoreCase(tag)) {
                        config.setPageSize(Integer.parseInt(parser.nextText()));
                    } else if (TAG_DEFAULT_HOTA.equalsIgnoreCase(tag)) {
                        config.setTotalCount(Integer.parseInt(parser.nextText()));
                    } else if (TAG_ORDER.equalsIgnoreCase(tag)) {
                        // order, period and type found before the first level element have no item
                        // to fill and are dropped.
                        if (paramItem != null) {
                            paramItem.setSortIndex(Integer.parseInt(parser.nextText()));
                        }
                    } else if (TAG_PERIOD.equalsIgnoreCase(tag)) {
                        if (paramItem != null) {
                            paramItem.setItemId(parser.nextText());
                        }
                    } else if (TAG_TYPE.equalsIgnoreCase(tag)) {
                        if (paramItem != null) {
                            paramItem.setItemValue(parser.nextText());
                        }
                    } else {
                        OucLog.debug(TAG, "the eventType of parser is" + eventType);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (TAG_LEVEL.equalsIgnoreCase(tag)) {
                        // nextText consumes each child's END_TAG itself, so in practice only level
                        // and outer end tags reach this branch; each closing level adds the item
                        // in document order.
                        items.add(paramItem);
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        config.setItems(items);
        return config;
    }

    /**
     * 1、xml/notify_policy.xml 这个文件内才是我们正式的文件
     * 2、若1为空，构造预埋的策略规则notify_policy.xml
     *
     * @return PagedItems
     */
    @Nullable
    public PagedItems parseLevel() {
        PagedItems levelConfig = null;
        // 尝试使用策略里面的notify_policy.xml
        File file = getPolicyFile();
        // A null file goes straight to the bundled fallback below.
        if (file != null) {
            OucLog.info(TAG, "parseLevel file= " + file.getPath());
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser detect the encoding from the stream.
                parser.setInput(inputStream, null);
                // If this throws, levelConfig stays null, which triggers the fallback.
                levelConfig = parseLevelConfig(parser);
            } catch (NumberFormatException | XmlPullParserException e) {
                OucLog.error(TAG, "parseLevel caught = " + e.getMessage());
            } catch (IOException e) {
                OucLog.error(TAG, "parseLevel Exception");
            } finally {
                CommonUtils.closeStream(inputStream, "parseLevel");
            }
        }
        // Reached when there is no custom file or its parse failed; a successfully parsed custom
        // file, even an empty one, skips this.
        if (levelConfig == null) {
            // 策略中的notify_policy.xml 解析失败，则尝试使用预埋的默认策略规则
            XmlResourceParser xmlParser = null;
            try {
                Resources resources = TallaVexApplication.getInstance().getResources();
                xmlParser = resources == null ? null : resources.getXml(R.xml.notify_policy);
                if (xmlParser != null) {
                    levelConfig = parseLevelConfig(xmlParser);
                } else {
                    // The finally block still runs here, but xmlParser is null, so nothing is
                    // closed.
                    return null;
                }
            } catch (NumberFormatException | XmlPullParserException e) {
                OucLog.error(TAG, "parseLevel caught = " + e.getMessage());
            } catch (IOException e) {
                OucLog.error(TAG, "parseLevel Exception");
            } finally {
                if (xmlParser != null) {
                    xmlParser.close();
                }
            }
        }
        // Null only if the bundled resource also fails to parse.
        return levelConfig;
    }

}
