package com.duolingo.testcenter.support;

public class OrFilter<T> implements rx.b.f<T, Boolean> {
	private final rx.b.f<T, Boolean> left;
	private final rx.b.f<T, Boolean> right;

	public OrFilter(rx.b.f<T, Boolean> left, rx.b.f<T, Boolean> right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public Boolean call(T value) {
		return matches(value);
	}

	public Boolean matches(T value) {
		// Short-circuits: right is not called when left returns true.
		return left.call(value) || right.call(value);
	}
}
