/*
 * Value object for one row of a region list: a name, a dialing code, a display label and a mutable
 * selection flag. Two display names get "中国" prefixed; for example, "香港" becomes "中国香港".
 */
package ui.regions;

import app.outline.ToStringHelper;

public class Region {
    public String name;
    public final int phoneCode;
    public final String displayName;
    public boolean selected;

    public Region(String name, int phoneCode, String displayName, boolean selected) {
        this.name = name;
        this.phoneCode = phoneCode;

        // displayName must be non-null, since equals is called on it.
        if (displayName.equals("台湾") || displayName.equals("香港")) {
            displayName = ToStringHelper.concat("中国", displayName);
        }

        this.displayName = displayName;
        this.selected = selected;
    }

    public int getPhoneCode() {
        return phoneCode;
    }
    public boolean isSelected() { return selected; }
}
