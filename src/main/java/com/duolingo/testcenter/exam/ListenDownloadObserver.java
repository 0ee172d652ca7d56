/*
 * Subscriber for a ListenFragment's audio download-and-play stream that logs a failure together
 * with the challenge URL, which the fragment supplies when the error arrives.
 */
package com.duolingo.testcenter.exam;

import com.duolingo.testcenter.audio.PlayerProgress;
import com.duolingo.testcenter.support.ErrorLoggingSubscriber;
import timber.log.Timber;

class ListenDownloadObserver extends ErrorLoggingSubscriber<PlayerProgress> {

    final ListenFragment fragment;

    ListenDownloadObserver(ListenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e, "Failed to download and play: %s", fragment.getChallengeUrl());
    }

}
