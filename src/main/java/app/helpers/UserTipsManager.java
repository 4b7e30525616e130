/*
 * Decides whether one-time help tips may appear and shows them, keeping all of its state in static
 * maps shared across the app. Tip texts come from the asset KCUserTipsData.json, loaded once and
 * narrowed to the device language or English; tipsByUser lists, per user id, the tips already
 * seen. A tip is allowed only when no popup or prompt is tracked, the tip exists in the loaded
 * data and the current user's list lacks it. Showing can record a tip as seen through
 * UserTipsObject.addUserTip, and clearTips hides and forgets every tracked popup.
 */
package app.helpers;

import org.apache.commons.collections4.CollectionUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.chat.invite.AppUser;
import app.chat.invite.UserTipsObject;
import app.ui.base.popups.PromptPopup;


import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.velvilio.velvilio.ui.general.views.UserTipsPopup;

public class UserTipsManager {
    /**
     * Seen tip ids per user id from AppUser.getCurrentUserId(); a user with no entry counts as
     * having seen nothing.
     */
    public static final Map<String, List<String>> tipsByUser = new HashMap<>();
    /**
     * Popups currently shown, keyed by an item key; any entry here blocks new tips.
     */
    public static final Map<String, UserTipsPopup> popups = new HashMap<>();
    /**
     * Prompt popups currently shown, keyed by tip id; showPromptTip adds them and clearTips
     * removes them, and while any is present no other tip shows.
     */
    public static final Map<String, PromptPopup> tipViews = new HashMap<>();
    /**
     * Tip table for one language: tip id to its fields, such as "message"; empty until
     * loadTipsData succeeds.
     */
    public static Map<String, Map<String, String>> tipsData = new HashMap<>();
    public static boolean tipsEnabled = true;
    /**
     * User id that tipsEnabled was last computed for.
     */
    public static String currentUserKey = "";

    public static Map<String, Map<String, String>> loadTipsData() {
        // Loads only while the table is empty, so a failed load is tried again on the next call.
        if (tipsData.isEmpty()) {
            try {
                String data = AppUtils.readAssetText("KCUserTipsData.json");
                ObjectMapper mapper = new ObjectMapper();
                Map<String, Map<String, Map<String, String>>> allTips = mapper.readValue(data, HashMap.class);
                // Picks the section for the device language, such as "fr", and falls back to "en"
                // when that language has no entry.
                tipsData = allTips.containsKey(Locale.getDefault().getLanguage()) ?
                        allTips.get(Locale.getDefault().getLanguage()) : allTips.get("en");
            } catch (Exception exception) {
                // On failure the error is printed and the table keeps its previous content.
                exception.printStackTrace();
            }
        }
        return tipsData;
    }

    public static boolean shouldShowTip(String tipId) {
        boolean shouldShowTip = true;
        if (popups.values().size() + tipViews.values().size() != 0) {
            // Only show one tip at a time
            return false;
        }

        List<String> tips = tipsByUser.get(AppUser.getCurrentUserId());
        Map<String, String> tipData = loadTipsData().get(tipId);
        // A tip id missing from the data never shows, even for a user who has seen nothing.
        if (tipData == null) {
            shouldShowTip = false;
        } else if (tips != null) {
            shouldShowTip = !tips.contains(tipId);
        }

        return shouldShowTip;
    }

    public static boolean updateTipsEnabled() {
        // Recomputes only when the current user has changed, so switching users refreshes the flag
        // and repeated calls for the same user reuse it.
        if (!currentUserKey.equals(AppUser.getCurrentUserId())) {
            currentUserKey = AppUser.getCurrentUserId();
            List<String> tips = tipsByUser.get(currentUserKey);
            tipsEnabled = true;
            // Tips stay enabled when the user has no seen-list or an empty one; otherwise they
            // stay enabled only while some tip id in the data is missing from it. With data {a,
            // b}, a seen-list [a] keeps tips on and [a, b] turns them off.
            if (!CollectionUtils.isEmpty(tips)) {
                tipsEnabled = false;
                for (String key : loadTipsData().keySet()) {
                    if (!tips.contains(key)) {
                        tipsEnabled = true;
                        break;
                    }
                }
            }
        }
        return tipsEnabled;
    }

