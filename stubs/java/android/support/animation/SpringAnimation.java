// Stand-in for the support library's SpringAnimation: moves a view property to its final value as a damped spring.
package android.support.animation;

import android.animation.TimeAnimator;
import android.view.View;

public final class SpringAnimation extends DynamicAnimation {
    /** Closer than this (pixels or degrees, and that per 16 ms) the spring counts as settled. */
    private static final float THRESHOLD = 0.5f;
    private final View view;
    private final ViewProperty property;
    private final SpringForce spring;
    private float velocity;

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.spring = new SpringForce(finalPosition);
    }

    public SpringAnimation setStartVelocity(float velocity) {
        this.velocity = velocity;
        return this;
    }

    public SpringForce getSpring() {
        return spring;
    }

    /**
     * Integrates the spring (unit mass) in 1 ms steps on every animation frame, from the
     * property's current value, until it rests at the final position.
     */
    @Override
    public void start() {
        final float[] state = {property.getValue(view), velocity};
        final TimeAnimator animator = new TimeAnimator();
        animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                float target = spring.finalPosition;
                double damping = 2 * spring.dampingRatio * Math.sqrt(spring.stiffness);
                for (long i = Math.min(deltaTime, 100); i > 0; i--) {
                    double acceleration = -spring.stiffness * (state[0] - target) - damping * state[1];
                    state[1] += acceleration * 0.001;
                    state[0] += state[1] * 0.001;
                }
                if (Math.abs(state[0] - target) < THRESHOLD && Math.abs(state[1]) < THRESHOLD * 62.5f) {
                    animator.end();
                    property.setValue(view, target);
                    for (OnAnimationEndListener listener : endListeners) {
                        listener.onAnimationEnd(SpringAnimation.this, false, target, 0);
                    }
                } else {
                    property.setValue(view, state[0]);
                }
            }
        });
        animator.start();
    }
}
