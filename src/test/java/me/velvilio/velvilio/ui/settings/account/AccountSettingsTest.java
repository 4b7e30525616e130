package me.velvilio.velvilio.ui.settings.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.realm.CachedUser;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.settings.LoggedIn;
import me.velvilio.velvilio.ui.settings.account.chats_info_bubble_color.SetChatsInfoBubbleColorActivity;

/** Account settings: the username and the chat bubble colour are saved on the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    @Test
    public void setsUsernameAndBubbleColour() throws Exception {
        JSONObject user = LoggedIn.user(new JSONObject().put("displayName", "Account Owner"));

        SetUsernameActivity username = Robolectric.buildActivity(SetUsernameActivity.class).setup().get();
        assertEquals(user.getString("username"), username.mEditText.getText().toString());
        String chosen = "u" + Long.toString(System.nanoTime(), 36);
        username.mEditText.setText(chosen);
        username.mSaveButton.performClick();
        Server.settle(2500);
        assertEquals(chosen, LoggedIn.row(user).getString("username"));
        assertEquals(chosen, CachedUser.getCurrentUser().getUsername());
        assertTrue(username.isFinishing());

        SetChatsInfoBubbleColorActivity colour = Robolectric.buildActivity(SetChatsInfoBubbleColorActivity.class).setup().get();
        int next = (colour.selectedColor + 3) % 5;
        colour.onPositionSelected(next);
        colour.mChatsInfoBubble.performClick();
        Server.settle(2500);
        assertEquals(next, LoggedIn.row(user).getInt("chatsInfoBubbleColorIndex"));
        assertEquals(next, CachedUser.getCurrentUser().getChatsInfoBubbleColorIndex());
        assertTrue(colour.isFinishing());
    }
}
