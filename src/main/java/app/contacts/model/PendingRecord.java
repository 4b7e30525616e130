/*
 * Pairs a User with an integer status and keeps five static maps of such records, keyed by string,
 * for incoming, blocked, outgoing, pending and archived lists. Each getter creates its map on the
 * first call and returns that same instance afterward; the public fields read null until then.
 * removeByObjectId edits one of those lists in place.
 */
package app.contacts.model;

import app.model2.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PendingRecord {

    public final User parseObject;

    public final int status;

    public String objectId;

    public PendingRecord(User parseObject, int status) {
        this.parseObject = parseObject;
        this.status = status;
    }

    public static Map<String, List<PendingRecord>> getIncomingCache() {
        if (incomingCache == null) {
            incomingCache = new HashMap<>();
        }
        return incomingCache;
    }

    public static Map<String, List<PendingRecord>> getBlockedCache() {
        if (blockedCache == null) {
            blockedCache = new HashMap<>();
        }
        return blockedCache;
    }

    public static Map<String, List<PendingRecord>> getOutgoingCache() {
        if (outgoingCache == null) {
            outgoingCache = new HashMap<>();
        }
        return outgoingCache;
    }

    public static Map<String, List<PendingRecord>> incomingCache;

    public static Map<String, List<PendingRecord>> blockedCache;

    public static Map<String, List<PendingRecord>> outgoingCache;

    public static Map<String, List<PendingRecord>> getPendingCache() {
        if (pendingCache == null) {
            pendingCache = new HashMap<>();
        }
        return pendingCache;
    }

    public static Map<String, List<PendingRecord>> getArchivedCache() {
        if (archivedCache == null) {
            archivedCache = new HashMap<>();
        }
        return archivedCache;
    }

    public static Map<String, List<PendingRecord>> pendingCache;

    public static Map<String, List<PendingRecord>> archivedCache;

    /**
     * Iterates a copy so that removing from listPointer does not disturb the loop. Only the first
     * record whose User object id equals objectId is removed, and each record checked needs a
     * non-null parseObject with a non-null id. Example: ids [a, b, b] with objectId b leaves [a,
     * b].
     */
    public static void removeByObjectId(String objectId, List<PendingRecord> listPointer) {
        final List<PendingRecord> records = new ArrayList<>(listPointer);
        for (final PendingRecord r : records) {
            if (r.parseObject.getObjectId().equals(objectId)) {
                listPointer.remove(r);
                break;
            }
        }
    }
}
