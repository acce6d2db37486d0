package jalridex.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the compiler's parts.
 */
public class Utils {

    /** The text of the class-path resource at path, or null when there is none. */
    public static String getResourceFileAsString(String path) {
        // try-with-resources closes the stream and skips the close when the resource is missing
        // and the stream is null.
        try (InputStream in = Utils.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Wrapped so that callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
