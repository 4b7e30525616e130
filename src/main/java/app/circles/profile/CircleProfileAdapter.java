/*
 * Renders a circle profile as a settings-style list, framed by a header with the circle's details
 * and a footer with join or leave actions. The adapter holds the circle, owner and join-request
 * list and hands them, together with listIndex and source, to the two holders on every bind. The
 * footer turns button taps into confirmation dialogs that report RESIGN or LEAVE to the
 * NewsActionListener, or it opens the join-request screen. The header fills in the name, member
 * counts, owner, scope text and score marker, and opens the member or score screens on tap.
 */
package app.circles.profile;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import androidx.core.content.res.ResourcesCompat;

import app.language.DeepLinkRoute;
import app.model2.Circle;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.CircleRequestList;
import app.chat.invite.AppUser;
import app.helpers.AppUtils;
import app.realm.migration.ViewUtils;
import app.news.list.NewsActionListener;
import app.news.list.PositionCallback;
import app.ui.settings.SettingViewHolder;
import app.ui.settings.SettingsAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.circles.join_circle_requests.SendJoinCircleRequestActivity;
import me.velvilio.velvilio.ui.circles.members.CircleMembersActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleConnectivenessScoreActivity;
import me.velvilio.velvilio.ui.circles.profile.CircleFriendMembersActivity;

public class CircleProfileAdapter extends SettingsAdapter {

    public final NewsActionListener actionHandler;
    /**
     * Within the holders, listIndex and source are used only as arguments when launching the
     * join-request and score screens.
     */
    public final int listIndex;
    public final String source;
    public final boolean compact;

    public Circle circle;
    /**
     * owner is not set by the constructor, so it stays null until assigned; both owner and circle
     * are read again on each header or footer bind.
     */
    public User owner;
    public final CircleRequestList joinRequests;

