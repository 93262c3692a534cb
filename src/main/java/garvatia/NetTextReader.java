/*
 * Reads the stream to its end in chunks of up to 256 bytes, then decodes all of it at once with
 * the given encoding name.
 */
package garvatia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole stream as text in the given encoding.
 */
public class NetTextReader {
   InputStream in;
   String encoding;

   public NetTextReader(InputStream in, String encoding) {
      this.in = in;
      this.encoding = encoding;
   }

   public String readText() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[256];

      for(int count = this.in.read(buffer); count != -1; count = this.in.read(buffer)) {
         bytes.write(buffer, 0, count);
      }

      // Decoding once at the end keeps a multi-byte character whole when it spans two reads.
      return new String(bytes.toByteArray(), this.encoding);
   }
}
