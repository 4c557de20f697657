// Stand-in for the support library's DynamicAnimation: the animatable view properties and the end listener.
package android.support.animation;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicAnimation {
    public static abstract class ViewProperty {
        abstract float getValue(View view);

        abstract void setValue(View view, float value);
    }

    public static final ViewProperty ROTATION = new ViewProperty() {
        @Override
        float getValue(View view) {
            return view.getRotation();
        }

        @Override
        void setValue(View view, float value) {
            view.setRotation(value);
        }
    };

    public static final ViewProperty Y = new ViewProperty() {
        @Override
        float getValue(View view) {
            return view.getY();
        }

        @Override
        void setValue(View view, float value) {
            view.setY(value);
        }
    };

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    final List<OnAnimationEndListener> endListeners = new ArrayList<>();

    public DynamicAnimation addEndListener(OnAnimationEndListener listener) {
        endListeners.add(listener);
        return this;
    }

    /**
     * Abstract in this stub, so no main-thread check is made, unlike the support library, whose
     * start throws when called off the main thread.
     */
    public abstract void start();
}
