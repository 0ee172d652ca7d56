package com.duolingo.testcenter.offboarding2;

import timber.log.Timber;

import rx.Observer;

/**
 * A subscriber that hands the fragment and action name back to the offboarding flow when the timer fires.
 */
final class DelayedActionSubscriber implements Observer<Long> {
  final BaseOffboardingFragment fragment;
  final String actionName;

  DelayedActionSubscriber(BaseOffboardingFragment fragment, String actionName) {
    this.fragment = fragment;
    this.actionName = actionName;
  }

  @Override
  public void onCompleted() {

  }

  @Override
  public void onError(Throwable e) {
    // Errors are only logged, and no action reaches the flow.
    Timber.e(e, "Timer error!?");
  }

  @Override
  public void onNext(Long aLong) {
    // Each tick forwards the same fragment and action, so a repeating timer repeats the action.
    OffboardingFlow.onDelayedAction(fragment, actionName);
  }
}
