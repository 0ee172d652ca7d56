// Stand-in for the AWS SDK's progress callback: told of each step of a transfer.
package com.amazonaws.event;

public interface ProgressListener {
    void progressChanged(ProgressEvent progressEvent);
}
