/*
 * Holds an already-encoded JSON request body and builds its content type from the encoding name;
 * for example, "UTF-8" gives "application/json; charset=UTF-8".
 */
package com.duolingo.testcenter.networking.serialization;

import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

class JsonTypedOutput implements TypedOutput {
  private final byte[] jsonBytes;
  private final String mimeType;

  JsonTypedOutput(byte[] jsonBytes, String encode) {
    this.jsonBytes = jsonBytes;
    mimeType = "application/json; charset=" + encode;
  }

  @Override
  public String fileName() {
    return null;
  }

  @Override
  public String mimeType() {
    return mimeType;
  }

  @Override
  public long length() {
    // Length counts bytes, not characters; for example, "é" is two bytes in UTF-8.
    return jsonBytes.length;
  }

  @Override
  public void writeTo(OutputStream os) throws IOException {
    os.write(jsonBytes);
  }
}
