// Stand-in for the support library's SpringForce: a damped spring's stiffness, damping ratio and rest position.
package android.support.animation;

public final class SpringForce {
    final float finalPosition;
    float stiffness = 1500f;
    float dampingRatio = 0.5f;

    SpringForce(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public SpringForce setStiffness(float stiffness) {
        this.stiffness = stiffness;
        return this;
    }

    public SpringForce setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }
}
