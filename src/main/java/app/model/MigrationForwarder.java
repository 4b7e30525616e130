/*
 * Wraps each native migration request in a MigrationRealm and passes it, with the old and new
 * versions, to the delegate.
 */
package app.model;

import app.realm.migration.RealmMigrations;
import io.realm.internal.OsSharedRealm;

/** Hands a pending schema migration on to the app's migration steps. */

@SuppressWarnings("RestrictTo")
public class MigrationForwarder implements OsSharedRealm.MigrationCallback { 
	public final Migration delegate;

	public MigrationForwarder(Migration delegate) { this.delegate = delegate; } 

	@Override public void onMigrationNeeded(OsSharedRealm sharedRealm, long oldVersion, long newVersion) {
		// The cast means a Migration that is not RealmMigrations fails with ClassCastException.
		@SuppressWarnings("resource") MigrationRealm forwarder = new MigrationRealm(sharedRealm);
		((RealmMigrations) delegate).migrate(forwarder, oldVersion, newVersion); } }
