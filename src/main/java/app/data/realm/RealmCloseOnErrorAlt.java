package app.data.realm;

import app.model.y;

public final class RealmCloseOnErrorAlt implements y.b_2.a_2 {

    private final y realm;

    @Override
    public final void a(Throwable error) {
        // Identical to RealmCloseOnError: closes the held realm and ignores the Throwable.
        realm.close();
    }

    public RealmCloseOnErrorAlt(y realm) {
        this.realm = realm;
    }
}
