/*
 * Reads typed animation parameters for one named scene. The constructor runs initialize, which
 * builds one reusable SceneKey with the scene name and level "0" and then checks whether an xml
 * resource of that name exists in a fixed package. If it exists, getParameter passes every request
 * to AnimSceneEx.getParameter. Otherwise the scene's xml is parsed once into parameterMap, and
 * each request overwrites the key's target, animator and parameter before looking it up. A value
 * found in the map is either parsed as a literal or resolved as a "package:type/name" resource
 * reference.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.animation.AnimationUtils;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * 动效解析工具类
 */
public class AnimScene {
    /**
     * Level given to the lookup key. Since it is never changed after initialize, readFromScene can
     * only find entries that were parsed under a level whose name attribute is "0".
     */
    private static final String DEFAULT_LEVEL = "0";
    private static final String LOG_TAG = "AnimScene";
    private Context context;
    /**
     * Filled only when isResourceScene is false. It stays null otherwise, but the map path is then
     * never taken.
     */
    private Map<SceneKey, String> parameterMap;
    private String sceneName;
    /**
     * Single key shared by all lookups. Scene and level are fixed at initialization, and the other
     * three parts are overwritten by setKeyParts on every map read.
     */
    private SceneKey currentKey;
    /**
     * Decided once by detectResourceScene and then used by getParameter to choose between
     * getParameterEx and readFromScene.
     */
    private boolean isResourceScene;
    private static final int DEFAULT_SCENE_TYPE = 3;

    /**
     * Requested result type. The int value is the code handed to AnimSceneEx.getParameter. Results
     * are cast unchecked to the caller's T, so T must match: TYPE_INT yields an Integer, and
     * assigning that to a Float fails with ClassCastException at the call site.
     */
    public enum TypeValue {
        TYPE_STRING(0),
        TYPE_INT(1),
        TYPE_FLOAT(2),
        TYPE_BOOLEAN(3),
        TYPE_INTERPOLATOR(4);

        private int value;

        TypeValue(int value) {
            this.value = value;
        }

        /**
         * 获取TypeValue的value值
         *
         * @return int
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * AnimScene构造函数
     *
     * @param context context
     * @param sceneName sceneName
     * @throws ParameterInvalidException ParameterInvalidException
     */
    public AnimScene(Context context, String sceneName) throws ParameterInvalidException {
        this.context = context;
        this.sceneName = sceneName;
        // Any failure to detect or load the scene is rethrown from here, so an instance only
        // exists once the scene's data source has been settled.
        initialize();
    }

    /**
     * 从xml获取动效配置参数值
     *
     * @param target target
     * @param animator animator
     * @param parameter parameter
     * @param type type
     * @return T T
     * @throws ParameterInvalidException ParameterInvalidException
     */
    private <T> T readFromScene(
            String target, String animator, String parameter, TypeValue type)
            throws ParameterInvalidException {
        // The map is keyed by full SceneKey equality, so all three parts must be set before
        // containsKey. The same key is then read again by parseValue or resolveResourceId.
        setKeyParts(target, animator, parameter);
        if (!parameterMap.containsKey(currentKey)) {
            throw new ParameterInvalidException("No such parameters.");
        }
        // Values without a resource reference (no ':') are parsed directly.
        if (!parameterMap.get(currentKey).contains(":") && type != TypeValue.TYPE_INTERPOLATOR) {
            return parseValue(type);
        }
        return readResource(type);
    }

