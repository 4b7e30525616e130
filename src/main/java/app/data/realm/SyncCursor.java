package app.data.realm;

import app.model.h1;
import io.realm.RealmObject;

import java.util.Date;

/**
 * Stored sync position identified by cursorId. L0() returns cursorVersion, and lastSyncedAt and
 * lastFetchedAt are set independently.
 */
public class SyncCursor extends RealmObject implements h1 {

    public String cursorId;
    public int cursorVersion;
    public Date lastSyncedAt;
    public Date lastFetchedAt;

    public SyncCursor() {
    }

    public void setCursorVersion(int cursorVersion) {
        this.cursorVersion = cursorVersion;
    }

    public void setLastSyncedAt(Date lastSyncedAt) {
        this.lastSyncedAt = lastSyncedAt;
    }

    @Override
    public int L0() {
        return cursorVersion;
    }

    @Override
    public String l3() {
        return cursorId;
    }

    @Override
    public Date E2() {
        return lastSyncedAt;
    }

    public void setLastFetchedAt(Date lastFetchedAt) {
        this.lastFetchedAt = lastFetchedAt;
    }

    @Override
    public Date u1() {
        return lastFetchedAt;
    }
}
