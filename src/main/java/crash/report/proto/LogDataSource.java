package crash.report.proto;

/**
 * The log lines written with a crash event.
 */
interface LogDataSource {
    ByteString getLogData();

    void closeLog();
}
