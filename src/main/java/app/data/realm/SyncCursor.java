/*
 * Local Realm record of one chat-message fetch task, stored as LocalChatMessagesFetchTask and
 * keyed by taskId, holding the chat type and the date range to fetch. The field names differ from
 * their columns: cursorVersion is chatType, lastSyncedAt is fetchFromDate, and lastFetchedAt is
 * fetchToDate.
 */
package app.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.RealmField;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

@RealmClass(name = "LocalChatMessagesFetchTask")
public class SyncCursor extends RealmObject {

    @PrimaryKey
    @RealmField(name = "taskId")
    public String cursorId;
    @RealmField(name = "chatType")
    public int cursorVersion;
    @RealmField(name = "fetchFromDate")
    public Date lastSyncedAt;
    @RealmField(name = "fetchToDate")
    public Date lastFetchedAt;

    public SyncCursor() {
    }

    public void setCursorVersion(int cursorVersion) {
        this.cursorVersion = cursorVersion;
    }

    public void setLastSyncedAt(Date lastSyncedAt) {
        this.lastSyncedAt = lastSyncedAt;
    }

    /**
     * L0, l3, E2 and u1 return the chat type, task id, from date and to date; getTaskId,
     * getFromDate and getToDate return the same fields.
     */
    public int L0() {
        return cursorVersion;
    }

    public String l3() {
        return cursorId;
    }

    public Date E2() {
        return lastSyncedAt;
    }

    public void setLastFetchedAt(Date lastFetchedAt) {
        this.lastFetchedAt = lastFetchedAt;
    }

    public Date u1() {
        return lastFetchedAt;
    }

    // The fetch task's accessors: taskId, chatType and the fetched date range.

    public String getTaskId() {
        return cursorId;
    }

    /**
     * setChatType, setFromDate and setToDate delegate to the field setters, so both names write
     * the same column.
     */
    public void setChatType(int chatType) {
        setCursorVersion(chatType);
    }

    public Date getFromDate() {
        return lastSyncedAt;
    }

    public void setFromDate(Date fromDate) {
        setLastSyncedAt(fromDate);
    }

    public Date getToDate() {
        return lastFetchedAt;
    }

    public void setToDate(Date toDate) {
        setLastFetchedAt(toDate);
    }
}
