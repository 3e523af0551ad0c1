package crash.report.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedInputStream;

import io.fabric.sdk.android.services.common.IdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CrashEventEncoderTest {

    @Test
    public void encodedReportParsesFieldByField() throws Exception {
        CrashEventEncoder encoder = new CrashEventEncoder(RuntimeEnvironment.getApplication(), "ab-cd", "report-1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtoWriter out = new ProtoWriter(bytes);
        Throwable crash = new IllegalStateException("boom", new RuntimeException("cause"));
        Thread thread = Thread.currentThread();
        encoder.writeSessionIdentity(out, "session-7", "build-9", 1234L);
        encoder.writeUserIdentity(out, "42", null, "a@b.c");
        encoder.writeProcessInfo(out, "com.talvabex", 321, "crash", 4, 1000L, -1L, true,
                Collections.singletonMap(IdManager.DeviceIdentifierType.ANDROID_ID, "device"), 3, "b1", null);
        encoder.writeEvent(out, 99L, thread, crash, "session-7", new Thread[0], 0.5f, 2, true, 1, 2048L, 4096L,
                null, Collections.<StackTraceElement[]>emptyList(), crash.getStackTrace(), new LogDataSource() {
                    public ByteString getLogData() {
                        return ByteString.fromString("log line");
                    }

                    public void closeLog() {
                    }
                }, Collections.singletonMap("key", "value"));

        CodedInputStream in = CodedInputStream.newInstance(bytes.toByteArray());
        assertEquals(1, in.readTag() >>> 3);
        assertEquals("build-9", in.readString());
        assertEquals(2, in.readTag() >>> 3);
        assertEquals("session-7", in.readString());
        assertEquals(3, in.readTag() >>> 3);
        assertEquals(1234L, in.readInt64());

        assertEquals(6, in.readTag() >>> 3);
        CodedInputStream user = in.readBytes().newCodedInput();
        user.readTag();
        assertEquals("42", user.readString());
        assertEquals(3, user.readTag() >>> 3);
        assertEquals("a@b.c", user.readString());
        assertTrue(user.isAtEnd());

        assertEquals(9, in.readTag() >>> 3);
        CodedInputStream process = in.readBytes().newCodedInput();
        process.readTag();
        assertEquals("com.talvabex", process.readString());
        process.readTag();
        assertEquals(321, process.readInt32());
        process.readTag();
        assertEquals("crash", process.readString());
        process.readTag();
        assertEquals(4, process.readUInt32());
        process.readTag();
        assertEquals(1000L, process.readInt64());
        process.readTag();
        assertEquals(-1L, process.readInt64());
        process.readTag();
        assertTrue(process.readBool());
        assertEquals(11, process.readTag() >>> 3);
        CodedInputStream attribute = process.readBytes().newCodedInput();
        attribute.readTag();
        assertEquals(100, attribute.readInt32());
        attribute.readTag();
        assertEquals("device", attribute.readString());
        process.readTag();
        assertEquals(3, process.readUInt32());
        assertEquals(13, process.readTag() >>> 3);
        assertEquals("b1", process.readString());
        assertTrue(process.isAtEnd());

        assertEquals(10, in.readTag() >>> 3);
        CodedInputStream event = in.readBytes().newCodedInput();
        event.readTag();
        assertEquals(99L, event.readInt64());
        event.readTag();
        assertEquals("session-7", event.readString());
        int detailsTag = event.readTag();
        assertEquals(3, detailsTag >>> 3);
        event.skipField(detailsTag);
        assertEquals(5, event.readTag() >>> 3);
        CodedInputStream device = event.readBytes().newCodedInput();
        device.readTag();
        assertEquals(0.5f, device.readFloat(), 0f);
        device.readTag();
        assertEquals(2, device.readEnum());
        assertEquals(6, event.readTag() >>> 3);
        CodedInputStream log = event.readBytes().newCodedInput();
        log.readTag();
        assertEquals("log line", log.readString());
        assertTrue(event.isAtEnd());
        assertTrue(in.isAtEnd());
    }
}
