/*
 * Picks a shared, stateless converter by target type and returns null for any type it does not
 * handle. The first method maps k.d0 values to k.d0 itself, to Void or to kotlin.Unit. The second
 * accepts any type whose h0.b class is k.b0 or a subtype, and passes it through unchanged.
 */
package n;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import kotlin.Unit;

public final class a_2 extends j_2.a_2 {
    // Cleared once kotlin.Unit turns out to be missing at runtime
    public boolean a = true;

    @Override
    public j_2<k.d0, ?> a(Type type, Annotation[] annotations, d0 retrofit) {
        if (type == k.d0.class) {
            // For k.d0 the annotations decide. If h0.a finds n.j0.t, the body is passed on open
            // and unchanged; otherwise a_3 converts it through h0.a and then closes it.
            return h0.a(annotations, n.j0.t.class) ? c_2.a : a_3.a;
        } else if (type == Void.class) {
            return f_2.a;
        } else {
            if (this.a) {
                // Comparing with Unit.class loads that class, which throws NoClassDefFoundError
                // when it is absent; the cleared flag then skips this check on later calls.
                try {
                    if (type == Unit.class) {
                        return e_2.a;
                    }
                } catch (NoClassDefFoundError e) {
                    this.a = false;
                }
            }

            return null;
        }
    }

    @Override
    public j_2<?, k.b0> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, d0 retrofit) {
        if (k.b0.class.isAssignableFrom(h0.b(type))) {
            return b_2.a;
        } else {
            return null;
        }
    }

    public static final class d_2 implements j_2 {
        public static final d_2 a = new d_2();

        @Override
        public Object a(Object value) throws IOException {
            return value.toString();
        }
    }

    public static final class a_3 implements j_2 {
        public static final a_3 a = new a_3();

        @Override
        public Object a(Object value) throws IOException {
            k.d0 body = (k.d0) value;
            try {
                return h0.a(body);
            } finally {
                // The body is closed in finally, so it is released even when h0.a throws.
                body.close();
            }
        }
    }

    public static final class c_2 implements j_2 {
        public static final c_2 a = new c_2();

        @Override
        public Object a(Object value) throws IOException {
            return (k.d0) value;
        }
    }

    public static final class b_2 implements j_2 {
        public static final b_2 a = new b_2();

        @Override
        public Object a(Object value) throws IOException {
            return (k.b0) value;
        }
    }

    public static final class e_2 implements j_2<k.d0, Unit> {
        public static final e_2 a = new e_2();

        @Override
        public Unit a(k.d0 value) {
            // Closes the value and discards its content, like f_2 does for Void, but yields
            // Unit.INSTANCE instead of null.
            value.close();
            return Unit.INSTANCE;
        }
    }

    public static final class f_2 implements j_2 {
        public static final f_2 a = new f_2();

        @Override
        public Object a(Object value) throws IOException {
            ((k.d0) value).close();
            return null;
        }
    }
}
