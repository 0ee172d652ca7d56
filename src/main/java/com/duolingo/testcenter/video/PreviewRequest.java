/*
 * Pairs a surface with the listener to notify, so both fit in the obj field of one handler
 * message.
 */
package com.duolingo.testcenter.video;

public class PreviewRequest {
    public final CameraHolder surface;
    public final PreviewListener listener;

    public PreviewRequest(CameraHolder surface, PreviewListener listener) {
        this.surface = surface;
        this.listener = listener;
    }
}
