package com.hihonor.dynamicanimation;

/**
 * A callback that notifies clients when the current value of an animation has changed.
 * Along with the value, the velocity of the animation is passed as the last parameter.
 */
public abstract class AnimationUpdateListener implements EffectTypes.UpdateCallback {
    /**
     * Notifies the occurrence of another frame of the animation.
     *
     * @param animation the animation where the update occurred
     * @param value     the value of the property that is being animated
     * @param velocity  the velocity of the property that is being animated
     */
    @Override
    public abstract void onAnimationUpdate(EffectTypes animation, float value, float velocity);
}
