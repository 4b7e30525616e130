package app.data.realm;

import app.model.y;

public final class RealmErrorCloser implements y.b_2.a_2 {

    private final y realm;

    /**
     * Closes the given realm for any throwable and ignores the throwable.
     */
    @Override
    public final void a(Throwable ignored) {
        realm.close();
    }

    public RealmErrorCloser(y realm) {
        this.realm = realm;
    }
}
