// Stand-in for the AWS SDK's progress event: a code telling what happened (bytes sent, or the
// transfer's end).
package com.amazonaws.event;

public class ProgressEvent {
    public static final int BYTES_TRANSFERRED = 0;
    public static final int COMPLETED = 4;
    public static final int FAILED = 8;
    public static final int CANCELED = 16;

    private final int eventCode;

    /**
     * Carries no byte count, unlike the SDK's event.
     */
    public ProgressEvent(int eventCode) {
        this.eventCode = eventCode;
    }

    public int getEventCode() {
        return eventCode;
    }
}
