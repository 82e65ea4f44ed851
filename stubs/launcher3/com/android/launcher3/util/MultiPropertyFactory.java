// Plain stand-in for Launcher3's MultiPropertyFactory, written for this project: several sources write one slot each
// and the target property gets their combined value.
package com.android.launcher3.util;

import android.util.FloatProperty;

import java.util.Arrays;

/**
 * Keeps one float slot per index, each starting at the default value; each setValue on a
 * MultiProperty stores its slot, then folds every slot left to right through the aggregator from
 * slot 0 and writes the result to the target's property. For example, with multiplication, slots
 * 0.5 and 0.4 give 0.2.
 */
public class MultiPropertyFactory<T> {

    public interface FloatBiFunction {
        float apply(float a, float b);
    }

    public static final FloatProperty<MultiProperty> MULTI_PROPERTY_VALUE =
            new FloatProperty<MultiProperty>("value") {
                @Override
                public Float get(MultiProperty property) {
                    return property.getValue();
                }

                @Override
                public void setValue(MultiProperty property, float value) {
                    property.setValue(value);
                }
            };

    protected final T mTarget;
    private final FloatProperty<T> mProperty;
    private final FloatBiFunction mAggregator;
    private final float[] mValues;
    private final MultiProperty[] mProperties;

    public MultiPropertyFactory(T target, FloatProperty<T> property, int size, FloatBiFunction aggregator) {
        this(target, property, size, aggregator, 0);
    }

    protected MultiPropertyFactory(T target, FloatProperty<T> property, int size,
            FloatBiFunction aggregator, float defaultValue) {
        mTarget = target;
        mProperty = property;
        mAggregator = aggregator;
        mValues = new float[size];
        Arrays.fill(mValues, defaultValue);
        mProperties = new MultiProperty[size];
        for (int i = 0; i < size; i++) mProperties[i] = new MultiProperty(this, i);
    }

    public MultiProperty get(int index) {
        return mProperties[index];
    }

    protected void apply(float value) {
        mProperty.setValue(mTarget, value);
    }

    private void update() {
        float result = mValues[0];
        for (int i = 1; i < mValues.length; i++) result = mAggregator.apply(result, mValues[i]);
        apply(result);
    }

    public static class MultiProperty {

        private final MultiPropertyFactory<?> mFactory;
        private final int mIndex;

        MultiProperty(MultiPropertyFactory<?> factory, int index) {
            mFactory = factory;
            mIndex = index;
        }

        public float getValue() {
            return mFactory.mValues[mIndex];
        }

        public void setValue(float value) {
            mFactory.mValues[mIndex] = value;
            mFactory.update();
        }
    }
}
