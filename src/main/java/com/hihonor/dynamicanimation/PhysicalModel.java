package com.hihonor.dynamicanimation;

/**
 * A physical model (spring, friction) that gives the animated value's offset and velocity at a
 * time since the start.
 */
public interface PhysicalModel {
    /**
     * @param seconds time since the start
     * @return offset from the start value
     */
    float getPosition(float seconds);

    /**
     * @param seconds time since the start
     * @return velocity at that time
     */
    float getVelocity(float seconds);

    /**
     * @param position current value
     * @param velocity current velocity
     * @return true once the motion has settled
     */
    boolean isAtEquilibrium(float position, float velocity);

    /**
     * @param threshold smallest change that is still visible
     */
    void setValueThreshold(float threshold);
}
