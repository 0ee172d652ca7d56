package com.duolingo.testcenter.exam;

class ListenPlaybackCallback implements rx.b.a_2 {

    final ListenFragment outer;

    ListenPlaybackCallback(ListenFragment fragment) {
        outer = fragment;
    }

    @Override
    public void a() {
        // Stops the play icon animation. Both playback hooks in playChallenge use this.
        outer.setPlaying(false);
    }

}
