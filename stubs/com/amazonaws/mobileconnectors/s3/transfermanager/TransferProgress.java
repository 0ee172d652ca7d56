// Stand-in for the AWS SDK's transfer progress: bytes sent so far out of the total.
package com.amazonaws.mobileconnectors.s3.transfermanager;

import java.util.concurrent.atomic.AtomicLong;

public class TransferProgress {
    private final AtomicLong bytesTransferred = new AtomicLong();
    private final long totalBytesToTransfer;

    TransferProgress(long totalBytesToTransfer) {
        this.totalBytesToTransfer = totalBytesToTransfer;
    }

    void add(long bytes) {
        bytesTransferred.addAndGet(bytes);
    }

    public long getBytesTransferred() {
        return bytesTransferred.get();
    }

    public long getTotalBytesToTransfer() {
        return totalBytesToTransfer;
    }
}
