package app.model2;

/**
 * Title, subtitle and description text; Post sections are lists of these.
 */
public interface Titled {
    String getSubtitle();

    String getDescription();

    String getTitle();

}
