package com.duolingo.testcenter.exam;

import com.duolingo.testcenter.video.RecordingSession;

/**
 * What exam screens need from their host: a recording session, a video index and an end-of-exam
 * callback, and the microphone's current level for SpeakFragment.
 */
public interface ExamHost {

    public RecordingSession getVideoPlayer();

    public short getVideoIndex();

    public void onExamEnded();

    public int getAmplitude();
}
