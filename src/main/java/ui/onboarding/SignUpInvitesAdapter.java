/*
 * Lists the sign-up invites held by the PostListCache singleton under a plain-text header. Each
 * row shows the inviter and then either an accept button or a final status. Whether an accept is
 * in flight is looked up in UpdateJobRegistry under a task key built from the invite id and
 * "accept". When such a job exists, the row shows a spinner and disables the button. Clicks go to
 * SingleSignUpInviteViewHolder.acceptInvite along with the listener.
 */
package ui.onboarding;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import app.chat.invite.AppUser;
import app.chat.invite.KCSignUpInvite;
import app.parse.cache.PostListCache;
import app.model2.User;
import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.realm.migration.ViewUtils;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import app.outline.ToStringHelper;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewHeaderViewHolder;
import me.velvilio.velvilio.ui.welcome.onboarding.SingleSignUpInviteViewHolder;

public class SignUpInvitesAdapter extends HeaderFooterAdapter {
    public final NewsActionListener listener;

    public SignUpInvitesAdapter(NewsActionListener listener) {
        this.listener = listener;

        // The count is taken from the cache size here, and bindItem reads the cache by the same
        // item positions.
        this.itemCount = PostListCache.getInstance().size();
        this.hasHeader = true;
        this.hasFooter = false;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        View view = ToStringHelper.inflate(parent, R.layout.recycler_view_holder_plain_text, parent, false);
        return new RecyclerViewHeaderViewHolder.PlainText(view);
    }

    /**
     * Returning null goes with hasFooter being false; a footer would need a real holder here.
     */
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        // No footer.
        return null;
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        RecyclerViewHeaderViewHolder.PlainText recyclerViewHolder = (RecyclerViewHeaderViewHolder.PlainText) holder;
        String text = holder.itemView.getResources().
                getString(R.string._SignUpInvite_AcceptInvitesHeaderText);
        recyclerViewHolder.bind(text, R.color.IOS_DARK_GRAY_COLOR_555555, 16, 16);
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // Do nothing.
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = ToStringHelper.inflate(parent, R.layout.users_single_user_with_sign_up_invite, parent, false);
        return new SingleSignUpInviteViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        SingleSignUpInviteViewHolder rowHolder = (SingleSignUpInviteViewHolder) holder;
        KCSignUpInvite invite = PostListCache.getInstance().get(position);

        NewsActionListener listener = this.listener;
        Resources res = rowHolder.itemView.getResources();
        AppUser inviter = invite.getInviter();
        // If the invite's inviter isn't loaded, the user is looked up by its object id instead.
        // That lookup can still give an unavailable user, which the next check handles.
        User inviterUser = AppUtils.isUserLoadedAndAvailable(inviter)
                ? inviter : AppUtils.findUserById(inviter.getObjectId(), null);
        // A loaded inviter gets an avatar at size 40 with its bubble colour index and a display
        // name with "?" as fallback. Otherwise the avatar is cleared to a silver background and
        // the name set to "?", so a recycled row shows nothing of a previous inviter.
        if (AppUtils.isUserLoadedAndAvailable(inviterUser)) {
            AppUtils.loadAvatar(rowHolder.mAvatarImageView, inviterUser.getAvatarUrl(), 40, inviterUser.getChatsInfoBubbleColorIndex());
            rowHolder.mDisplayNameTextView.setText(AppUtils.getDisplayName(inviterUser, "?", 0));
        } else {
            rowHolder.mAvatarImageView.setImageDrawable(null);
            rowHolder.mAvatarImageView.setBackgroundColor(ResourcesCompat.getColor(res, R.color.SILVER_COLOR_EFEFF4, null));
            rowHolder.mDisplayNameTextView.setText("?");
        }

        // A registered job under the key (invite id, "accept") means an accept request is running
        // for this invite.
        Object job = UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.taskKey(invite.getObjectId(), "accept"));
        boolean isAcceptingInvite = job != null;
        rowHolder.mAcceptSignUpInviteProgressBar.setVisibility(isAcceptingInvite ? View.VISIBLE : View.GONE);
        // Expired is tested before accepted, so an invite that is both shows Expired. Each branch
        // sets the visibility of both text views, so a recycled row never keeps the other state's
        // view.
        if (invite.isExpired()) {
            rowHolder.mSignUpInviteActionTextView.setVisibility(View.GONE);
            rowHolder.mSignUpInviteStatusTextView.setText(R.string._SignUpInvite_Expired);
            rowHolder.mSignUpInviteStatusTextView.setVisibility(View.VISIBLE);
        } else if (invite.isAccepted()) {
            rowHolder.mSignUpInviteActionTextView.setVisibility(View.GONE);
            rowHolder.mSignUpInviteStatusTextView.setText(R.string._SignUpInvite_Accepted);
            rowHolder.mSignUpInviteStatusTextView.setVisibility(View.VISIBLE);
        } else {
            rowHolder.mSignUpInviteStatusTextView.setVisibility(View.GONE);
            rowHolder.mSignUpInviteActionTextView.setText(R.string._SignUpInvite_AcceptButton);
            rowHolder.mSignUpInviteActionTextView.setTextColor(ResourcesCompat.getColor(res, R.color.WHITE_COLOR_FFFFFF, null));
            ViewUtils.setRoundedBackground(rowHolder.mSignUpInviteActionTextView, R.color.PURE_GREEN_COLOR_389C42, 8);
            // While an accept is running, the button stays visible but disabled, so the row can't
            // start a second accept for the same invite.
            ViewUtils.setEnabledWithAlpha(rowHolder.mSignUpInviteActionTextView, !isAcceptingInvite);
            // The lambda captures this row's invite, so each bind replaces the listener with one
            // for the current invite.
            rowHolder.mSignUpInviteActionTextView.setOnClickListener(v -> {
                SingleSignUpInviteViewHolder.acceptInvite(listener, invite, v);
            });
            rowHolder.mSignUpInviteActionTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemType(int position) {
        // Single item type.
        return 0;
    }
}
