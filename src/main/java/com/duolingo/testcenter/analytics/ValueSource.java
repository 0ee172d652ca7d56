/*
 * Supplies a bucket's value on demand. ExperimentBucket calls it when no usable stored value
 * exists.
 */
package com.duolingo.testcenter.analytics;

abstract class ValueSource<T> {
    public abstract T getValue();
}
