package app.chat.message;

import app.model.y;

public final class CloseSessionOnError implements y.b_2.a_2 {
    private final y session;

    public CloseSessionOnError(y realm) {
        this.session = realm;
    }

    /**
     * Closes the session for any Throwable; th itself is not inspected.
     */
    @Override
    public final void a(Throwable th) {
        this.session.close();
    }
}
