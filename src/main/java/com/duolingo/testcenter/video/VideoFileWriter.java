/*
 * Writes a queue of Chunks into one output file on a worker thread, in the order they arrive.
 * Writes go through a BufferedOutputStream that shares the RandomAccessFile's descriptor, and a
 * chunk with a non-negative position first moves the file pointer there. After requestStop the
 * thread keeps polling until a poll returns nothing, then flushes and closes the file. Each chunk
 * is recycled after its write and counted in the processing stats.
 */
package com.duolingo.testcenter.video;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;
import org.apache.commons.io.IOUtils;

public class VideoFileWriter extends WorkerThread {
  final private BlockingQueue<Chunk> queue;
  final private File outputFile;
  private RandomAccessFile randomAccessFile;
  private BufferedOutputStream output;

  public VideoFileWriter(BlockingQueue<Chunk> queue, File outputFile){
    super("File Writer");
    this.queue = queue;
    this.outputFile = outputFile;
  }

  private void openFile(File file) throws IOException {
    this.randomAccessFile = new RandomAccessFile(file, "rw");
    // The stream and the random access file share one descriptor, so seeking the file changes
    // where the stream's next flushed bytes land.
    this.output = new BufferedOutputStream(new FileOutputStream(this.randomAccessFile.getFD()));
  }

  private void closeFile(){
    // Closing the random access file closes the shared descriptor; run flushes output before
    // calling this.
    IOUtils.closeQuietly(this.randomAccessFile);
    this.randomAccessFile = null;
    this.output = null;
  }

  @Override
  public void run() {
    markReady();

    try {
      openFile(outputFile);
    } catch (IOException e) {
      Timber.e(e, "Failed to open file for output: %s", outputFile.getPath());
      closeFile();
      notifyError(e);
      return;
    }
    Chunk chunk = null;
    // After a stop request the loop continues as long as the previous poll returned a chunk, so it
    // ends only when a 50 ms poll finds the queue empty.
    while(!isStopRequested() || chunk != null){
      try {
        chunk = queue.poll(50, TimeUnit.MILLISECONDS);
      } catch (InterruptedException e) {
        Timber.w("File thread interrupted!");
        // An interrupt is treated as an empty poll, so once a stop has been requested it ends the
        // loop.
        chunk = null;
      }
      writeChunk(chunk);
    }

    if(output != null){
      try {
        output.flush();
      } catch (IOException e) {
        Timber.e(e, "Failed to flush buffered video file");
      }
    }
    closeFile();
  }

  private void writeChunk(Chunk chunk){
    if(chunk != null){
      beginProcessing();
      boolean successful = true;
      // Size is taken before recycle and feeds the byte stats.
      int size = chunk.getData().length;

      int position = chunk.getPosition();
      if(position >= 0){
        // A failed flush during the seek marks the chunk unsuccessful, but its data is still
        // written.
        successful = seekTo(position);
      }

      if(output != null){
        try {
          output.write(chunk.getData());
        } catch (IOException e) {
          Timber.e(e, "Failed to buffered write to file: %s", outputFile.getPath());
          successful = false;
        }
      } else {
        // Reached when seekTo could not create a new stream; data then goes unbuffered to the
        // random access file at its current pointer.
        try {
          randomAccessFile.write(chunk.getData());
        } catch (IOException e) {
          Timber.e(e, "Failed to write to file: %s", outputFile.getPath());
          successful = false;
        }
      }

      // Recycled whether or not the write succeeded.
      chunk.recycle();
      endProcessing(successful, size);
    }
  }

  /**
   * Buffered bytes are flushed first so they land at the old position. A fresh stream then writes
   * from the new file pointer on the shared descriptor. Returns false when that flush failed, as
   * the bytes it held go with the old stream.
   */
  private boolean seekTo(int position){
    boolean flushed = true;
    if(output != null){
      try {
        output.flush();
      } catch (IOException e) {
        Timber.e(e, "Failed to flush buffered video file");
        flushed = false;
      }
    }

    try {
      // A failed seek is only logged, and writing continues at the old pointer.
      this.randomAccessFile.seek(position);
    } catch (IOException e) {
      Timber.e(e, "Failed to seek random access video file");
    }

    try {
      output = new BufferedOutputStream(new FileOutputStream(this.randomAccessFile.getFD()));
    } catch (IOException e) {
      Timber.e(e, "Failed to create new buffered output stream");
      output = null;
    }

    return flushed;
  }
}
