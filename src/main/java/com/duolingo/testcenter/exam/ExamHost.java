package com.duolingo.testcenter.exam;

import com.duolingo.testcenter.video.RecordingSession;

/**
 * What exam screens need from their host: a recording session, a challenge index and an end-of-exam
 * callback, and the microphone's current level for SpeakFragment.
 */
public interface ExamHost {

    public RecordingSession getRecordingSession();

    public short getChallengeIndex();

    public void onExamEnded();

    public int getAmplitude();
}
