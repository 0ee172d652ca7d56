/*
 * Rx action that stops a ListenFragment's play-icon animation, run on both stream termination and
 * unsubscription.
 */
package com.duolingo.testcenter.exam;

import rx.functions.Action0;

class ListenPlaybackCallback implements Action0 {

    final ListenFragment fragment;

    ListenPlaybackCallback(ListenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call() {
        fragment.setPlaying(false);
    }

}
