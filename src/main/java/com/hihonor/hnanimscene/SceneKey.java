/*
 * Five-string composite key that identifies one parameter by scene, level, target, animator and
 * parameter name. SceneXmlParser stores a new instance for each parsed parameter, while AnimScene
 * reuses one instance, changing it before every lookup. Equality and hashing use all five fields,
 * so a key only matches an entry whose five parts are all equal.
 */
package com.hihonor.hnanimscene;

import java.util.Objects;

/**
 * 结点信息类
 */
public class SceneKey {
    private String scene;
    private String level;
    private String target;
    private String animator;
    private String parameter;

    public SceneKey() {
    }

    /**
     * Used by the parser to store a snapshot of its running key. A stored key must not be changed
     * afterwards, because its hash would no longer match its map slot.
     */
    public SceneKey(
            String scene,
            String level,
            String target,
            String animator,
            String parameter) {
        this.scene = scene;
        this.level = level;
        this.target = target;
        this.animator = animator;
        this.parameter = parameter;
    }

    public String getAnimator() {
        return animator;
    }

    public String getLevel() {
        return level;
    }

    public String getParameter() {
        return parameter;
    }

    public String getScene() {
        return scene;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Compares all five fields; null fields are allowed in both equals and hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SceneKey sceneKey = (SceneKey) obj;

        return Objects.equals(scene, sceneKey.scene)
                && Objects.equals(level, sceneKey.level)
                && Objects.equals(target, sceneKey.target)
                && Objects.equals(animator, sceneKey.animator)
                && Objects.equals(parameter, sceneKey.parameter);
    }

    public void setAnimator(String animator) {
        this.animator = animator;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal keys land in the same HashMap
        // bucket. Null fields are accepted by Objects.hash.
        return Objects.hash(scene, level, target, animator, parameter);
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
