/*
 * Serialises one crash report into protobuf wire format through a ProtoWriter, covering the crash
 * event, the process, the session and user identity, the app and the OS. Each public write method
 * writes a field tag with wire type 2, which marks a length-delimited field. It then writes a byte
 * length taken from the matching private size method, then the fields in the same order that
 * method counted them. The size and write paths must therefore change together, or every enclosing
 * length goes wrong. writeEvent first stores the process info, thread list and stack traces in
 * instance fields, which the nested size and write methods then read.
 */
package crash.report.proto;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.common.InstallerPackageNameProvider;

import java.util.List;
import java.util.Map;

/**
 * Writes crash session data in protobuf wire format; every length-delimited
 * message is preceded by a size computed with the matching *Size method.
 */
class CrashEventEncoder {
    /**
     * Shared value written as both fields 1 and 2 of the metadata block inside the event body;
     * metadataSize counts it twice to match.
     */
    private static final ByteString zeroId = ByteString.fromString("0");
    private final Context context;
    /**
     * Limit on how many exceptions in a cause chain are nested as full messages; beyond it only a
     * count is written.
     */
    private final int maxCauseDepth;
    /**
     * Set by writeEvent before any size or write call; when null, the field-3 flag in event
     * details is left out of both size and output.
     */
    private ActivityManager.RunningAppProcessInfo processInfo;
    /**
     * Parallel to threads: entry i is the stack trace written for threads[i], so both must have
     * the same length and order.
     */
    private List<StackTraceElement[]> stackTraces;
    /**
     * Frames written for the crashing thread, which is emitted first with importance 4.
     */
    private StackTraceElement[] mainStackTrace;
    private Thread[] threads;
    private final ByteString reportIdBytes;
    private final ByteString buildIdBytes;

    /**
     * buildId may be null, in which case field 4 of the session-info block is omitted; reportId
     * becomes session-info field 3.
     */
    public CrashEventEncoder(Context context, String buildId, String reportId) {
        this.maxCauseDepth = 8;
        this.context = context;
        this.reportIdBytes = ByteString.fromString(reportId);
        // Hyphens are stripped before encoding, so "ab-cd" is stored as the four bytes of "abcd".
        this.buildIdBytes = (buildId == null ? null : ByteString.fromString(buildId.replace("-", "")));
    }

    /**
     * Counts the session-info block that writeEventBody writes inline: two zero int64 fields, the
     * report id, and the build id only when present.
     */
    private int sessionInfoSize() {
        int size = 0;
        size += ProtoWriter.int64Size(1, 0L);
        size += ProtoWriter.int64Size(2, 0L);
        size += ProtoWriter.bytesSize(3, this.reportIdBytes);
        if (this.buildIdBytes != null) {
            size += ProtoWriter.bytesSize(4, this.buildIdBytes);
        }
        return size;
    }

    /**
     * Field-for-field mirror of writeDeviceState; both must list the same six fields with the same
     * numbers and values.
     */
    private int deviceStateSize(float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRamBytes, long diskUsedBytes) {
        int size = 0;
        size += ProtoWriter.floatSize(1, batteryLevel);
        size += ProtoWriter.enumSize(2, batteryVelocity);
        size += ProtoWriter.boolSize(3, proximityOn);
        size += ProtoWriter.uint32Size(4, orientation);
        size += ProtoWriter.int64Size(5, usedRamBytes);
        return size + ProtoWriter.int64Size(6, diskUsedBytes);
    }

