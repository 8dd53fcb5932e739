/*
 * Loads an xml resource named after the scene from the app's own package and flattens it into a
 * map from five-part SceneKey to the parameter's val string. Start tags are read in order while
 * one running key is updated: each level, target or animator tag overwrites its part, and each
 * parameter tag stores a copy of the key with its value. Nesting is checked only through the
 * previous start tag's name, and end tags are ignored apart from ending the loop. Any structural
 * error, missing attribute or unknown tag aborts the whole load with ParameterInvalidException.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * xml解析类
 */
public class SceneXmlParser {
    private static final String XML_TYPE = "xml";
    private static final String SCENE_TAG = "scene";
    private static final String LEVEL_TAG = "level";
    private static final String TARGET_TAG = "target";
    private static final String ANIMATOR_TAG = "animator";
    private static final String PARAMETER_TAG = "parameter";
    private static final String LOG_TAG = "AnimSceneUtil";

    private SceneXmlParser() {
    }

    /**
     * load xml parameters
     *
     * @param context context
     * @param sceneName sceneName
     * @return Map<SceneKey, String>
     * @throws ParameterInvalidException ParameterInvalidException
     * @throws Resources.NotFoundException Resources.NotFoundException
     */
    public static Map<SceneKey, String> load(Context context, String sceneName)
            throws ParameterInvalidException, Resources.NotFoundException {
        // Uses the context's own package, not the fixed package checked by AnimScene. If no such
        // xml exists the identifier is 0, and getXml fails with Resources.NotFoundException, which
        // is passed on to the caller.
        try {
            return parseResource(context, sceneName, context.getResources().getIdentifier(
                    sceneName, XML_TYPE, context.getPackageName()));
        } catch (XmlPullParserException | IOException e) {
            // XML and IO errors are reported as NotFoundException, which AnimScene.initialize
            // wraps again.
            throw new Resources.NotFoundException("Can't load animation scene " + sceneName);
        }
    }

    /**
     * 解析xml文件
     *
     * @param context context
     * @param sceneName sceneName
     * @param resId resId
     * @return Map<SceneKey, String>
     * @throws ParameterInvalidException ParameterInvalidException
     * @throws XmlPullParserException XmlPullParserException
     * @throws IOException IOException
     */
    private static Map<SceneKey, String> parseResource(Context context, String sceneName, int resId)
            throws ParameterInvalidException, XmlPullParserException, IOException {
        XmlResourceParser parser = context.getResources().getXml(resId);
        return parseScene(parser, sceneName);
    }

    /**
     * parse animation scene
     *
     * @param parser parser
     * @param sceneName sceneName
     * @return Map<SceneKey, String>
     * @throws IOException IOException
     * @throws XmlPullParserException XmlPullParserException
     * @throws ParameterInvalidException ParameterInvalidException
     */
    private static Map<SceneKey, String> parseScene(XmlPullParser parser, String sceneName)
            throws IOException, XmlPullParserException, ParameterInvalidException {
        // The loop stops at an end tag no deeper than this starting depth, or at the end of the
        // document.
        int currentDepth = parser.getDepth();
        // Starting as if a scene tag had been seen lets a level tag be accepted as the first
        // element.
        String prevTagName = SCENE_TAG;
        String tagName;
        Map<SceneKey, String> parameters = new HashMap<>();
        // Parts keep their last values, so each parameter takes the level, target and animator of
        // the most recent such tags read before it.
        SceneKey currentKey = new SceneKey();
        while ((parser.next() != XmlPullParser.END_TAG || parser.getDepth() > currentDepth)
                && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            tagName = parser.getName();
            switch (tagName) {
                // The scene part always comes from the requested name, and no attribute of the tag
                // is read.
                case SCENE_TAG:
                    currentKey.setScene(sceneName);
                    break;
                case LEVEL_TAG:
                    // Each tag is accepted only after its parent tag or after a parameter. So
                    // "level, target, animator, parameter, parameter, target, animator, parameter"
                    // is valid, while "level, animator" is rejected.
                    if (prevTagName.equals(SCENE_TAG) || prevTagName.equals(PARAMETER_TAG)) {
                        String levelName = readNameAttr(parser);
                        if (levelName == null) {
                            throw new ParameterInvalidException(
                                    "parser error, lack of level name attr");
                        }
                        currentKey.setLevel(levelName);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                case TARGET_TAG:
                    if (prevTagName.equals(LEVEL_TAG) || prevTagName.equals(PARAMETER_TAG)) {
                        String targetName = readNameAttr(parser);
                        if (targetName == null) {
                            throw new ParameterInvalidException(
                                    "parser error, lack of target name attr");
                        }
                        currentKey.setTarget(targetName);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                case ANIMATOR_TAG:
                    if (prevTagName.equals(TARGET_TAG) || prevTagName.equals(PARAMETER_TAG)) {
                        String animatorName = readNameAttr(parser);
                        if (animatorName == null) {
                            throw new ParameterInvalidException(
                                    "parser error, lack of animator name attr");
                        }
                        currentKey.setAnimator(animatorName);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                case PARAMETER_TAG:
                    if (prevTagName.equals(ANIMATOR_TAG) || prevTagName.equals(PARAMETER_TAG)) {
                        String parameterName = readNameAttr(parser);
                        // Both attributes are read before the check, so each one that is missing
                        // is logged.
                        String value = readValAttr(parser);
                        if (parameterName == null || value == null) {
                            throw new ParameterInvalidException(
                                    "parser error, lack of parameter name or value attr");
                        }
                        currentKey.setParameter(parameterName);
                        // A copy is stored because currentKey keeps changing. A repeated five-part
                        // key replaces the earlier value with the later one.
                        parameters.put(new SceneKey(currentKey.getScene(), currentKey.getLevel(),
                                currentKey.getTarget(), currentKey.getAnimator(),
                                currentKey.getParameter()), value);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                default:
                    // Any element name other than the five known tags rejects the whole file.
                    throw new ParameterInvalidException("parser error, invalid tag");
            }
            prevTagName = tagName;
        }
        // The document must end on a parameter tag. A file with no elements leaves prevTagName as
        // "scene" and is rejected here.
        if (!prevTagName.equals(PARAMETER_TAG)) {
            throw new ParameterInvalidException("parser error, invalid structure");
        }
        return parameters.isEmpty() ? null : parameters;
    }

    /**
     * 提取name标签，解析属性
     *
     * @param parser parser
     * @return name属性值
     */
    private static String readNameAttr(XmlPullParser parser) {
        // With a null namespace, the attribute is matched by name alone. A missing name attribute
        // returns null after being logged, and the caller turns that null into an exception.
        String nameAttr =
                parser.getAttributeValue(null, "name");
        if (nameAttr == null) {
            Log.e(LOG_TAG, "parser incorrectly, the name attr doesn't exist in this tag "
                            + parser.getName());
        }
        return nameAttr;
    }

    /**
     * 提取val标签，解析属性
     *
     * @param parser parser
     * @return val属性值
     */
    private static String readValAttr(XmlPullParser parser) {
        // Same lookup for the val attribute. Its absence is logged and reported as null.
        String valAttr = parser.getAttributeValue(null, "val");
        if (valAttr == null) {
            Log.e(LOG_TAG, "parser incorrectly, the val attr doesn't exist in this tag "
                            + parser.getName());
        }
        return valAttr;
    }
}
