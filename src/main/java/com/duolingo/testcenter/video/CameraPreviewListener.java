/*
 * Passes the camera's chosen preview size to the group's preview view, and skips it once the group
 * has cleared the view on stop. Start notifications are ignored.
 */
package com.duolingo.testcenter.video;

class CameraPreviewListener implements PreviewListener {
    final CameraRecorderGroup owner;

    CameraPreviewListener(CameraRecorderGroup owner) {
        this.owner = owner;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (owner.preview != null) {
            owner.preview.setPreviewSize(width, height);
        }
    }

    @Override
    public void onStarted() {}
}
