package com.duolingo.testcenter.video;

/**
 * Unit of data for VideoFileWriter. recycle is called once the write has been attempted, even if
 * it failed.
 */
public interface Chunk {
  byte[] getData();
  /**
   * Seek position from beginning of file
   * @return Position or a negative value for none
   */
  int getPosition();
  void recycle();
}
