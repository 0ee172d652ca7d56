package com.duolingo.testcenter.video;

import android.hardware.Camera;

import java.io.IOException;

/**
 * Wrapper to control a camera object.
 * @see android.hardware.Camera
 */
public interface CameraHolder {
	/**
	 * Changes the output preview surface to another desired Camera.
	 * @param preview Which camera to use.
	 * @throws IOException Failed to initialize the camera.
	 */
	void setPreviewCamera(Camera preview) throws IOException;
	
	/**
	 * Releases the camera.
	 */
	void release();
}
