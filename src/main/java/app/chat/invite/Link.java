/*
 * Parse object holding a link's title, URL and thumbnail URL, which are read back through the
 * Titled getters.
 */
package app.chat.invite;

import android.text.TextUtils;

import app.model2.Titled;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("KCLink")
public class Link extends ParseObject implements Titled {

    public Link() {
        super("_Automatic");
    }

    /**
     * Title and thumbnail are stored only when non-empty, so createLink("", "u", null) saves just
     * URLString, and getTitle then returns null. The URL is put as given.
     */
    public static Link createLink(String title, String urlString, String thumbnailURLString) {
        Link link = ParseObject.create(Link.class);
        if (!TextUtils.isEmpty(title)) {
            link.put("title", title);
        }
        link.put("URLString", urlString);
        if (!TextUtils.isEmpty(thumbnailURLString)) {
            link.put("thumbnailURLString", thumbnailURLString);
        }
        return link;
    }

    @Override
    public String getSubtitle() {
        return getString("URLString");
    }

    @Override
    public String getDescription() {
        return getString("thumbnailURLString");
    }

    @Override
    public String getTitle() {
        return getString("title");
    }
}
