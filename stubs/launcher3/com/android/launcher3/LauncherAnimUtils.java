// Plain stand-in for Launcher3's LauncherAnimUtils, written for this project: animatable view properties.
package com.android.launcher3;

import android.util.FloatProperty;
import android.view.View;

public class LauncherAnimUtils {

    public static final FloatProperty<View> VIEW_ALPHA = new FloatProperty<View>("alpha") {
        @Override
        public Float get(View view) {
            return view.getAlpha();
        }

        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }
    };

    public static final FloatProperty<View> VIEW_TRANSLATE_Y = new FloatProperty<View>("translationY") {
        @Override
        public Float get(View view) {
            return view.getTranslationY();
        }

        @Override
        public void setValue(View view, float value) {
            view.setTranslationY(value);
        }
    };

    /** Scales both axes. */
    public static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    };
}
