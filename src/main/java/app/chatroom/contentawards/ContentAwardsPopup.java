/*
 * Builds an action sheet for a chat message that shows the users named in its attachments as
 * horizontal avatars and, for other users' messages, an award button with quota and countdown. The
 * constructor inflates popup_window_content_awards_main into the base sheet's container and
 * resolves each attachment name to a User for the avatar list. It reads the shared static state in
 * ContentAwardObject (loaded, availableCount, maxCount, refreshDate, refreshInterval) to pick the
 * button's style and the time until the next award. A touch on the avatar list opens
 * ContentAwardGiversActivity with the attachment names. Only the button outlives the constructor
 * as a field; every other view is local.
 */
package app.chatroom.contentawards;

import androidx.core.content.res.ResourcesCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.chat.invite.AppUser;
import app.chat.invite.ContentAwardObject;
import app.chat.message.ChatMessage;
import app.chat.message.PostSnapshot;
import app.helpers.AppUtils;
import app.model2.User;
import app.news.list.NewsItemDecoration;
import app.ui.base.popups.ActionSheet;
import app.realm.migration.ViewUtils;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.chatroom.content_awards.ContentAwardGiversActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentAwardsPopup extends ActionSheet {
    /**
     * The constructor sets its colors, text and enabled state when the award section shows, and
     * hides it otherwise.
     */
    public final Button giveAwardButton;

    @SuppressLint("InflateParams")
    public ContentAwardsPopup(final Context context, Window window, final ChatMessage message) {
        // The title resource is parsed as HTML before the base sheet gets it, and the base sheet
        // supplies the container used below.
        super(context, AppUtils.fromHtmlText(context.getString(R.string._ChatRoom_ContentAwardsTitle)), window);

        // Inflated with attachToRoot false and then added by hand, so the container's layout
        // params apply and the view is attached once.
        final View contentView = LayoutInflater.from(this.container.getContext()).inflate(R.layout.popup_window_content_awards_main, this.container, false);
        this.container.addView(contentView);

        TextView awardGiversSubtitleTextView = contentView.findViewById(R.id.contentAwardsGiversSubtitle);
        RelativeLayout awardGiversRecyclerViewWrapper = contentView.findViewById(R.id.contentAwardGiversRecyclerViewWrapper);
        RecyclerView awardGiversRecylerView = contentView.findViewById(R.id.contentAwardGiversRecyclerView);
        View awardsSpacerView = contentView.findViewById(R.id.contentAwardSpacerView);
        TextView giveAwardDescriptionTextView = contentView.findViewById(R.id.giveContentAwardDescriptionTextView);
        this.giveAwardButton = contentView.findViewById(R.id.giveContentAwardButton);
        TextView awardsQuotaTextView = contentView.findViewById(R.id.contentAwardsQuotaTextView);
        TextView nextAwardTextView = contentView.findViewById(R.id.contentAwardsNextGemTextView);
        // Set when the current user's id appears among the attachment names; in the button styling
        // below it is checked before availableCount, so the already-given state wins.
        boolean giveAwardEnabled = false;
        // With no attachments, the subtitle and avatar list are hidden instead.
        if (message.attachmentCount > 0) {
            // linkWrapper gets every attachment name in order and is what the givers screen
            // receives; onlineIds gets only the names whose users report online.
            final ArrayList<String> linkWrapper = new ArrayList<>();
            List<User> users = new ArrayList<>();
            List<String> onlineIds = new ArrayList<>();

            for (final PostSnapshot snapshot : message.attachments) {
                linkWrapper.add(snapshot.name);

                // Each attachment name is used as a user id, and the resolved User is added to the
                // avatar list in attachment order.
                User foundUser = AppUtils.findUserById(snapshot.name, null);

                if (foundUser.isOnline()) {
                    onlineIds.add(snapshot.name);
                }

                users.add(foundUser);

                // Once a match is found, the flag check short-circuits the string comparison for
                // the remaining attachments.
                if (!giveAwardEnabled && snapshot.name.equals(AppUser.getCurrentUserId())) {
                    giveAwardEnabled = true;
                }
            }
            // The plural form and the shown number both come from attachmentCount, not from the
            // size of the built list.
            awardGiversSubtitleTextView.setText(context.getResources().getQuantityString(R.plurals._ChatRoom_ContentAwardsGiversSubtitle, message.attachmentCount, message.attachmentCount));

            final SingleUserAvatarAdapter awardGiversAdapter = new SingleUserAvatarAdapter();

            awardGiversRecylerView.setAdapter(awardGiversAdapter);
            awardGiversRecylerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            awardGiversRecylerView.addItemDecoration(new NewsItemDecoration.HorizontalSpacingDecoration(10F));
            // Any touch the list sees opens the givers screen and logs the view; returning true
            // claims the gesture, so the avatar items do not handle it.
            awardGiversRecylerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                    Intent intent = new Intent(context, ContentAwardGiversActivity.class);
                    intent.putStringArrayListExtra("userIds", linkWrapper);
                    context.startActivity(intent);

                    AnalyticsTracker.trackViewContentAwardGivers(message.attachmentCount);
                    return true;
                }
            });

            // itemCount is copied from the list size by hand rather than computed by the adapter,
            // so it is set after items and before refreshData.
            awardGiversAdapter.items = users;
            awardGiversAdapter.itemCount = awardGiversAdapter.items.size();
            awardGiversAdapter.refreshData();
            // Profiles are fetched only for online users, and only when there is at least one.
            if (!onlineIds.isEmpty()) {
                AppUser.fetchUserProfiles(onlineIds);
            }
        } else {
            awardGiversSubtitleTextView.setVisibility(View.GONE);
            awardGiversRecyclerViewWrapper.setVisibility(View.GONE);
        }

        // The award section appears only for messages not sent by the current user and once
        // ContentAwardObject has loaded; in every other case all award views are hidden.
        if (!message.isSentByMe && ContentAwardObject.loaded) {
            long additionalWindow = 0L;
            // A negative count pushes the next award one refreshInterval later per award below
            // zero: availableCount -2 with an interval of 3600000 adds 7200000 to the refresh time
            // in milliseconds.
            if (ContentAwardObject.availableCount < 0) {
                additionalWindow = (-ContentAwardObject.availableCount) * ContentAwardObject.refreshInterval;
            }
            long refreshDate = ContentAwardObject.refreshDate.getTime() + additionalWindow;
            // Milliseconds left, turned into whole seconds and clamped at zero: 5430000 ms gives
            // 5430 s, so hours is 1 and minutes is 90 % 60 = 30.
            double timeRemaining = refreshDate - (new Date()).getTime();
            timeRemaining = Math.max(Math.floor(timeRemaining / 1000), 0);
            int hours = (int) Math.floor(timeRemaining / 3600.0);
            int minutes = (int) Math.floor(timeRemaining / 60) % 60;
            String nextAwardDisplay;

            // Only the largest unit is shown, so the 1 h 30 min example displays just 1 with the
            // hour suffix, and anything under a minute shows "<1" with the minute suffix.
            if (hours > 0) {
                nextAwardDisplay = hours + context.getString(R.string._ChatRoom_ContentAwardsNextGemHour);
            } else if (minutes > 0) {
                nextAwardDisplay = minutes + context.getString(R.string._ChatRoom_ContentAwardsNextGemMinute);
            } else {
                nextAwardDisplay = "<1" + context.getString(R.string._ChatRoom_ContentAwardsNextGemMinute);
            }

            // Three states: already given (grey background, green text, disabled), awards left
            // (green, enabled), or none left (grey, disabled, with the countdown in the label).
            if (giveAwardEnabled) {
                ViewUtils.setRoundedBackground(this.giveAwardButton, R.color.DARK_SILVER_COLOR_E5E5EA, 6F);
                this.giveAwardButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.PURE_GREEN_COLOR_389C42, null));
                this.giveAwardButton.setText(R.string._ChatRoom_ContentAwardsGiveGemButtonAlreadyGiven);
                this.giveAwardButton.setEnabled(false);
            } else if (ContentAwardObject.availableCount > 0) {
                ViewUtils.setRoundedBackground(this.giveAwardButton, R.color.PURE_GREEN_COLOR_389C42, 6F);
                this.giveAwardButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.WHITE_COLOR_FFFFFF, null));
                this.giveAwardButton.setText(R.string._ChatRoom_ContentAwardsGiveGemButton);
                this.giveAwardButton.setEnabled(true);
            } else {
                ViewUtils.setRoundedBackground(this.giveAwardButton, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, 6F);
                this.giveAwardButton.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.WHITE_COLOR_FFFFFF, null));
                this.giveAwardButton.setText(String.format(context.getString(R.string._ChatRoom_ContentAwardsGiveGemButtonNoGem), nextAwardDisplay));
                this.giveAwardButton.setEnabled(false);
            }

            // Negative counts show as 0 in the quota, so a count of -2 reads as 0 out of maxCount.
            awardsQuotaTextView.setText(String.format(context.getString(R.string._ChatRoom_ContentAwardsQuota), Math.max(ContentAwardObject.availableCount, 0), ContentAwardObject.maxCount));
            nextAwardTextView.setText(String.format(context.getString(R.string._ChatRoom_ContentAwardsNextGem), nextAwardDisplay));

            // The spacer shows only when the avatar section above is visible.
            awardsSpacerView.setVisibility(message.attachmentCount > 0 ? View.VISIBLE : View.GONE);
        } else {
            giveAwardDescriptionTextView.setVisibility(View.GONE);
            this.giveAwardButton.setVisibility(View.GONE);
            awardsQuotaTextView.setVisibility(View.GONE);
            nextAwardTextView.setVisibility(View.GONE);
            awardsSpacerView.setVisibility(View.GONE);
        }

    }
}
