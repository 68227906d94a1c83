package dk.meltatec.rating.dialog;

/**
 * The rate dialog's title, in two parts.
 */
public class RateDialogCustomization {
    private final String titleStart;
    private final String titleEnd;

    public RateDialogCustomization(String titleStart, String titleEnd) {
        this.titleStart = titleStart;
        this.titleEnd = titleEnd;
    }

    public String getTitle() {
        return titleStart + " " + titleEnd;
    }
}
