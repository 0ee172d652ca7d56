/*
 * Converts HTTP bodies to and from Java objects for Retrofit using the given Gson instance.
 * Responses are decoded in the charset taken from the response's content type, or UTF-8 when it
 * has none. Request bodies are encoded in the constructor's encoding and wrapped in a
 * JsonTypedOutput that advertises that charset.
 */
package com.duolingo.testcenter.networking.serialization;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class DuoGsonConverter implements Converter {
  private final Gson gson;
  private String encoding;

  public DuoGsonConverter(Gson gson) {
    this(gson, "UTF-8");
  }

  public DuoGsonConverter(Gson gson, String encoding) {
    this.gson = gson;
    this.encoding = encoding;
  }

  @Override
  public Object fromBody(TypedInput body, Type type) throws ConversionException {
    // Decoding ignores the encoding field. It starts from UTF-8, which is replaced only when the
    // response carries a content type.
    String charset = "UTF-8";
    if (body.mimeType() != null) {
      charset = MimeUtil.parseCharset(body.mimeType());
    }
    InputStreamReader in = null;
    try {
      in = new InputStreamReader(body.in(), charset);
      return gson.fromJson(in, type);
    } catch (IOException e) {
      throw new ConversionException(e);
    } catch (JsonParseException e) {
      throw new ConversionException(e);
    } finally {
      // Closing failures are swallowed so they cannot mask the parsed result or the original
      // exception.
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  @Override
  public TypedOutput toBody(Object object) {
    try {
      // The constructor never checks the encoding name, so a bad name only fails here, as an
      // AssertionError rather than a checked exception.
      return new JsonTypedOutput(gson.toJson(object).getBytes(encoding), encoding);
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
