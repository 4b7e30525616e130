/*
 * Holds one owner member's user list and its paging state, all in public fields that callers
 * update directly. Nothing here changes the counts or flags except setLoading.
 */
package app.chat.message;

import app.model2.Member;
import app.model2.User;

import java.util.ArrayList;
import java.util.List;

public class ComposerState {

    public final Member owner;
    /**
     * Final and created once, so callers fill and clear this list in place.
     */
    public final List<User> items = new ArrayList<>();
    public final ArrayList<String> pendingIds = new ArrayList<>();
    public int totalCount = 0;
    public int loadedCount = 0;

    public boolean loading = false;
    public boolean finished = false;

    public ComposerState(Member owner) {
        this.owner = owner;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setLoading(boolean newState) {
        loading = newState;
    }
}