    public CircleProfileAdapter(PositionCallback listener,
                                NewsActionListener actionHandler,
                                Circle circle,
                                CircleRequestList joinRequests,
                                boolean invertedLogic,
                                int listIndex,
                                String source,
                                boolean compact) {
        super(listener, true, invertedLogic);
        this.actionHandler = actionHandler;
        this.circle = circle;
        this.joinRequests = joinRequests;
        this.listIndex = listIndex;
        this.source = source;
        this.compact = compact;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_footer_profile_circle, parent, false);
        return new ProfileFooterViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_profile_circle, parent, false);
        return new ProfileHeaderViewHolder(view);
    }

    /**
     * Binding goes through the base bindItem overload first, and then the separator is shown for
     * every row except the last. For example, with 3 items, rows 0 and 1 get a visible separator,
     * while row 2 keeps whatever state the base bind left.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int index) {
        DeepLinkRoute item = items.get(index);
        SettingViewHolder item_holder = (SettingViewHolder) holder;
        bindItem(item_holder, index, item);
        if (index < (items.size() - 1) && item_holder.separator != null) {
            item_holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        ((ProfileHeaderViewHolder) holder).bind(circle, owner, listIndex, source, compact);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        ((ProfileFooterViewHolder) holder).bind(actionHandler, circle, joinRequests, listIndex, source);
    }

    public static class ProfileFooterViewHolder extends RecyclerView.ViewHolder {

        public final Button requestButton;
        public final Button leaveButton;

        public ProfileFooterViewHolder(View itemView) {
            super(itemView);
            requestButton = itemView.findViewById(R.id.requestToJoinCircleButton);
            leaveButton = itemView.findViewById(R.id.resignFromAdminOrLeaveCircleButton);
        }

        public void bind(NewsActionListener actionHandler, Circle circle,
                  CircleRequestList joinRequests, int listIndex, String source) {
            // currentUserId has equals called on it before any null test, so it must be non-null.
            String currentUserId = AppUser.getCurrentUserId();
            // In this branch the request button is hidden. The leave button is hidden when the
            // current user id equals circle.getLocale() and is shown otherwise; its label reads as
            // resign for private circles and as leave for all others.
            if (circle.isFeatured()) {
                requestButton.setVisibility(View.GONE);
                if (currentUserId.equals(circle.getLocale())) {
                    leaveButton.setVisibility(View.GONE);
                } else {
                    ViewUtils.setRoundedBackground(leaveButton, R.color.DARK_RED_COLOR_990000, 8.0f);
                    leaveButton.setText(circle.isPrivate() ? R.string._CircleProfile_ResignFromAdmin : R.string._CircleProfile_LeaveCircle);
                    leaveButton.setVisibility(View.VISIBLE);
                }
                // The button is re-enabled on every bind because a confirmed tap disables it.
                ViewUtils.setButtonEnabled(leaveButton, true);
                leaveButton.setOnClickListener(v -> {
                    // The dialog is chosen when the tap happens: if getKeywords() contains the
                    // current user id, the resign confirmation is shown; otherwise a leave
                    // confirmation is shown. In both cases, confirming disables the button first
                    // and then reports the action to actionHandler.
                    if (circle.getKeywords().contains(currentUserId)) {
                        AppUtils.showConfirmationDialog(leaveButton.getContext(), R.string._CircleProfile_ResignFromAdminConfirmation,
                                R.string._CircleProfile_ResignFromAdminMenuItem, R.string._Cancel,
                                (dialog, which) -> {
                                    ViewUtils.setButtonEnabled(leaveButton, false);
                                    actionHandler.onNewsAction(circle, NewsActionListener.NewsAction.RESIGN);
                                });
                    } else {
                        // The leave wording is picked in this order: the keep-access text when
                        // isKeepAccessOnLeave holds, then the normal text when postCount is not 0,
                        // and the secret-circle text when postCount is 0.
                        AppUtils.showConfirmationDialog(leaveButton.getContext(),
                                AppUtils.isKeepAccessOnLeave(circle, CachedUser.getCurrentUser()) ? R.string._CircleProfile_LeaveCircleKeepAccessConfirmation
                                : circle.getPostCount() != 0 ? R.string._CircleProfile_LeaveCircleConfirmation
                                : R.string._CircleProfile_LeaveSecretCircleConfirmation,
                                R.string._CircleProfile_LeaveCircleMenuItem, R.string._Stay,
                                (dialog, which) -> {
                                    ViewUtils.setButtonEnabled(leaveButton, false);
                                    actionHandler.onNewsAction(circle, NewsActionListener.NewsAction.LEAVE);
                                });
                    }
                });
            } else {
                // Outside the featured branch, the leave button is always hidden and the footer
                // view is made visible. The request button is shown only when isNewCircleMember
                // holds.
                leaveButton.setVisibility(View.GONE);
                itemView.setVisibility(View.VISIBLE);
                if (AppUtils.isNewCircleMember(circle)) {
                    // A request counts as already sent when the sent-requests string contains the
                    // circle's object id. A null string is replaced with an empty one, so contains
                    // returns false. A request list that fails isManagedValid is treated as having
                    // no request sent.
                    if (ParseCloud.isManagedValid(joinRequests)) {
                        String outgoingRequests = joinRequests.getCircleIdsListWithSentJoinCircleRequests() != null ?
                                joinRequests.getCircleIdsListWithSentJoinCircleRequests() : "";
                        if (outgoingRequests.contains(circle.getObjectId())) {
                            requestButton.setText(R.string._CircleProfile_JoinCircleRequestPending);
                            ViewUtils.setRoundedBackground(requestButton, R.color.DEEP_BLUE_COLOR_163654, 8.0f);
                            ViewUtils.setButtonEnabled(requestButton, false);
                        } else {
                            // Whether the label offers an auto-approvable join is decided by
                            // isShareable for the cached current user.
                            requestButton.setText(AppUtils.isShareable(circle, CachedUser.getCurrentUser()) ?
                                    R.string._CircleProfile_RequestToJoinAutoApprovable : R.string._CircleProfile_RequestToJoin);
                            ViewUtils.setRoundedBackground(requestButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
                            ViewUtils.setButtonEnabled(requestButton, true);
                        }
                    } else {
                        requestButton.setText(AppUtils.isShareable(circle, CachedUser.getCurrentUser()) ?
                                R.string._CircleProfile_RequestToJoinAutoApprovable : R.string._CircleProfile_RequestToJoin);
                        ViewUtils.setRoundedBackground(requestButton, R.color.PURE_GREEN_COLOR_389C42, 8.0f);
                        ViewUtils.setButtonEnabled(requestButton, true);
                    }

                    requestButton.setVisibility(View.VISIBLE);
                } else {
                    ViewUtils.setButtonEnabled(requestButton, false);
                    requestButton.setVisibility(View.GONE);
                }
                // The click listener is attached on every non-featured bind, including when the
                // button is hidden or disabled.
                requestButton.setOnClickListener(view ->
                        SendJoinCircleRequestActivity.launch(requestButton.getContext(), circle, listIndex, source, 1));
            }
        }

    }

    public static class ProfileHeaderViewHolder extends RecyclerView.ViewHolder {

        public final ImageView logoView;
        public final TextView nameView;
        public final TextView membersView;
        public final TextView ownerView;
        public final TextView scopeTitleView;
        public final TextView scopeView;
        public final TextView connectivityTitleView;
        public final RelativeLayout connectivityWrapper;
        public final View connectivityBar;
        public final TextView introView;
        public final View separatorView;
        /**
         * These colors are captured in the constructor, before any bind, so a recycled holder that
         * was given the gray no-name color can get its original name colors back.
         */
        private final ColorStateList nameDefaultColors;

        public ProfileHeaderViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.logoImageView);
            nameView = itemView.findViewById(R.id.nameTextView);
            membersView = itemView.findViewById(R.id.membersTextView);
            ownerView = itemView.findViewById(R.id.ownerTextView);
            scopeTitleView = itemView.findViewById(R.id.circleScopeTitleTextView);
            scopeView = itemView.findViewById(R.id.circleScopeTextView);
            connectivityTitleView = itemView.findViewById(R.id.circleConnectivenessScoreTitleTextView);
            connectivityWrapper = itemView.findViewById(R.id.circleConnectivenessScoreWrapper);
            connectivityBar = itemView.findViewById(R.id.circleConnectivenessScoreView);
            introView = itemView.findViewById(R.id.introTextView);
            separatorView = itemView.findViewById(R.id.headerSeparatorView);
            nameDefaultColors = nameView.getTextColors();
        }

        @SuppressLint("SwitchIntDef")
        public void bind(Circle circle, User owner, int listIndex, String source, boolean compact) {
            // compact hides the separator, and further down it also stops the member count from
            // becoming tappable.
            if (compact) {
                separatorView.setVisibility(View.GONE);
            }

            // A circle that fails isUserActive gets a loading placeholder with its detail views
            // hidden, and bind returns early; the logo, the click listeners and the separator are
            // left as they were.
            if (!AppUtils.isUserActive(circle)) {
                nameView.setText(R.string._Loading);
                membersView.setText("");
                ownerView.setText("");
                scopeTitleView.setVisibility(View.GONE);
                scopeView.setVisibility(View.GONE);
                connectivityTitleView.setVisibility(View.GONE);
                connectivityWrapper.setVisibility(View.GONE);
                introView.setVisibility(View.GONE);
                return;
            }

            // The views that the loading path hides are made visible again, since a recycled
            // holder may last have been bound to an inactive circle. introView is handled further
            // down.
            scopeTitleView.setVisibility(View.VISIBLE);
            scopeView.setVisibility(View.VISIBLE);
            connectivityTitleView.setVisibility(View.VISIBLE);
            connectivityWrapper.setVisibility(View.VISIBLE);

            Resources resources = itemView.getResources();

            // Fill the view
            AppUtils.loadPostThumb(logoView, circle.getAvatarUrl(), 80.0f);

            if (!TextUtils.isEmpty(circle.getName())) {
                nameView.setText(circle.getName());
                nameView.setTextColor(nameDefaultColors);
            } else {
                nameView.setText(R.string._CircleProfile_NoName);
                nameView.setTextColor(ResourcesCompat.getColor(resources, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            }

            // The member figure comes from getPriority and the friend figure from the size of the
            // admins list. For example, priority 12 with 3 admins gives the members plural for 12
            // followed by the friends plural for 3, and 0 admins leaves only the members text.
            int membersCount = circle.getPriority();
            int newsAuthorsCount = circle.getAdmins().size();
            String memberCountText = resources.getQuantityString(R.plurals._CircleProfile_Members, membersCount, membersCount);
            if (newsAuthorsCount > 0) {
                memberCountText = new StringBuilder(memberCountText)
                        .append(resources.getQuantityString(R.plurals._CircleProfile_Friends, newsAuthorsCount, newsAuthorsCount))
                        .toString();
            }

            // The count becomes tappable only when the header is not compact and either the user
            // is a circle member, or the post count is not 0 and there is at least one admin
            // entry.
            if (!compact && (AppUtils.isCircleMember(circle) || (circle.getPostCount() != 0 && newsAuthorsCount > 0))) {
                // Arrow marker showing that the member list can be opened
                memberCountText = memberCountText + " &nbsp;<font color=#FFC800><b>&#9654;</b></font>";
                // The listener is attached on every bind so it uses the current circle. At tap time it
                // picks the full member list for members and the friend-members list otherwise.
                membersView.setOnClickListener(view -> {
                    if (AppUtils.isCircleMember(circle)) {
                        AppUtils.startActivityWithString(membersView.getContext(), CircleMembersActivity.class,
                                "circleId", circle.getObjectId());
                    } else {
                        AppUtils.startActivityWithString(membersView.getContext(), CircleFriendMembersActivity.class,
                                "circleId", circle.getObjectId());
                    }
                });
            }

            // The text is parsed as HTML so that the appended markup renders; a plain count passes
            // through the same call unchanged.
            membersView.setText(AppUtils.fromHtmlText(memberCountText));

            // The owner's display name, with "?" passed as the fallback argument, fills both the
            // owner label and every scope string below.
            String ownerName = AppUtils.getDisplayName(owner, "?", 0);
            ownerView.setText(
                    String.format(
                            resources.getString(R.string._Circles_OwnerLabel),
                            ownerName
                    )
            );

            // The scope text is chosen from postCount and viewCount. With postCount 1, viewCount 2
            // means friends can join instantly, and any other viewCount means they must request.
            // With postCount 2, viewCount 2 lets friends join instantly while friends of friends
            // request, viewCount 3 lets both join instantly, and any other value has both request.
            // Any other postCount gives the secret text; for example, postCount 2 with viewCount 5
            // shows that both groups can request.
            switch (circle.getPostCount()) {
                case 1:
                    scopeView.setText(
                            String.format(resources.getString(
                                    circle.getViewCount() == 2 ?
                                        R.string._CircleProfile_ScopeFriendsCanInstantlyJoin : R.string._CircleProfile_ScopeFriendsCanRequestToJoin
                                ), ownerName)
                    );
                    break;
                case 2:
                    switch (circle.getViewCount()) {
                        case 2:
                            scopeView.setText(
                                    String.format(resources.getString(R.string._CircleProfile_ScopeFriendsCanInstantlyJoinFriendsOfFriendsCanRequestToJoin), ownerName)
                            );
                            break;
                        case 3:
                            scopeView.setText(
                                    String.format(resources.getString(R.string._CircleProfile_ScopeFriendsAndFriendsOfFriendsCanInstantlyJoin), ownerName)
                            );
                            break;
                        default:
                            scopeView.setText(
                                    String.format(resources.getString(R.string._CircleProfile_ScopeFriendsAndFriendsOfFriendsCanRequestToJoin), ownerName)
                            );
                            break;
                    }
                    break;
                default:
                    scopeView.setText(
                            String.format(resources.getString(R.string._CircleProfile_ScopeSecret), ownerName)
                    );
                    break;
            }

            // The bar width is the screen width in dp minus 32 and 26 dp, converted back to
            // pixels.
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int fullWidthPx = AppUtils.dpToPx(displayMetrics.widthPixels / displayMetrics.density
                    - 32.0f - 26.0f);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) connectivityBar.getLayoutParams();
            // Shift the score marker along the bar according to the score in [-1, 1]
            double floatWidthPx = fullWidthPx * ((circle.getScore() + 1.0) / 2) - layoutParams.width;
            int marginPx = (int) Math.floor(Math.max(floatWidthPx, 0));
            // Negative results clamp to 0, and a zero margin is applied as well.
            if (marginPx >= 0) {
                layoutParams.leftMargin = marginPx;
            }
            // The title and the bar area both open the score screen with the same circle id,
            // listIndex and source.
            connectivityTitleView.setOnClickListener(view ->
                    CircleConnectivenessScoreActivity.start(connectivityTitleView.getContext(), circle.getObjectId(), listIndex, source));
            connectivityWrapper.setOnClickListener(view ->
                    CircleConnectivenessScoreActivity.start(connectivityWrapper.getContext(), circle.getObjectId(), listIndex, source));

            // The intro shows the circle's category when it is non-empty and is hidden otherwise,
            // so a recycled holder doesn't keep showing earlier text.
            if (!TextUtils.isEmpty(circle.getCategory())) {
                introView.setText(circle.getCategory());
                introView.setVisibility(View.VISIBLE);
            } else {
                introView.setVisibility(View.GONE);
            }
        }

    }

}
