/*
 * Placeholder attachment: fromMarkup ignores its arguments, toMarkup returns null, both heights
 * are zero, and it reports itself as neither empty nor supported.
 */
package app.chat.message;

public class EmptyAttachment implements Attachment {

    @Override
    public Attachment fromMarkup(String str, String str2) {
        return new EmptyAttachment();
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public String toMarkup() {
        return null;
    }

    @Override
    public float getHeight() {
        return 0;
    }

    @Override
    public float getMinHeight() {
        return 0;
    }
}
