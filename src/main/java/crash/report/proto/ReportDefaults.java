package crash.report.proto;

import java.util.Collections;
import java.util.Map;

/**
 * Metadata given to a report whose file is empty, which marks its session as invalid.
 */
final class ReportDefaults {
    static final Map<String, String> DEFAULT_METADATA = Collections.singletonMap("X-CRASHLYTICS-INVALID-SESSION", "1");

    private ReportDefaults() {
    }
}
