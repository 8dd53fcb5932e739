package com.hihonor.dynamicanimation;

/**
 * This class is used to drive animations based on a physical model;
 * such as FlingAnimation using friction or SpringAnimation using spring force.
 * <p>The physical model is able to provide the position and velocity
 * of the animating value at any given time. When the value reaches an equilibrium
 * state, the animation will end. The animation will also end when the value exceeds the
 * min/max range.</p>
 *
 * @param <T> Subclass of PhysicsAnimation.
 */
public abstract class PhysicsAnimation<T extends PhysicalModel> extends EffectTypes<PhysicsAnimation<T>> {

    /**
     * The physical model is sampled in seconds, while elapsed time is kept in ms.
     */
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * Physical model assigned to the animation to provide position and velocity of the value.
     */
    protected T physicalModel;
    /**
     * Elapsed time since beginning the animation.
     */
    private long elapsedTime;
    /**
     * Last position value.
     */
    private float lastPosition = 0f;

    /**
     * Constructor for PhysicsAnimation.
     *
     * @param object           The object whose property is to be animated.
     * @param valueAccess      The property of the object to be animated.
     * @param physicalModel A PhysicalModel object.
     */
    <K> PhysicsAnimation(K object, PropertyAccess<K> valueAccess, T physicalModel) {
        super(object, valueAccess);
        this.physicalModel = physicalModel;
        // Set again in start(), so changes made after construction are applied.
        physicalModel.setValueThreshold(getValueThreshold());
    }

    /**
     * Sets the minimum amount of visible change we want to see for this animation.
     * <p>
     * For instance, for translation property, a value of 1f means the animation will
     * not end until the amount of visible change is within 1 pixel.</p>
     * <p>If an animation is already running, the actual change in the animation will be detected
     * immediately, and the animation settling thresholds will be updated accordingly.</p>
     */
    @Override
    void setMinimumVisibleChange(float minimumVisibleChange) {
        // start() later reapplies getValueThreshold(), replacing this value.
        physicalModel.setValueThreshold(minimumVisibleChange);
    }

    /**
     * A method that starts the animation. The start time was captured when the animation was created.
     */
    @Override
    public void start() {
        if (physicalModel == null) {
            throw new UnsupportedOperationException("Incomplete Animation: Physical Model should be set!");
        }
        // Subclass state is initialised before the threshold is pushed and the base animation
        // starts.
        initForStart();
        physicalModel.setValueThreshold(getValueThreshold());
        super.start();
    }

    /**
     * <p>This method updates an animation to its next frame based on the frame time.
     * It returns true if the animation has ended. </p>
     * <p>The flow will be: Calculate delta according to physical model equation -> add
     * delta to the current position x -> if position is within the min/max -> update
     * x and set velocity.</p>
     */
    @Override
    boolean stepAnimation(long frameTime) {
        // frameTime is accumulated as a per-step delta. For example, 1500 ms elapsed samples the
        // model at 1.5 s.
        elapsedTime += frameTime;
        float position = physicalModel.getPosition(elapsedTime / (float) MILLIS_PER_SECOND);

        // Only the change in model position is added, so the model's position is an offset from
        // where the value started. Example: lastPosition 10 and position 14 add 4 to value.
        value += position - lastPosition;
        lastPosition = position;
        velocity = physicalModel.getVelocity(elapsedTime / (float) MILLIS_PER_SECOND);
        boolean animationEnded = false;

        /*
            Whether there is minimum limit constraint.
         */
        if (value < minValue) {
            value = minValue;
            animationEnded = true;
        } else if (value > maxValue) {
            /*
                Whether there is maximum limit constraint.
             */
            value = maxValue;
            animationEnded = true;
        }

        /*
            Whether the physical model has settled.
         */
        if (!animationEnded && isAtEquilibrium(value, velocity)) {
            animationEnded = true;
        }

        /*
            Reset the time state for the next run.
         */
        if (animationEnded) {
            // This makes the next start or repeat sample the model from time 0 and position 0
            // again.
            resetTimeState();
        }

        return animationEnded;
    }

    /**
     * Initializes internal state in preparation for an animation start.
     */
    abstract void initForStart();

    /**
     * Returns the physical model set to this animation.
     *
     * @return The physical model set to this animation.
     */
    public T getPhysicalModel() {
        return physicalModel;
    }

    /**
     * Makes sure the time state is properly reset for the next animation or the repeat of this animation.
     */
    public void resetTimeState() {
        elapsedTime = 0;
        lastPosition = 0f;
    }

    /**
     * Cancels a running animation. Upon cancel, the animation will end at the current x value.
     */
    @Override
    public void endAnimation() {
        super.endAnimation();
        // Clears elapsed time so a later start does not resume mid-curve.
        resetTimeState();
    }

    /**
     * Returns the acceleration for the physical animation, calculated from the specified position and velocity.
     *
     * @param normalizedPosition Normalized distance between the start of the animation (0) and the end (1).
     * @param velocity           Current value for the property.
     * @return The acceleration...
     */
    @Override
    float getAcceleration(float normalizedPosition, float velocity) {
        // The physical model supplies position and velocity directly, so no acceleration is computed here.
        return 0f;
    }

    /**
     * Checks whether the animation has reached equilibrium.
     *
     * @param position Current value for the animated property.
     * @param velocity Current velocity for the animated property.
     * @return true if the animation has reached equilibrium
     */
    @Override
    boolean isAtEquilibrium(float position, float velocity) {
        return physicalModel.isAtEquilibrium(position, velocity);
    }
}
