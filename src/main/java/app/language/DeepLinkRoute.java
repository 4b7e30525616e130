package app.language;

/**
 * A row of a settings or menu list. Its kind records which constructor built it and picks the row
 * layout: 0 for none, 1 for title only, 4 for number, 6 for flagged, 7 for text with flagged,
 * otherwise the given kind (2 puts the text under the title, 3 shows it as the disclosure label,
 * others keep it as the extra, e.g. an image URL).
 */
public class DeepLinkRoute {
    public boolean selected;
    /**
     * Rows start enabled, unselected and unflagged.
     */
    public boolean enabled = true;
    public int kind;
    /** The title of the row. */
    public String value;
    public int number;
    /** The text under the title. */
    public String text;
    /** The disclosure text at the end of the row. */
    public String label;
    public String extra;
    public boolean flagged;
    /** An image row (kind 5) shows its extra as an image. */
    public boolean showImage;

    public DeepLinkRoute() {
        kind = 0;
    }

    public DeepLinkRoute(String value) {
        this.value = value;
        kind = 1;
    }

    // The kind decides which text field receives the given text
    public DeepLinkRoute(String value, String text, int kind) {
        this.value = value;
        if (kind == 2) {
            this.text = text;
        } else if (kind == 3) {
            label = text;
        } else {
            extra = text;
        }
        this.kind = kind;
    }

    public DeepLinkRoute(String value, int number) {
        this.value = value;
        this.number = number;
        kind = 4;
    }

    public DeepLinkRoute(String value, boolean flagged) {
        this.value = value;
        this.flagged = flagged;
        kind = 6;
    }

    public DeepLinkRoute(String value, String text, boolean flagged) {
        this.value = value;
        this.text = text;
        this.flagged = flagged;
        kind = 7;
    }
}
