/*
 * Wraps a dialog window's original Window.Callback so FocusDialogFragment can report focus
 * changes. Every method passes its arguments to the wrapped callback and returns that callback's
 * result unchanged. Only onWindowFocusChanged also notifies the fragment's listener, before
 * calling the delegate. The fragment's listener field is read on each focus event, so attaching or
 * detaching the listener takes effect without rewrapping. FocusDialogFragment.onResume installs
 * this wrapper and skips the step if the current callback is already one.
 */
package com.duolingo.testcenter.exam;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/* package */class FocusDialogWindowCallback implements Window.Callback {
    /**
     * The fragment is read here, not owned. Its listener is null between detach and the next
     * attach, and during that time focus events reach only the delegate.
     */
    final FocusDialogFragment fragment;
    /**
     * Must be non-null, because every method calls it without a check.
     */
    final Window.Callback delegate;

    FocusDialogWindowCallback(final FocusDialogFragment fragment, final Window.Callback delegate) {
        this.fragment = fragment;
        this.delegate = delegate;
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback mode) {
        return this.delegate.onWindowStartingActionMode(mode);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // The listener learns of the change before the delegate handles it.
        if (fragment.listener != null) {
            fragment.listener.onWindowFocusChanged(hasFocus);
        }
        // The delegate still runs for every focus change, so the dialog's own focus handling is
        // kept.
        this.delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onWindowAttributesChanged(final WindowManager.LayoutParams attrs) {
        this.delegate.onWindowAttributesChanged(attrs);
    }

    @Override
    public boolean onSearchRequested() {
        return this.delegate.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(final SearchEvent searchEvent) {
        // This overload and the typed onWindowStartingActionMode exist only on newer Android API
        // levels. Like the other methods, they only forward.
        return this.delegate.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(final ActionMode.Callback mode, final int type) {
        return this.delegate.onWindowStartingActionMode(mode, type);
    }

    @Override
    public boolean onPreparePanel(final int featureId, final View view, final Menu menu) {
        // The boolean result decides whether the panel is shown, so the delegate's answer is
        // returned as it is.
        return this.delegate.onPreparePanel(featureId, view, menu);
    }

    @Override
    public void onPanelClosed(final int featureId, final Menu menu) {
        this.delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onMenuOpened(final int featureId, final Menu menu) {
        return this.delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        return this.delegate.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onDetachedFromWindow() {
        this.delegate.onDetachedFromWindow();
    }

    @Override
    public View onCreatePanelView(final int featureId) {
        return this.delegate.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(final int featureId, final Menu menu) {
        // Returning the delegate's result keeps the window's own decision about whether to create
        // the panel menu.
        return this.delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public void onContentChanged() {
        this.delegate.onContentChanged();
    }

    @Override
    public void onAttachedToWindow() {
        this.delegate.onAttachedToWindow();
    }

    @Override
    public void onActionModeStarted(final ActionMode mode) {
        this.delegate.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
        this.delegate.onActionModeFinished(mode);
    }

    @Override
    public boolean dispatchTrackballEvent(final MotionEvent event) {
        return this.delegate.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Dispatch results tell the window whether the event was consumed. Returning the
        // delegate's value leaves touch, key and motion handling exactly as it was before the
        // wrap.
        return this.delegate.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        return this.delegate.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
        return this.delegate.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return this.delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent event) {
        return this.delegate.dispatchGenericMotionEvent(event);
    }
}
