package crash.report.proto;

import java.io.File;
import java.util.Map;

/**
 * A crash report kept on disk until it is sent.
 */
interface CrashReport {
    File getFile();

    String getFileName();

    String getIdentifier();

    Map<String, String> getMetadata();

    boolean remove();
}
