package util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the voice recordings of the recordings folder and nothing else.
 */
public class RecordFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(AppConstants.RECORD_EXTENSION);
    }
}
