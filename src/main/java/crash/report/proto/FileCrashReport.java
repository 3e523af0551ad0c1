/*
 * Treats a single file on disk as a crash report, exposing the file, its name, an identifier taken
 * from the name, and a read-only metadata map. When the file is empty at construction,
 * ReportDefaults.DEFAULT_METADATA is merged into the metadata. Removing the report deletes the
 * file and logs its path.
 */
package crash.report.proto;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class FileCrashReport implements CrashReport {
    private final File file;
    private final Map<String, String> metadata;

    public FileCrashReport(File file) {
        this(file, Collections.<String, String>emptyMap());
    }

    /**
     * The given map is copied, so later changes to it do not affect the report.
     */
    public FileCrashReport(File file, Map<String, String> metadata) {
        this.file = file;
        this.metadata = new HashMap<>(metadata);
        // The length is checked once here; a file that grows later keeps the defaults, and
        // defaults overwrite any supplied keys with the same name.
        if (this.file.length() == 0) {
            this.metadata.putAll(ReportDefaults.DEFAULT_METADATA);
        }
    }

    @Override
    public Map<String, String> getMetadata() {
        // Callers get a read-only view; changes go only through the constructor.
        return Collections.unmodifiableMap(this.metadata);
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public String getIdentifier() {
        String fileName = getFileName();
        // The identifier is the file name up to its last character with code 46; if that character
        // is missing, lastIndexOf returns -1 and substring throws.
        return fileName.substring(0, fileName.lastIndexOf(46));
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public boolean remove() {
        // Returns whatever File.delete reports, so a failed deletion shows up as false after the
        // log line.
        Fabric.getLogger().e("CrashlyticsCore", "Removing report at " + this.file.getPath());
        return this.file.delete();
    }
}