    /**
     * Mirror of the body written by writeProcessInfo; optional reason, build id and build version
     * are counted only when non-null, and each custom attribute counts as its own nested message.
     */
    private int eventSize(int pid, ByteString processName, ByteString reasonName, int importance, long pss, long rss, boolean isDefaultProcess, Map<IdManager.DeviceIdentifierType, String> customAttributes, int frameCount, ByteString buildId, ByteString buildVersion) {
        int reasonSize = 0;
        int size = ProtoWriter.bytesSize(1, processName) + 0;
        int size2 = size + ProtoWriter.int32Size(3, pid);
        if (reasonName != null) {
            reasonSize = ProtoWriter.bytesSize(4, reasonName);
        }
        int size3 = reasonSize + size2 + ProtoWriter.uint32Size(5, importance) + ProtoWriter.int64Size(6, pss) + ProtoWriter.int64Size(7, rss) + ProtoWriter.boolSize(10, isDefaultProcess);
        if (customAttributes != null) {
            for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : customAttributes.entrySet()) {
                int customAttributeSize = customAttributeSize(entry.getKey(), entry.getValue());
                // A nested message costs its tag, a varint holding its length, and the body
                // itself; for example a 5-byte body under field 11 adds 1 + 1 + 5 = 7 bytes.
                size3 += ProtoWriter.tagSize(11) + ProtoWriter.varint32Size(customAttributeSize) + customAttributeSize;
            }
        }
        int size4 = size3 + ProtoWriter.uint32Size(12, frameCount);
        if (buildId != null) {
            size4 += ProtoWriter.bytesSize(13, buildId);
        }
        return buildVersion != null ? size4 + ProtoWriter.bytesSize(14, buildVersion) : size4;
    }

    /**
     * Size of a one-field message whose field 1 holds the given bytes; used for the log block that
     * writeNullableBytes emits.
     */
    private int stringFieldSize(ByteString byteString) {
        return 0 + ProtoWriter.bytesSize(1, byteString);
    }

    /**
     * Counts the app block of writeAppSession, including the nested device-info message under
     * field 5 with its own tag and length prefix.
     */
    private int appSize(ByteString buildId, ByteString packageName, ByteString dateTime, ByteString buildUuid, int deliveryMechanism) {
        int size = ProtoWriter.bytesSize(1, buildId) + 0 + ProtoWriter.bytesSize(2, packageName) + ProtoWriter.bytesSize(3, dateTime);
        int deviceInfoSize = deviceInfoSize();
        return size + (ProtoWriter.tagSize(5) + ProtoWriter.varint32Size(deviceInfoSize) + deviceInfoSize) + ProtoWriter.bytesSize(6, buildUuid) + ProtoWriter.int32Size(10, deliveryMechanism);
    }

    /**
     * Mirror of writeOsInfo, including the constant int32 written to field 1.
     */
    private int osInfoSize(ByteString releaseVersion, ByteString buildVersion, boolean isRooted) {
        return ProtoWriter.int32Size(1, 3) + 0 + ProtoWriter.bytesSize(2, releaseVersion) + ProtoWriter.bytesSize(3, buildVersion) + ProtoWriter.boolSize(4, isRooted);
    }

    /**
     * Custom-attribute message: the key's protobuf index as field 1 and the value string as field 2.
     */
    private int customAttributeSize(IdManager.DeviceIdentifierType key, String value) {
        int size = ProtoWriter.int32Size(1, key.protobufIndex) + 0;
        return size + ProtoWriter.bytesSize(2, ByteString.fromString(value));
    }

    /**
     * Frame message size. The boolean only picks the small constant in field 5, and both constants
     * used by writeFrame fit in one varint byte, so the count matches either way.
     */
    private int frameSize(StackTraceElement frame, boolean important) {
        int importanceMarker = 0;
        // Field 1 holds the line number, floored at 0, only for native frames and 0 otherwise;
        // field 2 joins class and method name with a dot.
        int size = ProtoWriter.int64Size(1, frame.isNativeMethod() ? (long) Math.max(frame.getLineNumber(), 0) : 0) + 0 + ProtoWriter.bytesSize(2, ByteString.fromString(frame.getClassName() + "." + frame.getMethodName()));
        if (frame.getFileName() != null) {
            size += ProtoWriter.bytesSize(3, ByteString.fromString(frame.getFileName()));
        }
        // A positive line number goes to field 4 only for non-native frames, so a frame never
        // carries the line in both fields 1 and 4.
        if (!frame.isNativeMethod() && frame.getLineNumber() > 0) {
            size += ProtoWriter.int64Size(4, (long) frame.getLineNumber());
        }
        if (important) {
            importanceMarker = 2;
        }
        return size + ProtoWriter.uint32Size(5, importanceMarker);
    }

    /**
     * A null value is counted as an empty string, matching what writeCustomAttributes writes.
     */
    private int keyValueSize(String key, String value) {
        return (ProtoWriter.bytesSize(1, ByteString.fromString(key)) + 0) + ProtoWriter.bytesSize(2, ByteString.fromString(value == null ? "" : value));
    }

    /**
     * Sums the event body: the crashing thread, every other thread with its stored trace, the
     * exception chain, the metadata block and the session-info block, each as a length-prefixed
     * nested message.
     */
    private int eventBodySize(Thread thread, Throwable exception) {
        int threadSize = threadSize(thread, this.mainStackTrace, 4, true);
        int size = (ProtoWriter.tagSize(1) + ProtoWriter.varint32Size(threadSize)) + threadSize + 0;
        // Relies on stackTraces having at least as many entries as threads, since it is indexed by
        // the same i.
        int length = this.threads.length;
        for (int i = 0; i < length; i++) {
            int otherThreadSize = threadSize(this.threads[i], this.stackTraces.get(i), 0, false);
            size += ProtoWriter.tagSize(1) + ProtoWriter.varint32Size(otherThreadSize) + otherThreadSize;
        }
        int exceptionSize = exceptionSize(exception, 1);
        size += (ProtoWriter.tagSize(2) + ProtoWriter.varint32Size(exceptionSize)) + exceptionSize;
        int metadataSize = metadataSize();
        size += (ProtoWriter.tagSize(3) + ProtoWriter.varint32Size(metadataSize)) + metadataSize;
        int sessionInfoSize = sessionInfoSize();
        return size + ((ProtoWriter.tagSize(3) + ProtoWriter.varint32Size(sessionInfoSize)) + sessionInfoSize);
    }

    /**
     * Starts from the body size plus the body's own tag-and-length prefix, so the result covers
     * everything writeEventDetails writes after its own length.
     */
    private int eventDetailsSize(Thread thread, Throwable exception, int importance, Map<String, String> attributes) {
        int eventBodySize = eventBodySize(thread, exception);
        eventBodySize += ProtoWriter.tagSize(1) + ProtoWriter.varint32Size(eventBodySize);
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                int attributeSize = keyValueSize(entry.getKey(), entry.getValue());
                eventBodySize += (ProtoWriter.tagSize(2) + ProtoWriter.varint32Size(attributeSize)) + attributeSize;
            }
        }
        // The flag is true when the process importance differs from 100, the platform's foreground
        // importance value.
        if (this.processInfo != null) {
            eventBodySize += ProtoWriter.boolSize(3, this.processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        }
        return eventBodySize + ProtoWriter.uint32Size(4, importance);
    }

    /**
     * Counts the outer field-10 session event: timestamp, session id, the event-details message,
     * the device-state message and, when log bytes exist, the log message under field 6.
     */
    private int sessionEventSize(Thread thread, Throwable exception, String sessionId, long timestamp, Map<String, String> attributes, float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRamBytes, long diskUsedBytes, ByteString log) {
        int size = ProtoWriter.int64Size(1, timestamp) + 0;
        size += ProtoWriter.bytesSize(2, ByteString.fromString(sessionId));
        // The orientation value is passed on as the importance argument; writeEvent passes the
        // same value to writeEventDetails, so the size and the written field agree.
        int eventDetailsSize = eventDetailsSize(thread, exception, orientation, attributes);
        size += (ProtoWriter.tagSize(3) + ProtoWriter.varint32Size(eventDetailsSize)) + eventDetailsSize;
        eventDetailsSize = deviceStateSize(batteryLevel, batteryVelocity, proximityOn, orientation, usedRamBytes, diskUsedBytes);
        size += (ProtoWriter.tagSize(5) + ProtoWriter.varint32Size(eventDetailsSize)) + eventDetailsSize;
        if (log != null) {
            eventDetailsSize = stringFieldSize(log);
            size += (ProtoWriter.tagSize(6) + ProtoWriter.varint32Size(eventDetailsSize)) + eventDetailsSize;
        }
        return size;
    }

    /**
     * Thread message: name, importance, then one nested frame message per stack element, all sized
     * with the same boolean the writer uses.
     */
    private int threadSize(Thread thread, StackTraceElement[] stackTraceElements, int importance, boolean isCurrentThread) {
        int size = ProtoWriter.bytesSize(1, ByteString.fromString(thread.getName())) + 0;
        size += ProtoWriter.uint32Size(2, importance);
        for (StackTraceElement frame : stackTraceElements) {
            int frameSize = frameSize(frame, isCurrentThread);
            size += ProtoWriter.tagSize(3) + ProtoWriter.varint32Size(frameSize) + frameSize;
        }
        return size;
    }

    /**
     * Recursive mirror of writeException; currentDepth must start at the same value the writer
     * uses (1) so both stop nesting at the same cause.
     */
    private int exceptionSize(Throwable exception, int currentDepth) {
        int size = ProtoWriter.bytesSize(1, ByteString.fromString(exception.getClass().getName())) + 0;
        String localizedMessage = exception.getLocalizedMessage();
        if (localizedMessage != null) {
            size += ProtoWriter.bytesSize(3, ByteString.fromString(localizedMessage));
        }
        for (StackTraceElement frame : exception.getStackTrace()) {
            int frameSize = frameSize(frame, true);
            size += (ProtoWriter.tagSize(4) + ProtoWriter.varint32Size(frameSize)) + frameSize;
        }
        Throwable cause = exception.getCause();
        if (cause != null) {
            // With maxCauseDepth 8 and a chain of ten throwables, depths 1 to 8 are nested; at
            // depth 8 the remaining two causes are only counted, giving field 7 = 2.
            if (currentDepth < this.maxCauseDepth) {
                int causeSize = exceptionSize(cause, currentDepth + 1);
                size += (ProtoWriter.tagSize(6) + ProtoWriter.varint32Size(causeSize)) + causeSize;
            } else {
                // too deep to nest further: only record how many causes were left out
                int causeCount = 0;
                while (cause != null) {
                    cause = cause.getCause();
                    causeCount++;
                }
                size += ProtoWriter.uint32Size(7, causeCount);
            }
        }
        return size;
    }

    /**
     * Keeps null as null so callers can skip optional fields instead of writing empty strings.
     */
    private ByteString toNullableByteString(String value) {
        return value == null ? null : ByteString.fromString(value);
    }

    /**
     * Writes the device-state message under field 5, prefixed with the length from
     * deviceStateSize.
     */
    private void writeDeviceState(ProtoWriter out, float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRamBytes, long diskUsedBytes) throws Exception {
        out.writeTag(5, 2);
        out.writeLength(deviceStateSize(batteryLevel, batteryVelocity, proximityOn, orientation, usedRamBytes, diskUsedBytes));
        out.writeFloat(1, batteryLevel);
        out.writeEnum(2, batteryVelocity);
        out.writeBool(3, proximityOn);
        out.writeUInt32(4, orientation);
        out.writeInt64(5, usedRamBytes);
        out.writeInt64(6, diskUsedBytes);
    }

    /**
     * The field number is supplied by the caller: 3 inside a thread, 4 inside an exception.
     */
    private void writeFrame(ProtoWriter out, int fieldNumber, StackTraceElement frame, boolean important) throws Exception {
        out.writeTag(fieldNumber, 2);
        out.writeLength(frameSize(frame, important));
        out.writeInt64(1, frame.isNativeMethod() ? (long) Math.max(frame.getLineNumber(), 0) : 0);
        out.writeBytes(2, ByteString.fromString(frame.getClassName() + "." + frame.getMethodName()));
        if (frame.getFileName() != null) {
            out.writeBytes(3, ByteString.fromString(frame.getFileName()));
        }
        if (!frame.isNativeMethod() && frame.getLineNumber() > 0) {
            out.writeInt64(4, (long) frame.getLineNumber());
        }
        // Important frames are marked 4 and others 0.
        out.writeUInt32(5, important ? 4 : 0);
    }

    /**
     * Nothing at all is written when there are no log bytes, matching sessionEventSize which adds
     * nothing in that case.
     */
    private void writeNullableBytes(ProtoWriter out, ByteString value) throws Exception {
        if (value != null) {
            out.writeTag(6, 2);
            out.writeLength(stringFieldSize(value));
            out.writeBytes(1, value);
        }
    }

    /**
     * The crashing thread must come first, then the other threads, then the exception, metadata
     * and session info, in the order eventBodySize counts them.
     */
    private void writeEventBody(ProtoWriter out, Thread thread, Throwable exception) throws Exception {
        out.writeTag(1, 2);
        out.writeLength(eventBodySize(thread, exception));
        writeThread(out, thread, this.mainStackTrace, 4, true);
        int length = this.threads.length;
        for (int i = 0; i < length; i++) {
            Thread otherThread = this.threads[i];
            writeThread(out, otherThread, this.stackTraces.get(i), 0, false);
        }
        // The top exception starts at nesting 1 under field 2; its causes go under field 6.
        writeException(out, exception, 1, 2);
        // The metadata and session-info blocks are written inline here rather than through
        // helpers; their contents must stay in step with metadataSize and sessionInfoSize.
        out.writeTag(3, 2);
        out.writeLength(metadataSize());
        out.writeBytes(1, zeroId);
        out.writeBytes(2, zeroId);
        out.writeInt64(3, 0L);
        out.writeTag(4, 2);
        out.writeLength(sessionInfoSize());
        out.writeInt64(1, 0L);
        out.writeInt64(2, 0L);
        out.writeBytes(3, this.reportIdBytes);
        if (this.buildIdBytes != null) {
            out.writeBytes(4, this.buildIdBytes);
        }
    }

    /**
     * Wraps the event body, the custom attributes, the foreground flag and the importance value in
     * a field-3 message whose length comes from eventDetailsSize.
     */
    private void writeEventDetails(ProtoWriter out, Thread thread, Throwable exception, int importance, Map<String, String> attributes) throws Exception {
        boolean notForeground = true;
        out.writeTag(3, 2);
        out.writeLength(eventDetailsSize(thread, exception, importance, attributes));
        writeEventBody(out, thread, exception);
        // An empty map writes nothing, which agrees with the size loop adding nothing for it.
        if (!(attributes == null || attributes.isEmpty())) {
            writeCustomAttributes(out, attributes);
        }
        if (this.processInfo != null) {
            if (this.processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                notForeground = false;
            }
            out.writeBool(3, notForeground);
        }
        out.writeUInt32(4, importance);
    }

    /**
     * The boolean passed here decides each frame's field-5 marker, and the same value goes to
     * threadSize so the length stays consistent.
     */
    private void writeThread(ProtoWriter out, Thread thread, StackTraceElement[] trace, int importance, boolean isCurrentThread) throws Exception {
        out.writeTag(1, 2);
        out.writeLength(threadSize(thread, trace, importance, isCurrentThread));
        out.writeBytes(1, ByteString.fromString(thread.getName()));
        out.writeUInt32(2, importance);
        for (StackTraceElement frame : trace) {
            writeFrame(out, 3, frame, isCurrentThread);
        }
    }

    /**
     * Writes one exception and recurses into its cause. Once nesting reaches maxCauseDepth it
     * writes only the count of the remaining causes in field 7.
     */
    private void writeException(ProtoWriter out, Throwable exception, int nesting, int fieldNumber) throws Exception {
        out.writeTag(fieldNumber, 2);
        out.writeLength(exceptionSize(exception, nesting));
        out.writeBytes(1, ByteString.fromString(exception.getClass().getName()));
        String localizedMessage = exception.getLocalizedMessage();
        if (localizedMessage != null) {
            out.writeBytes(3, ByteString.fromString(localizedMessage));
        }
        for (StackTraceElement frame : exception.getStackTrace()) {
            writeFrame(out, 4, frame, true);
        }
        Throwable cause = exception.getCause();
        if (cause != null) {
            if (nesting < this.maxCauseDepth) {
                // Returning here keeps the nested cause from also being counted into field 7.
                writeException(out, cause, nesting + 1, 6);
                return;
            }
            int causeCount = 0;
            while (cause != null) {
                cause = cause.getCause();
                causeCount++;
            }
            out.writeUInt32(7, causeCount);
        }
    }

    /**
     * Each entry becomes its own field-2 key/value message; a null value is written as an empty
     * string.
     */
    private void writeCustomAttributes(ProtoWriter out, Map<String, String> customAttributes) throws Exception {
        for (Map.Entry<String, String> entry : customAttributes.entrySet()) {
            String value;
            out.writeTag(2, 2);
            out.writeLength(keyValueSize(entry.getKey(), entry.getValue()));
            out.writeBytes(1, ByteString.fromString(entry.getKey()));
            String rawValue = entry.getValue();
            if (rawValue == null) {
                value = "";
            } else {
                value = rawValue;
            }
            out.writeBytes(2, ByteString.fromString(value));
        }
    }

    /**
     * Two copies of zeroId plus a zero int64, matching the inline metadata written in
     * writeEventBody.
     */
    private int metadataSize() {
        int size = 0;
        size += ProtoWriter.bytesSize(1, zeroId);
        size += ProtoWriter.bytesSize(2, zeroId);
        return size + ProtoWriter.int64Size(3, 0L);
    }

    /**
     * Device-info message holding only the string returned by InstallerPackageNameProvider.getInstallerPackageName(context); writeAppSession
     * writes the same call's result, so the two must give the same text.
     */
    private int deviceInfoSize() {
        int size = 0;
        return size + ProtoWriter.bytesSize(1, ByteString.fromString(new InstallerPackageNameProvider().getInstallerPackageName(this.context)));
    }

    // event detail
    public void writeEvent(ProtoWriter out, long timestamp, Thread currentThread, Throwable exception, String sessionId, Thread[] allThreads, float batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long usedRamBytes, long diskUsedBytes, ActivityManager.RunningAppProcessInfo appProcessInfo, List<StackTraceElement[]> stacks, StackTraceElement[] exceptionStack, LogDataSource logDataSource, Map<String, String> attributes) throws Exception {
        // These fields must be set before sessionEventSize runs, because the size and write
        // helpers below read them instead of taking parameters.
        this.processInfo = appProcessInfo;
        this.stackTraces = stacks;
        this.mainStackTrace = exceptionStack;
        this.threads = allThreads;
        // A null result is logged and then skipped: the log block is omitted from both the size
        // and the output.
        ByteString logBytes = logDataSource.getLogData();
        if (logBytes == null) {
            Fabric.getLogger().e("CrashlyticsCore", "No log data to include with this event.");
        }
        // The log source is closed once its bytes are read, before any output is written.
        logDataSource.closeLog();
        // Everything that follows is nested in one field-10 message whose length is computed in
        // full up front.
        out.writeTag(10, 2);
        out.writeLength(sessionEventSize(currentThread, exception, sessionId, timestamp, attributes, batteryLevel, batteryVelocity, proximityOn, orientation, usedRamBytes, diskUsedBytes, logBytes));
        out.writeInt64(1, timestamp);
        out.writeBytes(2, ByteString.fromString(sessionId));
        writeEventDetails(out, currentThread, exception, orientation, attributes);
        writeDeviceState(out, batteryLevel, batteryVelocity, proximityOn, orientation, usedRamBytes, diskUsedBytes);
        writeNullableBytes(out, logBytes);
    }

    /**
     * Writes the process message under field 9. The length comes from eventSize computed over the
     * same converted values, so the optional fields are sized and written from one set of
     * ByteStrings.
     */
    public void writeProcessInfo(ProtoWriter proto, String processName, int pid, String reasonName, int importance, long pss, long vss, boolean isDefaultProcess, Map<IdManager.DeviceIdentifierType, String> customAttributes, int frameCount, String buildId, String buildVersion) throws Exception {
        ByteString byteProcessName = ByteString.fromString(processName);
        ByteString asciiReasonName = toNullableByteString(reasonName);
        ByteString buildVersionByteString = toNullableByteString(buildVersion);
        ByteString buildIdByteString = toNullableByteString(buildId);
        int eventSize = eventSize(pid, byteProcessName, asciiReasonName, importance, pss, vss, isDefaultProcess, customAttributes, frameCount, buildIdByteString, buildVersionByteString);
        proto.writeTag(9, 2);
        proto.writeLength(eventSize);
        proto.writeBytes(1, byteProcessName);
        proto.writeInt32(3, pid);
        if (asciiReasonName != null) {
            proto.writeBytes(4, asciiReasonName);
        }
        proto.writeUInt32(5, importance);
        proto.writeInt64(6, pss);
        proto.writeInt64(7, vss);
        proto.writeBool(10, isDefaultProcess);
        // Each attribute is its own field-11 message of key code and value, sized with
        // customAttributeSize just before writing.
        for (Map.Entry<IdManager.DeviceIdentifierType, String> entry : customAttributes.entrySet()) {
            IdManager.DeviceIdentifierType customAttributeKey = entry.getKey();
            String str = entry.getValue();
            int customAttributeSize = customAttributeSize(customAttributeKey, str);
            proto.writeTag(11, 2);
            proto.writeLength(customAttributeSize);
            proto.writeInt32(1, customAttributeKey.protobufIndex);
            proto.writeBytes(2, ByteString.fromString(str));
        }
        proto.writeUInt32(12, frameCount);
        if (buildIdByteString != null) {
            proto.writeBytes(13, buildIdByteString);
        }
        if (buildVersionByteString != null) {
            proto.writeBytes(14, buildVersionByteString);
        }
    }

    /**
     * Writes three bare fields with no tag or length of its own, so the caller must supply any
     * enclosing message framing.
     */
    public void writeSessionIdentity(ProtoWriter out, String sessionId, String buildId, long crashlyticsTime) throws Exception {
        out.writeBytes(1, ByteString.fromString(buildId));
        out.writeBytes(2, ByteString.fromString(sessionId));
        out.writeInt64(3, crashlyticsTime);
    }

    /**
     * A null user id becomes an empty string and is always written; name and email are written and
     * counted only when non-null.
     */
    public void writeUserIdentity(ProtoWriter out, String userId, String userName, String userEmail) throws Exception {
        ByteString userIdBytes = ByteString.fromString(userId == null ? "" : userId);
        ByteString userNameBytes = toNullableByteString(userName);
        ByteString userEmailBytes = toNullableByteString(userEmail);
        int size = ProtoWriter.bytesSize(1, userIdBytes) + 0;
        if (userName != null) {
            size += ProtoWriter.bytesSize(2, userNameBytes);
        }
        if (userEmail != null) {
            size += ProtoWriter.bytesSize(3, userEmailBytes);
        }
        out.writeTag(6, 2);
        out.writeLength(size);
        out.writeBytes(1, userIdBytes);
        if (userName != null) {
            out.writeBytes(2, userNameBytes);
        }
        if (userEmail != null) {
            out.writeBytes(3, userEmailBytes);
        }
    }

    /**
     * Field 5 is the nested device-info message, written between fields 3 and 6 in the order
     * appSize counts them.
     */
    public void writeAppSession(ProtoWriter out, String buildId, String packageName, String dateTime, String buildUuid, int deliveryMechanism) throws Exception {
        ByteString buildIdValueBytes = ByteString.fromString(buildId);
        ByteString packageNameBytes = ByteString.fromString(packageName);
        ByteString dateTimeBytes = ByteString.fromString(dateTime);
        ByteString buildUuidBytes = ByteString.fromString(buildUuid);
        int appSize = appSize(buildIdValueBytes, packageNameBytes, dateTimeBytes, buildUuidBytes, deliveryMechanism);
        out.writeTag(7, 2);
        out.writeLength(appSize);
        out.writeBytes(1, buildIdValueBytes);
        out.writeBytes(2, packageNameBytes);
        out.writeBytes(3, dateTimeBytes);
        int deviceInfoSize = deviceInfoSize();
        out.writeTag(5, 2);
        out.writeLength(deviceInfoSize);
        out.writeString(1, new InstallerPackageNameProvider().getInstallerPackageName(this.context));
        out.writeBytes(6, buildUuidBytes);
        out.writeInt32(10, deliveryMechanism);
    }

    /**
     * Takes release and codename from the platform's Build.VERSION and writes them under field 8
     * with the rooted flag.
     */
    public void writeOsInfo(ProtoWriter out, boolean isRooted) throws Exception {
        ByteString releaseBytes = ByteString.fromString(Build.VERSION.RELEASE);
        ByteString codenameBytes = ByteString.fromString(Build.VERSION.CODENAME);
        int osInfoSize = osInfoSize(releaseBytes, codenameBytes, isRooted);
        out.writeTag(8, 2);
        out.writeLength(osInfoSize);
        out.writeInt32(1, 3);
        out.writeBytes(2, releaseBytes);
        out.writeBytes(3, codenameBytes);
        out.writeBool(4, isRooted);
    }
}
