package crash.report.proto;

import java.nio.charset.StandardCharsets;

/**
 * An immutable run of bytes, written by ProtoWriter as a length-delimited field.
 */
final class ByteString {
    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString fromString(String text) {
        return new ByteString(text.getBytes(StandardCharsets.UTF_8));
    }

    public int size() {
        return bytes.length;
    }

    byte[] bytes() {
        return bytes;
    }
}
