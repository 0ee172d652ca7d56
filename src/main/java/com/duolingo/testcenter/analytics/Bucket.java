package com.duolingo.testcenter.analytics;

/**
 * Holds a key and the current value for it.
 * Each kind of bucket corresponds to a subclass.
 **/
public abstract class Bucket<T> {

    /** Name/key used to look up the value. **/
    protected final String key;

    /** Runtime class of T. **/
    protected final Class<T> type;

    /**
     * Package-private, so only classes in this package can subclass. ExperimentBucket hands type
     * to Gson when reading stored values.
     */
    Bucket(final String key, final Class<T> type) {
        this.key = key;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public abstract T getValue();
}
