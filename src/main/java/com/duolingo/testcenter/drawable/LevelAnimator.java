package com.duolingo.testcenter.drawable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;

/**
 * Helper class to animate the level of a Drawable.
 */
public class LevelAnimator {

	private Drawable target;
	private Animator animator;

	/**
	 * Sets the target drawable.
	 * 
	 * @param target
	 *            the target to set
	 */
	public void setTarget(final Drawable target) {
		this.target = target;
	}

	/**
	 * Makes the target drawable animate to the given level.
	 * 
	 * @param level
	 *            the target level to set
	 */
	public void animateToLevel(final int level) {
		setLevel(level, true);
	}

	/**
	 * Sets the level of the target drawable.
	 * 
	 * @param level
	 *            The target level to set
	 * @param animate
	 *            if false, the level is applied with zero duration
	 */
	public void setLevel(int level, boolean animate) {
		// Any running animation is cancelled first, so two animators never drive the level at
		// once.
		cancelAnimator();
		// With no target nothing starts and no animator is kept.
		if (target != null) {
			// Given a single value, the animator takes its start from the drawable's current
			// level.
			animator = ObjectAnimator.ofInt(target, "level", level);
			if (!animate) {
				// Zero duration applies the level as soon as the animator starts.
				animator.setDuration(0);
			}
			animator.start();
		}
	}

	private void cancelAnimator() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	/**
	 * Interrupt the current animation and clear fields.
	 */
	public void clear() {
		cancelAnimator();
		// After clear, setLevel does nothing until a new target is set.
		target = null;
	}
}
