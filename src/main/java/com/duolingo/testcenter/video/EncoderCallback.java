/*
 * Receives the end of encoding, either as completion or as the failure's Throwable.
 */
package com.duolingo.testcenter.video;

public interface EncoderCallback {
	void onComplete();
	void onError(Throwable ex);
}
