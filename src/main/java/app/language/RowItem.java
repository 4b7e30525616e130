/*
 * Holds one list row, with type recording which constructor built it and so which fields are set:
 * 0 none, 1 title, 4 count, 6 checked, and 7 subtitle plus checked. The three-argument form stores
 * whatever type it is given. enabled starts true.
 */
package app.language;

public class RowItem {
    public boolean selected;
    public boolean enabled = true;
    public int type;
    public String title;
    public int count;
    public String subtitle;
    public String value;
    public String detail;
    public boolean checked;

    public RowItem() {
        type = 0;
    }

    public RowItem(String title) {
        this.title = title;
        type = 1;
    }

    // The type decides which text field receives the given text
    public RowItem(String title, String text, int type) {
        this.title = title;
        if (type == 2) {
            subtitle = text;
        } else if (type == 3) {
            value = text;
        } else {
            // Every type other than 2 or 3, e.g. 5, sends the text to detail, while type keeps the
            // given number.
            detail = text;
        }
        this.type = type;
    }

    public RowItem(String title, int count) {
        this.title = title;
        this.count = count;
        type = 4;
    }

    public RowItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
        type = 6;
    }

    public RowItem(String title, String text, boolean checked) {
        this.title = title;
        subtitle = text;
        this.checked = checked;
        type = 7;
    }
}
