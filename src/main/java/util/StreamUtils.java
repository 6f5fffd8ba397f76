package util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies and closes streams.
 */
public class StreamUtils {

    /** Copies every byte of in to out. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** Closes the stream; null is ignored. */
    public static void closeInput(InputStream in) throws IOException {
        if (in != null) {
            in.close();
        }
    }

    /** Closes the stream; null is ignored. */
    public static void closeOutput(OutputStream out) throws IOException {
        if (out != null) {
            out.close();
        }
    }
}
