package com.ralnevio.util;

import org.apache.http.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip bodies in and out.
 */
public class ResponseReader {

  /** The gzip body of a response as UTF-8 text. */
  public static String readGzip(HttpResponse response) throws IOException {
    // The body must be gzip; anything else fails with an IOException.
    InputStream in = new GZIPInputStream(response.getEntity().getContent());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      byte[] tmp = new byte[1024];
      int len;
      while ((len = in.read(tmp)) != -1) {
        out.write(tmp, 0, len);
      }
    } finally {
      in.close();
    }
    // The text is decoded only after the whole body is read, so multibyte characters are never
    // split across buffers.
    return out.toString("UTF-8");
  }

  public static byte[] gzip(byte[] data) throws IOException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    gzipStream(bais, baos);
    byte[] output = baos.toByteArray();
    baos.flush();
    baos.close();
    bais.close();
    return output;
  }

  private static void gzipStream(InputStream is, OutputStream os) throws IOException {
    GZIPOutputStream gzipStream = new GZIPOutputStream(os);
    byte[] tmp = new byte[1024];
    while (true) {
      int len = is.read(tmp, 0, 1024);
      if (len == -1) {
        break;
      }
      gzipStream.write(tmp, 0, len);
    }
    // finish writes the gzip trailer before the bytes are taken from the output stream.
    gzipStream.finish();
    gzipStream.flush();
    gzipStream.close();
  }

  /** The data behind its length as four big-endian bytes. */
  public static byte[] addLength(byte[] data) {
    // For example, 300 bytes of data get the prefix 00 00 01 2C, and the result is 304 bytes long.
    byte[] out = new byte[data.length + 4];
    int n = data.length;
    out[0] = (byte) (n >>> 24);
    out[1] = (byte) (n >>> 16);
    out[2] = (byte) (n >>> 8);
    out[3] = (byte) n;
    System.arraycopy(data, 0, out, 4, n);
    return out;
  }
}
