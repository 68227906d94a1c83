package dk.pellatix.apps.WallpaperSaverFree.exception;

/**
 * Thrown when a filename is not encoded.
 */
public class FileNameNotEncodedException extends Exception {
    /**
     * The message carries the full path exactly as given.
     */
    public FileNameNotEncodedException(String filePath) {
        super("Filename is not encoded: " + filePath);
    }
}
