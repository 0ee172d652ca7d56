package com.duolingo.testcenter.video;

/**
 * Bridging layer from a view of the camera preview surface to Camera events.
 * @see android.hardware.Camera
 */
public interface PreviewCallback {

	/**
	 * The preview view has initialized and established a surface.
	 * @param camera Container which gives you additional, optional access to the camera.
	 */
	void onPreviewCreated(CameraHolder camera);
	
	/**
	 * The preview view has changed in pixel format or dimensions.
	 * @param camera Container which gives you additional, optional access to the camera.
	 * @param format The new pixel format the view will be encoded in.
	 * @param width Number of pixels in horizontal resolution.
	 * @param height Number of pixels in vertical resolution.
	 */
	void onPreviewChanged(CameraHolder camera, int format, int width, int height);

	/**
	 * The preview view removed its surface.
	 * @param camera Container which gives you additional, optional access to the camera.
	 */
	void onPreviewDestroyed(CameraHolder camera);
}
