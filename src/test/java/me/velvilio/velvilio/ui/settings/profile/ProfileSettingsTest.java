package me.velvilio.velvilio.ui.settings.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.realm.CachedUser;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;

/** Profile settings: the display name and the gender screens save to the account and its local copy. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    @Test
    public void setsDisplayNameAndGender() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Old Name"));
        Robolectric.buildActivity(ProfileSettingsActivity.class).setup();

        SetUserDisplayNameActivity name = Robolectric.buildActivity(SetUserDisplayNameActivity.class).setup().get();
        EditText field = name.findViewById(R.id.editText);
        assertEquals("Old Name", field.getText().toString());
        field.setText("  New Name ");
        name.findViewById(R.id.saveButton).performClick();
        Server.settle(2500);
        assertEquals("New Name", LoggedIn.row(user).getString("displayName"));
        assertEquals("New Name", CachedUser.getCurrentUser().getDisplayName());
        assertTrue(name.isFinishing());

        SetUserGenderActivity gender = Robolectric.buildActivity(SetUserGenderActivity.class).setup().get();
        gender.findViewById(R.id.femaleLinearLayout).performClick();
        ((Button) gender.findViewById(R.id.saveButton)).performClick();
        Server.settle(2500);
        assertEquals(gender.getString(R.string.Female), LoggedIn.row(user).getString("gender"));
        assertTrue(gender.isFinishing());
    }
}
