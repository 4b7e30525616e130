package app.chat.message;

import app.model.y;

public final class ResourceCloser implements y.b_2.a_2 {
    private final y resource;

    public ResourceCloser(y resource) {
        this.resource = resource;
    }

    /**
     * Closes the wrapped resource whatever error is passed.
     */
    @Override
    public final void a(Throwable error) {
        resource.close();
    }
}
