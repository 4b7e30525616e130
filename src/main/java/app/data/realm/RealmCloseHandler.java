package app.data.realm;

import app.model.y;

public final class RealmCloseHandler implements y.b_2.a_2 {

    private final y realm;

    /**
     * Closes the given realm for any throwable and ignores the throwable.
     */
    @Override
    public final void a(Throwable e) {
        realm.close();
    }

    public RealmCloseHandler(y realm) {
        this.realm = realm;
    }
}
