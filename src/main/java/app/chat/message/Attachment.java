/*
 * Contract for chat attachments: markup round trip, emptiness, support flag and layout heights.
 */
package app.chat.message;

public interface Attachment {
    Attachment fromMarkup(String str, String str2);

    String toMarkup();

    float getMinHeight();

    boolean isEmpty();

    float getHeight();

    boolean isSupported();
}
