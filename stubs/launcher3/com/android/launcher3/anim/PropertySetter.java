// Plain stand-in for Launcher3's PropertySetter, written for this project: sets a property now, or (PendingAnimation)
// as part of an animation.
package com.android.launcher3.anim;

import android.animation.TimeInterpolator;
import android.util.Property;

public class PropertySetter {

    public static final PropertySetter NO_ANIM_PROPERTY_SETTER = new PropertySetter();

    public <T> void setFloat(T target, Property<T, Float> property, float value, TimeInterpolator interpolator) {
        property.set(target, value);
    }

}