    public static void markTipSeen(String tipId) {
        List<String> tips = tipsByUser.get(AppUser.getCurrentUserId());
        // Recorded only when the user already has a seen-list without this id; with no list,
        // nothing is recorded.
        if (tips != null && !tips.contains(tipId)) {
            UserTipsObject.addUserTip(tipId);
        }
    }

    /**
     * Used for tips that are not instant: such a tip counts as seen only once the user's click
     * dismisses it.
     */
    public static void dismissTipAndRecord(UserTipsPopup popup, String tipId, View view) {
        popup.hide();
        UserTipsObject.addUserTip(tipId);
    }

    /**
     * With instant true, the tip is recorded as soon as it shows and a click only hides it; with
     * false, recording waits for the click. Returns whether the tip was shown.
     */
    public static boolean showTip(UserTipsPopup popup, String tipId, boolean instant) {
        if (shouldShowTip(tipId)) {
            // Not null here, because shouldShowTip has just found this id in the same table.
            Map<String, String> tipData = loadTipsData().get(tipId);
            popup.show(tipId, tipData.get("message"), view -> {
                if (instant) {
                    hideTip(popup, view);
                } else {
                    dismissTipAndRecord(popup, tipId, view);
                }
            });
            if (instant) {
                UserTipsObject.addUserTip(tipId);
            }
            return true;
        }
        return false;
    }

    /** The tips of the device language by tip id, each with its "message". */
    public static Map<String, Map<String, String>> getTips() {
        return loadTipsData();
    }

    /** Hides a popup shown for one item (e.g. a post), forgetting it under that item's key too. */
    public static void hidePopup(UserTipsPopup popup, String key, View container) {
        popup.hide();
        popups.remove(key);
    }

    /**
     * Only hides; the tip is neither recorded nor removed from the tracking maps.
     */
    public static void hideTip(UserTipsPopup popup, View container) {
        popup.hide();
    }

    public static void clearTips() {
        // Each tracked popup is hidden before the maps are emptied, so none stays on screen
        // untracked.
        for (UserTipsPopup popup : popups.values()) {
            popup.hide();
        }
        popups.clear();
        for (PromptPopup tipView : tipViews.values()) {
            tipView.dismiss();
        }
        tipViews.clear();
    }

    public static boolean showPromptTip(String tipId, View view, PromptPopup.Direction direction, boolean markSeen) {
        if (shouldShowTip(tipId)) {
            // Built on the anchor view's context and tracked under its tip id before showing, so
            // it blocks other tips until clearTips removes it.
            PromptPopup popup = new PromptPopup(view.getContext());
            Map<String, String> tipData = loadTipsData().get(tipId);
            String message = tipData.get("message");
            // Dismissing the tooltip window also dismisses the popup itself through this listener.
            PopupWindow.OnDismissListener listener = popup::dismiss;
            popup.tipId = tipId;
            popup.messageText.setText(message);
            popup.tooltip.setOnDismissListener(listener);
            tipViews.put(tipId, popup);
            // Shown on the given side of the view: up, down, left, right, centred (none) or, for
            // auto, wherever there is room.
            popup.show(view, direction);
            // With markSeen false, the tip can show again later once it is no longer tracked.
            if (markSeen) {
                UserTipsObject.addUserTip(tipId);
            }
            return true;
        }
        return false;
    }

    // region Tips for use
    public static boolean showTopicTip(View view) {
        // Each of these helpers passes a fixed tip id, places the prompt above the view and
        // records the tip as seen when it shows.
        return showPromptTip("Android-TopicDropDownPrompt-1", view, PromptPopup.Direction.UP, true);
    }

    public static boolean showCircleAdminTip(View view) {
        return showPromptTip("Android-UserIsAdminOnCircleWallShownFirstTime-1", view, PromptPopup.Direction.UP, true);
    }

    public static boolean showAdminTip(View view) {
        return showCircleAdminTip(view);
    }

    /** Hides every tip on screen. */
    public static void dismissTip() {
        clearTips();
    }

    public static boolean showPosterTip(View view) {
        return showPromptTip("Android-PosterChatSettingsOnChatroomShownFirstTime-2", view, PromptPopup.Direction.UP, true);
    }
    // endregion
}
