/*
 * Stand-in for com.util.function.FloatProperty, a helper library that no registry serves: an
 * android.util.Property of Float whose subclasses write a primitive float through setValue.
 */
package com.util.function;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T object, float value);

    @Override
    public final void set(T object, Float value) {
        setValue(object, value);
    }
}