    /**
     * Each branch passes the same five strings and differs only in the type code. A null type
     * throws NullPointerException from the switch before reaching default.
     */
    private <T> T getParameterEx(
            String target, String animator, String parameter, TypeValue type)
            throws ParameterInvalidException {
        T result;
        switch (type) {
            case TYPE_STRING:
                result =
                        (T)
                                AnimSceneEx.getParameter(
                                        context,
                                        sceneName,
                                        target,
                                        animator,
                                        parameter,
                                        TypeValue.TYPE_STRING.getValue());
                break;
            case TYPE_INT:
                result =
                        (T)
                                AnimSceneEx.getParameter(
                                        context,
                                        sceneName,
                                        target,
                                        animator,
                                        parameter,
                                        TypeValue.TYPE_INT.getValue());
                break;
            case TYPE_FLOAT:
                result =
                        (T)
                                AnimSceneEx.getParameter(
                                        context,
                                        sceneName,
                                        target,
                                        animator,
                                        parameter,
                                        TypeValue.TYPE_FLOAT.getValue());
                break;
            case TYPE_BOOLEAN:
                result =
                        (T)
                                AnimSceneEx.getParameter(
                                        context,
                                        sceneName,
                                        target,
                                        animator,
                                        parameter,
                                        TypeValue.TYPE_BOOLEAN.getValue());
                break;
            case TYPE_INTERPOLATOR:
                result =
                        (T)
                                AnimSceneEx.getParameter(
                                        context,
                                        sceneName,
                                        target,
                                        animator,
                                        parameter,
                                        TypeValue.TYPE_INTERPOLATOR.getValue());
                break;
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
        return result;
    }

    /**
     * 从资源文件中获取参数值
     *
     * @param type type
     * @return T T
     * @throws ParameterInvalidException ParameterInvalidException
     */
    private <T> T readResource(TypeValue type) throws ParameterInvalidException {
        T t;
        int resId = resolveResourceId();
        // getIdentifier returns 0 when no resource matches the package, type and name taken from
        // the value.
        if (resId == 0) {
            throw new ParameterInvalidException("get error resId = 0, please check parameter format");
        }
        switch (type) {
            case TYPE_STRING:
                try {
                    // Each branch wraps the lookup failure in ParameterInvalidException, so
                    // callers only need to handle that one checked type.
                    t = (T) context.getResources().getString(resId);
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
                break;
            case TYPE_INT:
                try {
                    int data = context.getResources().getInteger(resId);
                    t = (T) new Integer(data);
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
                break;
            case TYPE_FLOAT:
                try {
                    float data = context.getResources().getFloat(resId);
                    t = (T) new Float(data);
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
                break;
            case TYPE_BOOLEAN:
                try {
                    boolean data = context.getResources().getBoolean(resId);
                    t = (T) new Boolean(data);
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
                break;
            case TYPE_INTERPOLATOR:
                try {
                    // The resource must be one that AnimationUtils can inflate as an interpolator,
                    // or the lookup fails.
                    t = (T) AnimationUtils.loadInterpolator(context, resId);
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
                break;
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
        return t;
    }

    /**
     * 数据类型转换
     *
     * @param type type
     * @return T T
     * @throws ParameterInvalidException ParameterInvalidException
     */
    private <T> T parseValue(TypeValue type) throws ParameterInvalidException {
        // Only reached from readFromScene for values without ':', and never for TYPE_INTERPOLATOR,
        // which would fall to default.
        T result;
        String parameter = parameterMap.get(currentKey);
        switch (type) {
            case TYPE_STRING:
                result = (T) parameter;
                break;
            case TYPE_INT:
                try {
                    // Hex example: "0x1F" loses its prefix to give "1F", and base 16 yields 31.
                    // "42" is read as decimal 42. An upper-case "0X1F" takes the decimal branch
                    // and fails as NumberFormatException.
                    if (parameter.startsWith("0x")) {
                        int intValue =
                                Integer.parseInt(
                                        parameterMap
                                                .get(currentKey)
                                                .substring("0x".length()), 16);
                        result = (T) new Integer(intValue);
                    } else {
                        result = (T) new Integer(parameterMap.get(currentKey));
                    }
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                } catch (NumberFormatException e) {
                    throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                }
                break;
            case TYPE_FLOAT:
                try {
                    // For example, "0.5" becomes 0.5f. Non-numeric text is reported through the
                    // NumberFormatException branch.
                    result = (T) new Float(parameterMap.get(currentKey));
                } catch (NumberFormatException e) {
                    throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
                break;
            case TYPE_BOOLEAN:
                try {
                    // Only the exact lower-case words are accepted, so "True" is rejected here
                    // even though the Boolean constructor would read it as true.
                    if (!parameterMap.get(currentKey).equals("true")
                            && !parameterMap.get(currentKey).equals("false")) {
                        throw new ParameterInvalidException(
                                "parameter is not a boolean value, please check.");
                    }
                    result = (T) new Boolean(parameterMap.get(currentKey));
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
                break;
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
        return result;
    }

    /**
     * 解析获取资源id
     *
     * @return id
     * @throws ParameterInvalidException ParameterInvalidException
     */
    private int resolveResourceId() throws ParameterInvalidException {
        int resId;
        // Splitting on ':' or '/' turns "pkg:integer/duration" into package, type and name. Inputs
        // such as "a:b" or "a:b/c/d" give a count other than 3 and are rejected.
        String[] nameInfo = parameterMap.get(currentKey).split("[:/]");
        if (nameInfo == null || nameInfo.length != 3) {
            throw new ParameterInvalidException("Incorrect parameter name.");
        }
        // The package is taken from the value in both branches.
        if (isResourceScene) {
            resId = context.getResources().getIdentifier(nameInfo[2], nameInfo[1], nameInfo[0]);
        } else {
            resId =
                    context
                            .getResources()
                            .getIdentifier(nameInfo[2], nameInfo[1], nameInfo[0]);
        }
        return resId;
    }

    /**
     * 判断是否从资源文件中找该动效名称
     */
    private void detectResourceScene() {
        // A nonzero identifier for an xml resource named after the scene in the fixed package
        // switches every later lookup to AnimSceneEx.
        try {
            if (context
                            .getResources()
                            .getIdentifier(sceneName, "xml", "androidhnext")
                    == 0) {
                isResourceScene = false;
            } else {
                isResourceScene = true;
            }
        } catch (InvalidParameterException e) {
            Log.d(LOG_TAG, "invalid parameters: " + e.getMessage());
            // Falls back to the locally parsed xml when the lookup throws.
            isResourceScene = false;
        }
    }

    /**
     * 初始化动效对象参数
     */
    private void initialize() throws ParameterInvalidException {
        // The key is created before the data source is known, so that both paths start from the
        // same scene and level.
        currentKey = new SceneKey();
        currentKey.setLevel(DEFAULT_LEVEL);
        currentKey.setScene(sceneName);
        try {
            detectResourceScene();
            // The map is loaded only for non-resource scenes. A null result from load is turned
            // into an exception, so the map path never runs with a null map.
            if (!isResourceScene && (parameterMap = SceneXmlParser.load(context, sceneName)) == null) {
                throw new ParameterInvalidException("The parsed xml content is empty!");
            }
        } catch (ParameterInvalidException | Resources.NotFoundException e) {
            // Converts NotFoundException from resource or xml loading into the checked exception
            // declared by the constructor.
            throw new ParameterInvalidException(e.getMessage());
        }
    }

    /**
     * 设置参数中key信息
     *
     * @param target target
     * @param animator animator
     * @param parameter parameter
     */
    private void setKeyParts(String target, String animator, String parameter) {
        // Changes the shared key in place, so each lookup sees only the parts set by its own call.
        currentKey.setTarget(target);
        currentKey.setAnimator(animator);
        currentKey.setParameter(parameter);
    }

    /**
     * 获取动效配置参数
     *
     * @param target 目标
     * @param animator 动画名称
     * @param parameter 参数名称
     * @param type 参数类型
     * @return T 参数值
     */
    public <T> T getParameter(String target, String animator, String parameter, TypeValue type)
            throws ParameterInvalidException {
        // The branch is fixed at construction, so the same instance always answers from the same
        // source.
        if (isResourceScene) {
            return getParameterEx(target, animator, parameter, type);
        } else {
            return readFromScene(target, animator, parameter, type);
        }
    }
}
