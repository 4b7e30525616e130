package app.parse.cache;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import app.data.realm.Chat;
import app.data.realm.CircleMember;
import me.velvilio.velvilio.VelvilioApp;

/**
 * Ids of stored posts that other local rows still link to: the post of each chat record and of
 * each footprint. Post clean-ups keep these rows, so those links stay valid.
 */
public class ExtraPostIds {

    public static List<String> getIds() {
        List<String> ids = new ArrayList<>();
        Realm realm = VelvilioApp.instance.getRealm();
        for (Chat chat : realm.where(Chat.class).isNotNull("post").findAll()) {
            if (!ids.contains(chat.content.getObjectId())) {
                ids.add(chat.content.getObjectId());
            }
        }
        for (CircleMember footprint : realm.where(CircleMember.class).isNotNull("post").findAll()) {
            if (!ids.contains(footprint.chat.getObjectId())) {
                ids.add(footprint.chat.getObjectId());
            }
        }
        return ids;
    }
}
