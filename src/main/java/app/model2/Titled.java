package app.model2;

/**
 * Title, subtitle and description text; Post sections are lists of these.
 */
public interface Titled {
    String getSubtitle();

    String getDescription();

    String getTitle();

    /** The page URL, which the subtitle holds. */
    default String getURLString() {
        return getSubtitle();
    }

    default String getUrl() {
        return getURLString();
    }

    /** The thumbnail URL, which the description holds. */
    default String getThumbnailURLString() {
        return getDescription();
    }

    default String getThumbnailUrl() {
        return getThumbnailURLString();
    }

}
