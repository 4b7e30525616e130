/*
 * Exercises the per-user local Realm that ParseCloud.getRealm opens, through the app's Chat and
 * LocalPost helpers. One test writes a chat in one transaction, closes the realm, reads the chat
 * from a new instance, and checks that another user's realm does not hold it. The other test
 * builds a realm at schema 25 directly through RealmConfiguration. It then expects getRealm to
 * migrate that realm to 27, keeping its rows and adding the LocalContentAward class.
 */
package app.realm.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.parse.ParseCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.realm.Chat;
import app.data.realm.LocalPost;
import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/** The app's local store (the Realm stand-in) as the app's model code and ParseCloud use it. */
@RunWith(RobolectricTestRunner.class)
public class LocalRealmTest {

    @Test
    public void chatSavedInOneTransactionIsFoundInAnother() {
        // The nanoTime suffix gives each run its own realm name, so rows left by earlier runs
        // cannot satisfy the lookups.
        String user = "u" + System.nanoTime();
        Realm writer = ParseCloud.getRealm(user);
        // The chat is created or found and its text set inside one transaction, committed when the
        // lambda returns.
        writer.executeTransaction(r -> Chat.findOrCreateByChatId(r, "partner1", 0).setLastMessageText("see you"));
        writer.close();

        Realm reader = ParseCloud.getRealm(user);
        Chat chat = Chat.findByChatId(reader, "partner1");
        assertNotNull(chat);
        assertEquals("see you", chat.getLastMessage());
        // the named realm of another user does not hold it
        assertNull(Chat.findByChatId(ParseCloud.getRealm("other" + user), "partner1"));
        reader.close();
    }

    @Test
    public void olderRealmIsMigratedWhenTheAppOpensIt() {
        String user = "old" + System.nanoTime();
        // a realm left by an older version of the app (schema 25), holding a post
        RealmConfiguration old = new RealmConfiguration.Builder().name(user + ".realm").schemaVersion(25).build();
        Realm oldRealm = Realm.getInstance(old);
        oldRealm.executeTransaction(r -> r.createObject(Chat.class, "c1").setLastMessageText("kept"));
        oldRealm.executeTransaction(r -> r.createObject(LocalPost.class, "p1"));
        // A ChatMessage row is present too, so opening and migrating must also cope with that
        // class's data.
        oldRealm.executeTransaction(r -> r.createObject(app.data.realm.ChatMessage.class, "m1"));
        oldRealm.close();

        Realm realm = ParseCloud.getRealm(user);
        // 25 becoming 27 means both migration steps, 26 and 27, ran when getRealm opened the file.
        assertEquals(27, realm.getVersion());
        assertEquals("kept", Chat.findByChatId(realm, "c1").getLastMessage());
        assertNotNull(LocalPost.findById(realm, "p1"));
        realm.close();
        // A DynamicRealm on the same configuration reads the schema by class name, without the
        // typed model classes; it is opened only after the typed instance is closed.
        DynamicRealm dynamic = DynamicRealm.getInstance(realm.getConfiguration());
        assertTrue("step 26 made the content awards class", dynamic.getSchema().contains("LocalContentAward"));
        dynamic.close();
    }
}
