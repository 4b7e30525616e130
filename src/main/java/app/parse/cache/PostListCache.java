/*
 * Holds one shared list of KCSignUpInvite entries, created empty by getInstance the first time it
 * is asked.
 */
package app.parse.cache;

import app.chat.invite.KCSignUpInvite;

import java.util.ArrayList;

public class PostListCache extends ArrayList<KCSignUpInvite> {
    public static PostListCache instance;

    public static PostListCache getInstance() {
        if (instance == null) {
            instance = new PostListCache();
        }
        return instance;
    }
}
