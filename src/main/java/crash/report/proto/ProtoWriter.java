package crash.report.proto;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes protobuf wire format: field tags, varints, fixed 32-bit floats and length-delimited bytes.
 * The static *Size methods give the number of bytes the matching write method puts out.
 */
final class ProtoWriter {
    private static final int WIRE_VARINT = 0;
    private static final int WIRE_LENGTH_DELIMITED = 2;
    private static final int WIRE_FIXED32 = 5;

    private final OutputStream out;

    ProtoWriter(OutputStream out) {
        this.out = out;
    }

    public static int tagSize(int fieldNumber) {
        return varint32Size(fieldNumber << 3);
    }

    public static int varint32Size(int value) {
        return varint64Size(value & 0xFFFFFFFFL);
    }

    private static int varint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    private static int int32ValueSize(int value) {
        return value >= 0 ? varint32Size(value) : 10;
    }

    public static int boolSize(int fieldNumber, boolean value) {
        return tagSize(fieldNumber) + 1;
    }

    public static int bytesSize(int fieldNumber, ByteString value) {
        return tagSize(fieldNumber) + varint32Size(value.size()) + value.size();
    }

    public static int enumSize(int fieldNumber, int value) {
        return tagSize(fieldNumber) + int32ValueSize(value);
    }

    public static int floatSize(int fieldNumber, float value) {
        return tagSize(fieldNumber) + 4;
    }

    public static int int32Size(int fieldNumber, int value) {
        return tagSize(fieldNumber) + int32ValueSize(value);
    }

    public static int int64Size(int fieldNumber, long value) {
        return tagSize(fieldNumber) + varint64Size(value);
    }

    public static int uint32Size(int fieldNumber, int value) {
        return tagSize(fieldNumber) + varint32Size(value);
    }

    public void writeTag(int fieldNumber, int wireType) throws IOException {
        writeVarint64(((fieldNumber << 3) | wireType) & 0xFFFFFFFFL);
    }

    public void writeLength(int length) throws IOException {
        writeVarint64(length & 0xFFFFFFFFL);
    }

    public void writeBool(int fieldNumber, boolean value) throws IOException {
        writeTag(fieldNumber, WIRE_VARINT);
        out.write(value ? 1 : 0);
    }

    public void writeBytes(int fieldNumber, ByteString value) throws IOException {
        writeTag(fieldNumber, WIRE_LENGTH_DELIMITED);
        writeLength(value.size());
        out.write(value.bytes());
    }

    public void writeString(int fieldNumber, String value) throws IOException {
        writeBytes(fieldNumber, ByteString.fromString(value));
    }

    public void writeEnum(int fieldNumber, int value) throws IOException {
        writeInt32(fieldNumber, value);
    }

    public void writeFloat(int fieldNumber, float value) throws IOException {
        writeTag(fieldNumber, WIRE_FIXED32);
        int bits = Float.floatToRawIntBits(value);
        for (int i = 0; i < 4; i++) {
            out.write(bits >>> (8 * i));
        }
    }

    public void writeInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, WIRE_VARINT);
        writeVarint64(value);
    }

    public void writeInt64(int fieldNumber, long value) throws IOException {
        writeTag(fieldNumber, WIRE_VARINT);
        writeVarint64(value);
    }

    public void writeUInt32(int fieldNumber, int value) throws IOException {
        writeTag(fieldNumber, WIRE_VARINT);
        writeVarint64(value & 0xFFFFFFFFL);
    }

    private void writeVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
