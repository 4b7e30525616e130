package app.data.realm;

import app.model.y;

public final class RealmCloseOnError implements y.b_2.a_2 {

    private final y realm;

    @Override
    public final void a(Throwable error) {
        // Only closes the held realm; the Throwable is not read or rethrown.
        realm.close();
    }

    public RealmCloseOnError(y realm) {
        this.realm = realm;
    }
}
