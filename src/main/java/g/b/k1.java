/*
 * Maps one LocalCircle record onto a row of a Realm table. Each accessor reads or writes the row
 * through A.b, using the column keys held in z, which is an instance of the nested a_2. f1 binds A
 * and z from the context object returned by g.b.a_2.j.get(), and the accessors need both to be set
 * first. The static a copies any LocalCircle into a realm, either by updating the row whose
 * objectId matches or by inserting a new row. It fills that context with the realm, the row and
 * the column info before constructing a k1 around the result. createExpectedObjectSchemaInfo and
 * a_2 must register the same 24 columns under the same names.
 */
package g.b;

import app.core.data.realm.model.LocalCircle;
import io.realm.RealmFieldType;
import io.realm.exceptions.RealmException;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("all")
public class k1 extends LocalCircle
    implements g.b.r0.n_2, l1 {

  /**
   * Built once when the class loads, by createExpectedObjectSchemaInfo, and shared by every
   * instance.
   */
  public static final OsObjectSchemaInfo B = createExpectedObjectSchemaInfo();

  /**
   * Binding of this instance, set by f1. Every accessor dereferences A.d or A.b, so nothing may be
   * read or written before f1 has run.
   */
  public x<LocalCircle> A;
  /**
   * Column keys for this object's table. Every getter and setter picks its column from one of z's
   * fields.
   */
  public a_2 z;

  public k1() {
    A.a();
  }

  // Binds this proxy to the realm, row and column info of the current thread's object context.
  @Override public void f1() {
    // A second call returns here and keeps the first binding, so rebinding an already bound proxy
    // to another row has no effect.
    if (this.A != null) {
      return;
    }
    // The context is whatever the static copy method filled in just before it ran new k1(). f1
    // copies its realm, row, column info and the two further values into z and A.
    final g.b.a_2.c_2 context = (g.b.a_2.c_2) g.b.a_2.j.get();
    this.z = (a_2) context.c;
    this.A = new x<LocalCircle>(this);
    A.d = context.a;
    A.b = context.b;
    A.e = context.d;
    A.f = context.e;
  }

  /**
   * Reads the objectId column (z.f). Like the other String getters, it returns getString's result
   * with no null check of its own.
   */
  @Override
  @SuppressWarnings("cast")
  public String c() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.f);
  }

  @Override
  public void l(String value) {
    // objectId cannot change once A.a is false: the setter calls A.d.k() and throws a
    // RealmException. When A.a is true, the call is silently ignored.
    if (!A.a) {
      A.d.k();
      // Primary Key
      throw new RealmException("Primary key field 'objectId' cannot be changed after object was created.");
    }
    // No need to do anything.
  }

  /**
   * Reads scope (z.g). The column holds a long, which is narrowed to int; a stored value of
   * 2147483648 would come back as -2147483648.
   */
  @Override
  @SuppressWarnings("cast")
  public int E1() {
    A.d.k();
    return (int) A.b.getLong(z.g);
  }

  @Override
  public void f(int value) {
    // This two-branch shape is shared by every setter. When A.a is set, a write happens only if
    // A.e is also set, going through the row's table with the row index and a trailing true.
    // Otherwise A.d.k() runs and the value is written straight onto the row.
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        row.getTable().b(z.g, row.getIndex(), value, true);
      }
    } else {
      A.d.k();
      A.b.setLong(z.g, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String M3() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.h);
  }

  /**
   * Writes name (z.h), which M3 reads back. A null value goes through the table overload that
   * takes no value, or through setNull, so it never reaches setString.
   */
  @Override
  public void k(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.h, row.getIndex(), true);
        } else {
          row.getTable().a(z.h, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.h);
      } else {
        A.b.setString(z.h, value);
      }
    }
  }

  /**
   * Writes logoURLString (z.i), which I3 reads; null is handled as in k.
   */
  @Override
  public void i(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.i, row.getIndex(), true);
        } else {
          row.getTable().a(z.i, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.i);
      } else {
        A.b.setString(z.i, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String I3() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.i);
  }

  /**
   * Writes intro (z.j), which j0 reads.
   */
  @Override
  public void e(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.j, row.getIndex(), true);
        } else {
          row.getTable().a(z.j, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.j);
      } else {
        A.b.setString(z.j, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String j0() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.j);
  }

  /**
   * Writes ownerId (z.k), which N2 reads.
   */
  @Override
  public void m(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.k, row.getIndex(), true);
        } else {
          row.getTable().a(z.k, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.k);
      } else {
        A.b.setString(z.k, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String N2() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.k);
  }

  /**
   * Writes adminIdsList (z.l), which U1 reads. This String overload of d is separate from d(int),
   * which writes numberOfMembers.
   */
  @Override
  public void d(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.l, row.getIndex(), true);
        } else {
          row.getTable().a(z.l, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.l);
      } else {
        A.b.setString(z.l, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String U1() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.l);
  }

  /**
   * Writes memberIdsList (z.m), which h3 reads.
   */
  @Override
  public void j(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.m, row.getIndex(), true);
        } else {
          row.getTable().a(z.m, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.m);
      } else {
        A.b.setString(z.m, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String h3() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.m);
  }

  /**
   * Writes leftUserIdsList (z.n), which H0 reads.
   */
  @Override
  public void h(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.n, row.getIndex(), true);
        } else {
          row.getTable().a(z.n, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.n);
      } else {
        A.b.setString(z.n, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String H0() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.n);
  }

  /**
   * Reads numberOfMembers (z.o), narrowed from long to int as in E1; d(int) is its setter.
   */
  @Override
  @SuppressWarnings("cast")
  public int v1() {
    A.d.k();
    return (int) A.b.getLong(z.o);
  }

  @Override
  public void d(int value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        row.getTable().b(z.o, row.getIndex(), value, true);
      }
    } else {
      A.d.k();
      A.b.setLong(z.o, value);
    }
  }

  /**
   * Reads connectivenessScore (z.p) as a double with no narrowing.
   */
  @Override
  @SuppressWarnings("cast")
  public double A2() {
    A.d.k();
    return (double) A.b.getDouble(z.p);
  }

  /**
   * Unlike the other setters, the table path here calls table.a() and then the static
   * Table.nativeSetDouble, passing table.a with the column, the row index, the value and true.
   */
  @Override
  public void a(double value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        Table table = row.getTable();
        long columnIndex = z.p;
        long rowIndex = row.getIndex();
        table.a();
        Table.nativeSetDouble(table.a, columnIndex, rowIndex, value, true);
      }
    } else {
      A.d.k();
      A.b.setDouble(z.p, value);
    }
  }

  /**
   * Reads capacity (z.q); a(int) writes it.
   */
  @Override
  @SuppressWarnings("cast")
  public int q1() {
    A.d.k();
    return (int) A.b.getLong(z.q);
  }

  @Override
  public void a(int value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        row.getTable().b(z.q, row.getIndex(), value, true);
      }
    } else {
      A.d.k();
      A.b.setLong(z.q, value);
    }
  }

  /**
   * Writes searchId (z.r), which r() reads.
   */
  @Override
  public void o(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.r, row.getIndex(), true);
        } else {
          row.getTable().a(z.r, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.r);
      } else {
        A.b.setString(z.r, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String r() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.r);
  }

  /**
   * Reads joinCircleRequestQuestion (z.t); f(String) writes it.
   */
  @Override
  @SuppressWarnings("cast")
  public String k3() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.t);
  }

  @Override
  public void f(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.t, row.getIndex(), true);
        } else {
          row.getTable().a(z.t, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.t);
      } else {
        A.b.setString(z.t, value);
      }
    }
  }

  /**
   * Writes joinAutoApprovedLevel (z.s), which g2 reads. Its int is widened to long on the row
   * path, so no value is lost.
   */
  @Override
  public void b(int value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        row.getTable().b(z.s, row.getIndex(), value, true);
      }
    } else {
      A.d.k();
      A.b.setLong(z.s, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public int g2() {
    A.d.k();
    return (int) A.b.getLong(z.s);
  }

  /**
   * Reads multiCirclePostRule (z.u); c(int) writes it.
   */
  @Override
  @SuppressWarnings("cast")
  public int G3() {
    A.d.k();
    return (int) A.b.getLong(z.u);
  }

  @Override
  public void c(int value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        row.getTable().b(z.u, row.getIndex(), value, true);
      }
    } else {
      A.d.k();
      A.b.setLong(z.u, value);
    }
  }

  /**
   * Writes latestPostDate (z.x), which y3 reads; null is stored with setNull or the value-less
   * table overload.
   */
  @Override
  public void b(Date value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.x, row.getIndex(), true);
        } else {
          row.getTable().a(z.x, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.x);
      } else {
        A.b.setDate(z.x, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public Date y3() {
    A.d.k();
    // The Date getters test isNull first and return null for an empty cell, without calling
    // getDate on it.
    if (A.b.isNull(z.x)) {
      return null;
    }
    return (java.util.Date) A.b.getDate(z.x);
  }

  /**
   * Reads postHashtagsList (z.v); n writes it.
   */
  @Override
  @SuppressWarnings("cast")
  public String I0() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.v);
  }

  @Override
  public void n(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.v, row.getIndex(), true);
        } else {
          row.getTable().a(z.v, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.v);
      } else {
        A.b.setString(z.v, value);
      }
    }
  }

  /**
   * Writes systemTagsList (z.w), which b0 reads.
   */
  @Override
  public void p(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.w, row.getIndex(), true);
        } else {
          row.getTable().a(z.w, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.w);
      } else {
        A.b.setString(z.w, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String b0() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.w);
  }

  /**
   * Writes permittedPosterType (z.y), which b2 reads.
   */
  @Override
  public void e(int value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        row.getTable().b(z.y, row.getIndex(), value, true);
      }
    } else {
      A.d.k();
      A.b.setLong(z.y, value);
    }
  }

  @Override
  @SuppressWarnings("cast")
  public int b2() {
    A.d.k();
    return (int) A.b.getLong(z.y);
  }

  /**
   * Writes languageFilterCode (z.z), which o() reads.
   */
  @Override
  public void g(String value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.z, row.getIndex(), true);
        } else {
          row.getTable().a(z.z, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.z);
      } else {
        A.b.setString(z.z, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public String o() {
    A.d.k();
    return (java.lang.String) A.b.getString(z.z);
  }

  /**
   * Writes createdAt (z.A), which b() reads.
   */
  @Override
  public void a(Date value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.A, row.getIndex(), true);
        } else {
          row.getTable().a(z.A, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.A);
      } else {
        A.b.setDate(z.A, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public Date b() {
    A.d.k();
    if (A.b.isNull(z.A)) {
      return null;
    }
    return (java.util.Date) A.b.getDate(z.A);
  }

  /**
   * Writes updatedAt (z.B), which d() reads.
   */
  @Override
  public void c(Date value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        if (value == null) {
          row.getTable().a(z.B, row.getIndex(), true);
        } else {
          row.getTable().a(z.B, row.getIndex(), value, true);
        }
      }
    } else {
      A.d.k();
      if (value == null) {
        A.b.setNull(z.B);
      } else {
        A.b.setDate(z.B, value);
      }
    }
  }

  @Override
  @SuppressWarnings("cast")
  public Date d() {
    A.d.k();
    if (A.b.isNull(z.B)) {
      return null;
    }
    return (java.util.Date) A.b.getDate(z.B);
  }

  /**
   * Reads dataAvailable (z.C); a(boolean) writes it.
   */
  @Override
  @SuppressWarnings("cast")
  public boolean f() {
    A.d.k();
    return (boolean) A.b.getBoolean(z.C);
  }

  @Override
  public void a(boolean value) {
    if (A.a) {
      if (A.e) {
        g.b.r0.p row = A.b;
        row.getTable().a(z.C, row.getIndex(), value, true);
      }
    } else {
      A.d.k();
      A.b.setBoolean(z.C, value);
    }
  }

  /**
   * Exposes the binding A. The static copy method reads D0().d from other instances to compare
   * realms.
   */
  @Override
  @SuppressWarnings("cast")
  public x<?> D0() {
    return (x<?>) A;
  }

  @Override
  public String toString() {
    // When i0.a rejects this object, the fixed text is returned and no column is read.
    if (!i0.a(this)) {
      return "Invalid object";
    }
    StringBuilder stringBuilder = new StringBuilder("LocalCircle = proxy[");
    stringBuilder.append("{objectId:");
    // Each nullable column is read twice, once for the null test and once for the value, and a
    // null is printed as the word null. The result looks like LocalCircle =
    // proxy[{objectId:...},{scope:...},...].
    stringBuilder.append(c() != null ? c() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{scope:");
    stringBuilder.append(E1());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{name:");
    stringBuilder.append(M3() != null ? M3() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{logoURLString:");
    stringBuilder.append(I3() != null ? I3() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{intro:");
    stringBuilder.append(j0() != null ? j0() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{ownerId:");
    stringBuilder.append(N2() != null ? N2() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{adminIdsList:");
    stringBuilder.append(U1() != null ? U1() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{memberIdsList:");
    stringBuilder.append(h3() != null ? h3() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{leftUserIdsList:");
    stringBuilder.append(H0() != null ? H0() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{numberOfMembers:");
    stringBuilder.append(v1());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{connectivenessScore:");
    stringBuilder.append(A2());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{capacity:");
    stringBuilder.append(q1());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{searchId:");
    stringBuilder.append(r() != null ? r() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{joinAutoApprovedLevel:");
    stringBuilder.append(g2());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{joinCircleRequestQuestion:");
    stringBuilder.append(k3() != null ? k3() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{multiCirclePostRule:");
    stringBuilder.append(G3());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{postHashtagsList:");
    stringBuilder.append(I0() != null ? I0() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{systemTagsList:");
    stringBuilder.append(b0() != null ? b0() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{latestPostDate:");
    stringBuilder.append(y3() != null ? y3() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{permittedPosterType:");
    stringBuilder.append(b2());
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{languageFilterCode:");
    stringBuilder.append(o() != null ? o() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{createdAt:");
    stringBuilder.append(b() != null ? b() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{updatedAt:");
    stringBuilder.append(d() != null ? d() : "null");
    stringBuilder.append("}");
    stringBuilder.append(",");
    stringBuilder.append("{dataAvailable:");
    stringBuilder.append(f());
    stringBuilder.append("}");
    stringBuilder.append("]");
    return stringBuilder.toString();
  }

  @Override
  public int hashCode() {
    // Combines the realm path, the table name and the row index, the same three values equals
    // compares, so equal proxies always hash alike.
    String realmName = A.d.b.c;
    String tableName = A.b.getTable().c();
    long rowIndex = A.b.getIndex();

    int result = 17;
    result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
    result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
    // The 64-bit index is folded into 32 bits. For rowIndex 5 the term is 5, while 4294967297
    // gives 4294967296 after the XOR, which casts to 0.
    result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    // Only an exact k1 matches; a subclass or a plain LocalCircle is never equal to a proxy.
    if (k1.class != o.getClass()) return false;
    k1 other = (k1)o;

    String path = A.d.b.c;
    String otherPath = other.A.d.b.c;
    // Two null paths count as equal, but a null never equals a non-null; table names are compared
    // the same way below.
    if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

    String tableName = A.b.getTable().c();
    String otherTableName = other.A.b.getTable().c();
    if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

    if (A.b.getIndex() != other.A.b.getIndex()) return false;

    return true;
  }

  private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
    // The 24 passed here matches the 24 properties added below and the 24 given to a_2's super
    // call.
    OsObjectSchemaInfo.a_2 builder = new OsObjectSchemaInfo.a_2("LocalCircle", 24, 0);
    // Of the three flags, only objectId sets the first. objectId, name and latestPostDate set the
    // second. The int, double and boolean columns set the third, while the String and Date columns
    // leave it false.
    builder.a("objectId", RealmFieldType.STRING, true, true, false);
    builder.a("scope", RealmFieldType.INTEGER, false, false, true);
    builder.a("name", RealmFieldType.STRING, false, true, false);
    builder.a("logoURLString", RealmFieldType.STRING, false, false, false);
    builder.a("intro", RealmFieldType.STRING, false, false, false);
    builder.a("ownerId", RealmFieldType.STRING, false, false, false);
    builder.a("adminIdsList", RealmFieldType.STRING, false, false, false);
    builder.a("memberIdsList", RealmFieldType.STRING, false, false, false);
    builder.a("leftUserIdsList", RealmFieldType.STRING, false, false, false);
    builder.a("numberOfMembers", RealmFieldType.INTEGER, false, false, true);
    builder.a("connectivenessScore", RealmFieldType.DOUBLE, false, false, true);
    builder.a("capacity", RealmFieldType.INTEGER, false, false, true);
    builder.a("searchId", RealmFieldType.STRING, false, false, false);
    builder.a("joinAutoApprovedLevel", RealmFieldType.INTEGER, false, false, true);
    builder.a("joinCircleRequestQuestion", RealmFieldType.STRING, false, false, false);
    builder.a("multiCirclePostRule", RealmFieldType.INTEGER, false, false, true);
    builder.a("postHashtagsList", RealmFieldType.STRING, false, false, false);
    builder.a("systemTagsList", RealmFieldType.STRING, false, false, false);
    builder.a("latestPostDate", RealmFieldType.DATE, false, true, false);
    builder.a("permittedPosterType", RealmFieldType.INTEGER, false, false, true);
    builder.a("languageFilterCode", RealmFieldType.STRING, false, false, false);
    builder.a("createdAt", RealmFieldType.DATE, false, false, false);
    builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
    builder.a("dataAvailable", RealmFieldType.BOOLEAN, false, false, true);
    return builder.a();
  }

  /**
   * Builds the column keys for this table from a schema; a_2's constructor does the lookup.
   */
  public static a_2 a(OsSchemaInfo info) {
    return new a_2(info);
  }

  // Copies the object into the given realm; with update set, an existing row with the same
  // objectId is updated instead of a new row being created.
  public static LocalCircle a(y realm, a_2 columnInfo, LocalCircle object, boolean update,
      Map<g0, g.b.r0.n_2> cache, Set<o_2> flags) {
    // A proxy whose binding has a realm is checked before any copying.
    if (object instanceof g.b.r0.n_2) {
      g.b.r0.n_2 proxy = (g.b.r0.n_2) object;
      if (proxy.D0().d != null) {
        g.b.a_2 otherRealm = proxy.D0().d;
        // The two realms must share the same a field; if they differ, the copy fails with
        // IllegalArgumentException.
        if (otherRealm.a != realm.a) {
          throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // When the source already lives in a realm with the same path, it is returned as-is and
        // nothing is written.
        if (otherRealm.b.c.equals(realm.b.c)) {
          return object;
        }
      }
    }
    g.b.a_2.c_2 objectContext = (g.b.a_2.c_2) g.b.a_2.j.get();
    // The cache maps each source object to its proxy within one copy operation, so a source seen
    // twice yields the same proxy.
    g.b.r0.n_2 cachedProxy = cache.get(object);
    if (cachedProxy != null) {
      return (LocalCircle) cachedProxy;
    }
    LocalCircle realmObject = null;
    // The update path first looks up a row by primary key, using the key column held in
    // columnInfo.f.
    if (update) {
      Table table = realm.k.b(LocalCircle.class);
      long primaryKeyColumn = columnInfo.f;
      String primaryKey = object.c();
      long rowIndex;
      // A null objectId is looked up with the single-argument overload rather than being passed as
      // a key.
      if (primaryKey == null) {
        rowIndex = table.a(primaryKeyColumn);
      } else {
        rowIndex = table.a(primaryKeyColumn, primaryKey);
      }
      // A result of -1 means no matching row, so the method falls through to inserting a new row.
      if (rowIndex == -1L) {
        update = false;
      } else {
        try {
          UncheckedRow row = table.e(rowIndex);
          List<String> excludeFields = Collections.emptyList();
          // The context fields must be set before new k1(), because the proxy's binding is taken
          // from them; the cache entry is added in the same step.
          objectContext.a = realm;
          objectContext.b = row;
          objectContext.c = columnInfo;
          objectContext.d = false;
          objectContext.e = excludeFields;
          realmObject = new k1();
          ((Map) cache).put(object, realmObject);
        } finally {
          // The context is reset in finally, so a failure while building the proxy does not leave
          // this row in it for the next construction.
          objectContext.a();
        }
      }
    }
    // Reached only when a matching row was found, so realmObject is already the proxy for that
    // row. All 24 column values of the source are written through the builder, with each primitive
    // boxed.
    if (update) {
      Table table = realm.k.b(LocalCircle.class);
      OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
      builder.a(columnInfo.f, object.c());
      builder.a(columnInfo.g, Integer.valueOf(object.E1()));
      builder.a(columnInfo.h, object.M3());
      builder.a(columnInfo.i, object.I3());
      builder.a(columnInfo.j, object.j0());
      builder.a(columnInfo.k, object.N2());
      builder.a(columnInfo.l, object.U1());
      builder.a(columnInfo.m, object.h3());
      builder.a(columnInfo.n, object.H0());
      builder.a(columnInfo.o, Integer.valueOf(object.v1()));
      builder.a(columnInfo.p, Double.valueOf(object.A2()));
      builder.a(columnInfo.q, Integer.valueOf(object.q1()));
      builder.a(columnInfo.r, object.r());
      builder.a(columnInfo.s, Integer.valueOf(object.g2()));
      builder.a(columnInfo.t, object.k3());
      builder.a(columnInfo.u, Integer.valueOf(object.G3()));
      builder.a(columnInfo.v, object.I0());
      builder.a(columnInfo.w, object.b0());
      builder.a(columnInfo.x, object.y3());
      builder.a(columnInfo.y, Integer.valueOf(object.b2()));
      builder.a(columnInfo.z, object.o());
      builder.a(columnInfo.A, object.b());
      builder.a(columnInfo.B, object.d());
      builder.a(columnInfo.C, Boolean.valueOf(object.f()));
      // Here the builder finishes with k(), which returns nothing; the proxy returned is the one
      // bound earlier.
      builder.k();
    } else {
      g.b.r0.n_2 existingProxy = cache.get(object);
      if (existingProxy != null) {
        realmObject = (LocalCircle) existingProxy;
      } else {
        Table table = realm.k.b(LocalCircle.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.e, flags);
        builder.a(columnInfo.f, object.c());
        builder.a(columnInfo.g, Integer.valueOf(object.E1()));
        builder.a(columnInfo.h, object.M3());
        builder.a(columnInfo.i, object.I3());
        builder.a(columnInfo.j, object.j0());
        builder.a(columnInfo.k, object.N2());
        builder.a(columnInfo.l, object.U1());
        builder.a(columnInfo.m, object.h3());
        builder.a(columnInfo.n, object.H0());
        builder.a(columnInfo.o, Integer.valueOf(object.v1()));
        builder.a(columnInfo.p, Double.valueOf(object.A2()));
        builder.a(columnInfo.q, Integer.valueOf(object.q1()));
        builder.a(columnInfo.r, object.r());
        builder.a(columnInfo.s, Integer.valueOf(object.g2()));
        builder.a(columnInfo.t, object.k3());
        builder.a(columnInfo.u, Integer.valueOf(object.G3()));
        builder.a(columnInfo.v, object.I0());
        builder.a(columnInfo.w, object.b0());
        builder.a(columnInfo.x, object.y3());
        builder.a(columnInfo.y, Integer.valueOf(object.b2()));
        builder.a(columnInfo.z, object.o());
        builder.a(columnInfo.A, object.b());
        builder.a(columnInfo.B, object.d());
        builder.a(columnInfo.C, Boolean.valueOf(object.f()));
        // j() returns the new row, and the proxy below is bound to it.
        UncheckedRow row = builder.j();
        g.b.a_2.c_2 newObjectContext = (g.b.a_2.c_2) g.b.a_2.j.get();
        // The column info for this binding comes from the realm's schema via schema.f, not from
        // the columnInfo argument.
        m0 schema = realm.l();
        schema.a();
        g.b.r0.c_2 newColumnInfo = schema.f.a(LocalCircle.class);
        List<String> excludeFields = Collections.emptyList();
        newObjectContext.a = realm;
        newObjectContext.b = row;
        newObjectContext.c = newColumnInfo;
        newObjectContext.d = false;
        newObjectContext.e = excludeFields;
        k1 newProxy = new k1();
        // Unlike the update path, this reset is not in a finally block, so it runs only if new
        // k1() returns normally.
        newObjectContext.a();
        // Caches the new proxy for this source, so a later hit at the cache lookup above returns
        // it.
        cache.put(object, newProxy);
        realmObject = newProxy;
      }
    }
    return realmObject;
  }

  /**
   * Holds the column keys of this table, looked up by name when the class is constructed and
   * copied by a.
   */
  public static final class a_2 extends g.b.r0.c_2 {
    /**
     * f through C hold, in declaration order, the keys of objectId, scope, name, logoURLString,
     * intro, ownerId, adminIdsList, memberIdsList, leftUserIdsList, numberOfMembers,
     * connectivenessScore, capacity, searchId, joinAutoApprovedLevel, joinCircleRequestQuestion,
     * multiCirclePostRule, postHashtagsList, systemTagsList, latestPostDate, permittedPosterType,
     * languageFilterCode, createdAt, updatedAt and dataAvailable.
     */
    public long f;
    public long g;
    public long h;
    public long i;
    public long j;
    public long k;
    public long l;
    public long m;
    public long n;
    public long o;
    public long p;
    public long q;
    public long r;
    public long s;
    public long t;
    public long u;
    public long v;
    public long w;
    public long x;
    public long y;
    public long z;
    public long A;
    public long B;
    public long C;
    /**
     * Holds the value of objectSchemaInfo.a(); each OsObjectBuilder in the copy method receives
     * it.
     */
    public long e;

    public a_2(OsSchemaInfo info) {
      // The 24 must match the number of column fields assigned below.
      super(24, true);
      // All lookups go through the LocalCircle entry of the supplied schema. Each column name is
      // passed twice to a(), and the result becomes that column's key.
      OsObjectSchemaInfo objectSchemaInfo = info.a("LocalCircle");
      f = a("objectId", "objectId", objectSchemaInfo);
      g = a("scope", "scope", objectSchemaInfo);
      h = a("name", "name", objectSchemaInfo);
      i = a("logoURLString", "logoURLString", objectSchemaInfo);
      j = a("intro", "intro", objectSchemaInfo);
      k = a("ownerId", "ownerId", objectSchemaInfo);
      l = a("adminIdsList", "adminIdsList", objectSchemaInfo);
      m = a("memberIdsList", "memberIdsList", objectSchemaInfo);
      n = a("leftUserIdsList", "leftUserIdsList", objectSchemaInfo);
      o = a("numberOfMembers", "numberOfMembers", objectSchemaInfo);
      p = a("connectivenessScore", "connectivenessScore", objectSchemaInfo);
      q = a("capacity", "capacity", objectSchemaInfo);
      r = a("searchId", "searchId", objectSchemaInfo);
      s = a("joinAutoApprovedLevel", "joinAutoApprovedLevel", objectSchemaInfo);
      t = a("joinCircleRequestQuestion", "joinCircleRequestQuestion", objectSchemaInfo);
      u = a("multiCirclePostRule", "multiCirclePostRule", objectSchemaInfo);
      v = a("postHashtagsList", "postHashtagsList", objectSchemaInfo);
      w = a("systemTagsList", "systemTagsList", objectSchemaInfo);
      x = a("latestPostDate", "latestPostDate", objectSchemaInfo);
      y = a("permittedPosterType", "permittedPosterType", objectSchemaInfo);
      z = a("languageFilterCode", "languageFilterCode", objectSchemaInfo);
      A = a("createdAt", "createdAt", objectSchemaInfo);
      B = a("updatedAt", "updatedAt", objectSchemaInfo);
      C = a("dataAvailable", "dataAvailable", objectSchemaInfo);
      // e is assigned last, after every column key has been resolved.
      e = objectSchemaInfo.a();
    }

    /**
     * Copies all 25 keys from one instance to another. Both arguments are cast to k1.a_2, so
     * passing column info of another table throws ClassCastException.
     */
    @Override
    public final void a(g.b.r0.c_2 rawSource, g.b.r0.c_2 rawTarget) {
      k1.a_2 source = (k1.a_2) rawSource;
      k1.a_2 target = (k1.a_2) rawTarget;
      target.f = source.f;
      target.g = source.g;
      target.h = source.h;
      target.i = source.i;
      target.j = source.j;
      target.k = source.k;
      target.l = source.l;
      target.m = source.m;
      target.n = source.n;
      target.o = source.o;
      target.p = source.p;
      target.q = source.q;
      target.r = source.r;
      target.s = source.s;
      target.t = source.t;
      target.u = source.u;
      target.v = source.v;
      target.w = source.w;
      target.x = source.x;
      target.y = source.y;
      target.z = source.z;
      target.A = source.A;
      target.B = source.B;
      target.C = source.C;
      target.e = source.e;
    }
  }
}
