/*
 * Reads an XML byte array into a NotifyCustomXml tree with an XmlPullParser. parseCustomXml walks
 * the whole document and hands each section start tag to a nested reader: parseNotifyTip,
 * parseConditions or parseRules. Each reader consumes events up to its own closing tag and returns
 * while still positioned on that tag, so the caller's next() resumes after it. These readers
 * descend the same way into parseTip, parseLanguage, parseCondition and parseRule. The sections
 * collected are attached to the root object only when </root> is seen. Tag names match ignoring
 * case, and unrecognized tags only produce a debug log while their children are still visited.
 */
package com.hihonor.android.tallavex.notify.parse;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.notify.bean.NotifyCondition;
import com.hihonor.android.tallavex.notify.bean.NotifyCustomXml;
import com.hihonor.android.tallavex.notify.bean.NotifyRule;
import com.hihonor.android.tallavex.notify.bean.NotifyTip;
import com.hihonor.android.tallavex.notify.bean.Tip;
import com.hihonor.android.tallavex.notify.bean.TipLanguage;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotifyCustomXmlParser {
    /**
     * Default tip index kept when a notify-tip section has no direct default child.
     */
    private static final int NOT_SET = -1;

    /**
     * return a notify custom xml.
     */
    @Nullable
    public NotifyCustomXml parse(byte[] data) {
        // Returns null if the document has no root tag. It also returns null after logging any
        // XmlPullParserException, IOException or NumberFormatException, so one bad integer field
        // discards the whole document.
        NotifyCustomXml notifyCustomXml = null;
        ByteArrayInputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(data);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            if (parser != null) {
                // A null encoding leaves encoding detection to the parser.
                parser.setInput(inputStream, null);
                notifyCustomXml = parseCustomXml(parser);
            }
        } catch (NumberFormatException | XmlPullParserException caught) {
            OucLog.error("NOTI_OUC", "parseNotifyCustom caught = " + caught.getMessage());
        } catch (IOException caught) {
            OucLog.error("NOTI_OUC", "parseNotifyCustom Exception");
        } finally {
            // Runs whether parsing succeeded or threw, so the stream is always handed to
            // closeStream.
            CommonUtils.closeStream(inputStream, "parseLevel");
        }
        return notifyCustomXml;
    }

    /**
     * The top-level loop sees every event not consumed by a nested reader. When a section repeats,
     * the later one replaces the earlier one.
     */
    @Nullable
    private NotifyCustomXml parseCustomXml(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        NotifyCustomXml customXml = null;
        String name;
        List<NotifyCondition> conditions = null;
        // Rules default to an empty list, while conditions and tip stay null when their sections
        // are absent.
        List<NotifyRule> rules = new ArrayList<>();
        NotifyTip tip = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("root".equalsIgnoreCase(name)) {
                        customXml = new NotifyCustomXml();
                    } else if ("notify-tip".equalsIgnoreCase(name)) {
                        // The nested readers start on the current START_TAG, so they see their own
                        // opening tag first and create their container from it.
                        tip = parseNotifyTip(parser);
                    } else if ("notify-condition".equalsIgnoreCase(name)) {
                        conditions = parseConditions(parser);
                    } else if ("notify-rule".equalsIgnoreCase(name)) {
                        rules = parseRules(parser);
                    } else {
                        // Extra fields that appear before root is opened are ignored, because
                        // customXml is still null.
                        parseExtraField(parser, customXml, name);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // If root is opened again before it closes, a fresh object replaces the
                    // earlier one and only the last object receives the sections.
                    if ("root".equalsIgnoreCase(name) && customXml != null) {
                        customXml.setNotifyConditions(conditions);
                        customXml.setNotifyRules(rules);
                        customXml.setNotifyTip(tip);
                    }
                    break;
                default:
                    break;
            }
            // After a nested reader returns on its closing tag, this call moves past that tag.
            eventType = parser.next();
        }
        return customXml;
    }

    /**
     * A child id that is not an integer throws NumberFormatException here, which aborts the whole
     * parse. The other fields are kept as raw strings.
     */
    @Nullable
    private NotifyCondition parseCondition(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        boolean end = false;
        NotifyCondition condition = null;
        while (!end && eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("condition".equalsIgnoreCase(name)) {
                        condition = new NotifyCondition();
                    } else if ("id".equalsIgnoreCase(name) && condition != null) {
                        // nextText reads a text-only element and leaves the parser on that child's
                        // END_TAG, which does not match "condition" and so does not end this loop.
                        condition.setId(Integer.parseInt(parser.nextText()));
                    } else if ("type".equalsIgnoreCase(name) && condition != null) {
                        condition.setType(parser.nextText());
                    } else if ("property".equalsIgnoreCase(name) && condition != null) {
                        condition.setProperty(parser.nextText());
                    } else if ("oper".equalsIgnoreCase(name) && condition != null) {
                        condition.setOper(parser.nextText());
                    } else if ("value".equalsIgnoreCase(name) && condition != null) {
                        condition.setValue(parser.nextText());
                    } else {
                        OucLog.debug("NOTI_OUC", "eventType : START_TAG");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("condition".equalsIgnoreCase(name)) {
                        end = true;
                    }
                    break;
                default:
                    break;
            }
            // The loop does not advance once end is set, so the parser stays on the closing tag
            // that the caller expects.
            if (!end) {
                eventType = parser.next();
            }
        }
        return condition;
    }

    @Nullable
    private TipLanguage parseLanguage(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        boolean end = false;

        TipLanguage language = null;
        while (!end && eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("language".equalsIgnoreCase(name)) {
                        language = new TipLanguage();
                        // The name attribute is read with no namespace; the parser gives null when
                        // it is absent.
                        language.setLanguageName(parser.getAttributeValue(null, "name"));
                    } else if ("downloadtip".equalsIgnoreCase(name) && language != null) {
                        language.setDownloadTip(parser.nextText());
                    } else if ("downloadtip-detail".equalsIgnoreCase(name) && language != null) {
                        language.setDownloadTipDetail(parser.nextText());
                    } else if ("installtip".equalsIgnoreCase(name) && language != null) {
                        language.setInstallTip(parser.nextText());
                    } else if ("installtip-detail".equalsIgnoreCase(name) && language != null) {
                        language.setInstallTipDetail(parser.nextText());
                    } else if ("checktip".equalsIgnoreCase(name) && language != null) {
                        language.setCheckTip(parser.nextText());
                    } else {
                        OucLog.debug("NOTI_OUC", "eventType : START_TAG");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("language".equalsIgnoreCase(name)) {
                        end = true;
                    }
                    break;
                default:
                    break;
            }
            if (!end) {
                eventType = parser.next();
            }
        }
        return language;
    }

    /**
     * The container list is created only on the notify-condition tag, which is the tag this reader
     * is entered on, so condition children are always collected.
     */
    @Nullable
    private List<NotifyCondition> parseConditions(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        boolean end = false;
        List<NotifyCondition> conditions = null;
        while (!end && eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("notify-condition".equalsIgnoreCase(name)) {
                        conditions = new ArrayList<>();
                    } else if ("condition".equalsIgnoreCase(name) && conditions != null) {
                        // parseCondition consumes the whole condition subtree, so its id and type
                        // tags never reach this loop.
                        conditions.add(parseCondition(parser));
                    } else {
                        OucLog.debug("NOTI_OUC", "eventType : START_TAG");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("notify-condition".equalsIgnoreCase(name)) {
                        end = true;
                    }
                    break;
                default:
                    break;
            }
            if (!end) {
                eventType = parser.next();
            }
        }
        return conditions;
    }

    /**
     * All four rule fields are stored as raw strings; nothing is converted here.
     */
    @Nullable
    private NotifyRule parseRule(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        boolean end = false;
        NotifyRule rule = null;
        while (!end && eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("rule".equalsIgnoreCase(name)) {
                        rule = new NotifyRule();
                    } else if ("order".equalsIgnoreCase(name) && rule != null) {
                        rule.setOrder(parser.nextText());
                    } else if ("expression".equalsIgnoreCase(name) && rule != null) {
                        rule.setExpression(parser.nextText());
                    } else if ("level".equalsIgnoreCase(name) && rule != null) {
                        rule.setLevelOrder(parser.nextText());
                    } else if ("tip-id".equalsIgnoreCase(name) && rule != null) {
                        rule.setTipId(parser.nextText());
                    } else {
                        OucLog.debug("NOTI_OUC", "eventType : START_TAG");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("rule".equalsIgnoreCase(name)) {
                        end = true;
                    }
                    break;
                default:
                    break;
            }
            if (!end) {
                eventType = parser.next();
            }
        }
        return rule;
    }

    /**
     * Never returns null: the list starts empty and is replaced on the opening notify-rule tag.
     */
    private List<NotifyRule> parseRules(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        boolean end = false;

        List<NotifyRule> rules = new ArrayList<>();
        while (!end && eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("notify-rule".equalsIgnoreCase(name)) {
                        // The opening tag resets the list, so only rules inside this section are
                        // returned.
                        rules = new ArrayList<>();
                    } else if ("rule".equalsIgnoreCase(name)) {
                        rules.add(parseRule(parser));
                    } else {
                        OucLog.debug("NOTI_OUC", "eventType : START_TAG");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("notify-rule".equalsIgnoreCase(name)) {
                        end = true;
                    }
                    break;
                default:
                    break;
            }
            if (!end) {
                eventType = parser.next();
            }
        }
        return rules;
    }

    /**
     * A default element directly under notify-tip is an integer tip index. A default inside a tip
     * is read by parseTip instead, since parseTip consumes that tip's whole subtree first.
     */
    @Nullable
    private NotifyTip parseNotifyTip(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        boolean end = false;

        List<Tip> tips = new ArrayList<>();
        int defaultValue = NOT_SET;
        NotifyTip notifyTip = null;
        while (!end && eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("notify-tip".equalsIgnoreCase(name)) {
                        notifyTip = new NotifyTip();
                    } else if ("tip".equalsIgnoreCase(name)) {
                        tips.add(parseTip(parser));
                    } else if ("default".equalsIgnoreCase(name)) {
                        // Non-numeric text throws NumberFormatException, which propagates out and
                        // makes parse return null.
                        defaultValue = Integer.parseInt(parser.nextText());
                    } else {
                        OucLog.debug("NOTI_OUC", "eventType : START_TAG");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("notify-tip".equalsIgnoreCase(name)) {
                        if (notifyTip != null) {
                            // The tips are attached in document order, together with the default
                            // index or NOT_SET.
                            notifyTip.setDefaultTip(defaultValue);
                            notifyTip.setTips(tips);
                        }
                        end = true;
                    }
                    break;
                default:
                    break;
            }
            if (!end) {
                eventType = parser.next();
            }
        }
        return notifyTip;
    }

    /**
     * The language list is created together with the tip, so language children seen before an
     * opening tip tag are dropped.
     */
    @Nullable
    private Tip parseTip(XmlPullParser parser)
            throws IOException, XmlPullParserException, NumberFormatException {
        int eventType = parser.getEventType();
        Tip tip = null;
        boolean end = false;
        List<TipLanguage> languages = null;
        while (!end && eventType != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // do nothing
                    break;
                case XmlPullParser.START_TAG:
                    if ("tip".equalsIgnoreCase(name)) {
                        tip = new Tip();
                        languages = new ArrayList<>();
                    } else if ("color".equalsIgnoreCase(name) && tip != null) {
                        tip.setColor(parser.nextText());
                    } else if ("default".equalsIgnoreCase(name) && tip != null) {
                        tip.setDefaultLanguage(parser.nextText());
                    } else if ("language".equalsIgnoreCase(name) && languages != null) {
                        languages.add(parseLanguage(parser));
                    } else if ("order".equalsIgnoreCase(name) && tip != null) {
                        tip.setOrder(parser.nextText());
                    } else {
                        OucLog.debug("NOTI_OUC", "eventType : START_TAG");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("tip".equalsIgnoreCase(name)) {
                        if (tip != null) {
                            // The languages are set only at the closing tag, after every language
                            // child has been collected.
                            tip.setLanguages(languages);
                        }
                        end = true;
                    }
                    break;
                default:
                    break;
            }
            if (!end) {
                eventType = parser.next();
            }
        }
        return tip;
    }

    /**
     * Called for every START_TAG that parseCustomXml does not recognize, including unknown tags
     * nested at any depth outside the sections. nextText needs a text-only element, so a listed
     * field with child tags raises XmlPullParserException and the whole parse returns null.
     */
    private void parseExtraField(XmlPullParser parser, NotifyCustomXml customXml, String name)
            throws XmlPullParserException, IOException {
        if (customXml == null) {
            return;
        }
        if ("logo-download".equalsIgnoreCase(name)) {
            customXml.setDownloadLogo(parser.nextText());
        } else if ("autoDownload".equalsIgnoreCase(name)) {
            customXml.setAutoDownloadSwitch(parser.nextText());
        } else if ("isSwitchHm".equalsIgnoreCase(name)) {
            customXml.setIsSwitchHm(parser.nextText());
        } else if ("brand".equalsIgnoreCase(name)) {
            customXml.setBrand(parser.nextText());
        } else {
            OucLog.debug("NOTI_OUC", "eventType : START_TAG");
        }
    }
}
