/*
 * Holds a capture buffer, bitmap and timestamp that PooledVideoFrame returns to its pool.
 */
package com.duolingo.testcenter.video;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

class PendingFrame {
	ByteBuffer buffer;
	Bitmap bitmap;
	long timestamp;
}
