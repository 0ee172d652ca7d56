/*
 * Predicate that passes a value when either wrapped predicate does; right is not called once left
 * returns true.
 */
package com.duolingo.testcenter.support;

import rx.functions.Func1;

public class OrFilter<T> implements Func1<T, Boolean> {
	private final Func1<T, Boolean> left;
	private final Func1<T, Boolean> right;

	public OrFilter(Func1<T, Boolean> left, Func1<T, Boolean> right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public Boolean call(T value) {
		return matches(value);
	}

	public Boolean matches(T value) {
		return left.call(value) || right.call(value);
	}
}
