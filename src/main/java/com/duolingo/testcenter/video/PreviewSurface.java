/*
 * Exposes a preview View and takes the PreviewCallback that receives its surface events.
 */
package com.duolingo.testcenter.video;

import android.view.View;

public interface PreviewSurface {

	View getView();
	void setPreviewCallback(PreviewCallback callback);
}
