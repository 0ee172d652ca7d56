package com.duolingo.testcenter.exam;

import rx.functions.Action0;

class ListenPlaybackCallback implements Action0 {

    final ListenFragment outer;

    ListenPlaybackCallback(ListenFragment fragment) {
        outer = fragment;
    }

    @Override
    public void call() {
        // Stops the play icon animation. Both playback hooks in playChallenge use this.
        outer.setPlaying(false);
    }

}
