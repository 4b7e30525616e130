/*
 * Drives the poll screen's list. A header shows the author, the question and a prompt, then come
 * one row per option, then a footer with vote controls and totals. The current PollDataState
 * chooses which layouts are inflated and how rows and footer are bound: NOT_VOTED shows checkable
 * options, and every other state shows percentage bars for friend and/or overall votes. Callers
 * push totals and a state through updateState and set the isLoadingVotes and isMyVoteShown flags,
 * which binding reads. Option-row taps are forwarded as positions to the PositionCallback.
 */
package app.poll.ui;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.realm.migration.DateFormatter;
import app.realm.migration.ViewUtils;
import app.chat.invite.AppUser;
import app.chat.message.ComposerState;
import app.model2.CircleBundle;
import app.model2.Post;
import app.model2.User;
import app.data.realm.CachedUser;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.posts.polls.PollFooterAfterVoteViewHolder;
import me.velvilio.velvilio.ui.posts.polls.PollFooterBeforeVoteViewHolder;
import me.velvilio.velvilio.ui.posts.polls.PollHeaderViewHolder;

public class PollAdapter extends HeaderFooterAdapter {

  @NonNull
  public final Post post;

  @NonNull
  public final List<ComposerState> options;

  @NonNull
  public final PositionCallback listener;

  /**
   * Total voter count. It is the denominator for the overall bars and feeds the footer summary.
   */
  public int votesCount;
  /**
   * Friend voter count. It is the denominator for the friend bars and, minus one, gives the friend
   * number in the footer summary.
   */
  public int friendVotesCount;
  /**
   * While this is true, a non-pinned footer shows a progress bar in place of the friends button
   * and uses the "not loaded" summary.
   */
  public boolean isLoadingVotes;
  /**
   * In pinned polls this gates the current-user vote label on option rows and switches the
   * show/hide-my-vote button text.
   */
  public boolean isMyVoteShown;

  @NonNull
  public PollDataState state;

  public PollAdapter(@NonNull Post post, @NonNull List<ComposerState> options, @NonNull PositionCallback listener) {
    this.post = post;
    this.votesCount = 0;
    this.friendVotesCount = 0;
    this.options = options;
    this.listener = listener;

    // Starting at DATA_UNAVAILABLE gives the before-vote footer and keeps the clone button from
    // being shown in the header.
    this.state = PollDataState.DATA_UNAVAILABLE;

    // Both flags are inherited from HeaderFooterAdapter and reserve the header and footer
    // positions around the option rows.
    hasHeader = true;
    hasFooter = true;
  }

  /**
   * The constructor never sets itemCount, so the option rows are counted here. Passing refresh as
   * false updates the values without redrawing.
   */
  public void updateState(int totalVoterCount, int friendVoterCount, @NonNull PollDataState state, boolean refresh) {
    votesCount = totalVoterCount;
    friendVotesCount = friendVoterCount;
    this.state = state;
    itemCount = options.size();

    if (refresh)
      refreshData();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder createHeaderHolder(@NonNull ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_poll, parent, false);
    return new PollHeaderViewHolder(v);
  }

  /**
   * All option rows share one view type taken from the state. A state change followed by a refresh
   * therefore makes new holders with the other layout.
   */
  @Override
  public int getItemType(int position) {
    return PollDataState.getValue(state);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
    PollDataState type = PollDataState.fromValue(viewType);

    View v;

    // Every state except NOT_VOTED, including DATA_UNAVAILABLE, uses the after-vote layout,
    // matching the else branch in bindItem.
    if (type == PollDataState.NOT_VOTED) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_single_poll_option_before_vote, parent, false);
      return new PollOptionViewHolder.PollOptionBeforeVoteViewHolder(v);
    } else {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_single_poll_option_after_vote, parent, false);
      return new PollOptionViewHolder.PollOptionAfterVoteViewHolder(v);
    }
  }

  @Override
  public RecyclerView.ViewHolder createFooterHolder(@NonNull ViewGroup parent) {
    View v;

    // DATA_UNAVAILABLE and NOT_VOTED share the before-vote footer, and all voted states get the
    // after-vote footer. The same split is used in bindFooter.
    if (state == PollDataState.DATA_UNAVAILABLE || state == PollDataState.NOT_VOTED) {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_footer_poll_before_vote, parent, false);
      return new PollFooterBeforeVoteViewHolder(v);
    } else {
      v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_footer_poll_after_vote, parent, false);
      return new PollFooterAfterVoteViewHolder(v);
    }
  }

  @Override
  public void bindHeader(@NonNull RecyclerView.ViewHolder holder) {
    PollHeaderViewHolder viewHolder = (PollHeaderViewHolder)holder;
    // Cloning is hidden while there is no data. Before voting only the author can clone, and in
    // any voted state anyone can. For example, a non-author viewing a NOT_VOTED poll gets false.
    boolean canClonePoll = this.state != PollDataState.DATA_UNAVAILABLE && !(this.state == PollDataState.NOT_VOTED && !post.getAuthor().getObjectId().equals(AppUser.getCurrentUserId()));
    Resources resources = viewHolder.itemView.getResources();
    User author = post.getAuthor();
    CircleBundle poll = post.getBundle();

    // An invalid author gets a silver background and "?" instead of an avatar and name.
    if (AppUtils.isUserValid(author)) {
      AppUtils.loadAvatar(viewHolder.mPosterAvatarImageView, author.getAvatarUrl(), 40.f, author.getChatsInfoBubbleColorIndex());
      viewHolder.mPosterDisplayNameTextView.setText(AppUtils.getDisplayName(author, "?", 0));
    } else {
      viewHolder.mPosterAvatarImageView.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.SILVER_COLOR_EFEFF4, null));
      viewHolder.mPosterDisplayNameTextView.setText("?");
    }

    viewHolder.mPostTimePassedTextView.setText(DateFormatter.formatTimeAgoSince(resources, post.getCreatedAt(), R.string._Posted));

    if (canClonePoll) {
      viewHolder.mClonePollButton.setVisibility(View.VISIBLE);
      ViewUtils.setRoundedBackground(viewHolder.mClonePollButton, R.color.PURE_GREEN_COLOR_389C42, 4.f);
      viewHolder.mClonePollButton.setOnClickListener(v -> viewHolder.clonePoll(post, v));
    }

    viewHolder.mPollQuestionTextView.setText(poll.getBundleName());

    // Pinned polls use the anonymous wording. isEditable then picks the multiple-selection prompt
    // over the single-selection one.
    if (poll.isPinned()) {
      viewHolder.mPollPromptTextView.setText(poll.isEditable() ? R.string._Polls_AnonymousMultipleSelectionPrompt
          : R.string._Polls_AnonymousSingleSelectionPrompt);
    } else {
      viewHolder.mPollPromptTextView.setText(poll.isEditable() ? R.string._Polls_MultipleSelectionPrompt
          : R.string._Polls_SingleSelectionPrompt);
    }
  }

  @Override
  public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position) {
    ComposerState item = options.get(position);

    // Before voting, item.finished marks an option as selected and picks the checked box drawable.
    if (this.state == PollDataState.NOT_VOTED) {
      PollOptionViewHolder.PollOptionBeforeVoteViewHolder viewHolder = (PollOptionViewHolder.PollOptionBeforeVoteViewHolder)holder;

      viewHolder.optionCheckBox.setImageResource(item.finished ? R.drawable.check_box_multiple_selected_18 : R.drawable.check_box_18);
      viewHolder.optionTextView.setText(item.owner.getRole());
    } else {
      // The current-user vote label shows for options with loading set. In a pinned poll it shows
      // only once isMyVoteShown is true.
      boolean showsProgress = !(post.getBundle().isPinned() && !isMyVoteShown) && item.loading;
      PollOptionViewHolder.PollOptionAfterVoteViewHolder viewHolder = (PollOptionViewHolder.PollOptionAfterVoteViewHolder)holder;

      // Bar width budget: screen width in dp minus 48 and 75 dp, converted back by dpToPx. For
      // example, 1080 px at density 3 gives 360 - 123 = 237 dp.
      DisplayMetrics displayMetrics = viewHolder.itemView.getResources().getDisplayMetrics();
      // widest the percentage bars may get
      int maxBarWidth = AppUtils.dpToPx(displayMetrics.widthPixels / displayMetrics.density - 48.f - 75.f);

      viewHolder.optionLabelTextView.setText(item.owner.getRole());
      viewHolder.currentUserVoteTextView.setVisibility(showsProgress ? View.VISIBLE : View.GONE);

      // OVERALL_VOTES hides the friend section. Every other voted state shows it with its bar,
      // percentage and voter names.
      if (this.state == PollDataState.OVERALL_VOTES) {
        viewHolder.friendsVotersWrapper.setVisibility(View.GONE);
        viewHolder.visibleVotersTextView.setVisibility(View.GONE);
      } else {
        float friendsRatio;

        // With no friend votes, the ratio is fixed at 0 to avoid dividing by zero, so the bar has
        // zero width.
        if (friendVotesCount > 0) {
          friendsRatio = (float)item.getLoadedCount() / friendVotesCount;
        } else {
          friendsRatio = 0.f;
        }

        ViewGroup.LayoutParams layoutParams = viewHolder.friendsVotersPercentageBarView.getLayoutParams();
        layoutParams.width = (int)(maxBarWidth * friendsRatio);
        viewHolder.friendsVotersPercentageBarView.setLayoutParams(layoutParams);

        // Math.ceil rounds up, so 3 of 8 friends gives 37.5 and shows "38% (3)". Three options at
        // 1/3 each show 34% each, which sums to 102.
        String percentage = (int)Math.ceil(friendsRatio * 100.f) + "% (" + item.getLoadedCount() + ")";
        viewHolder.friendsVotersPercentageTextView.setText(percentage);

        Resources resources = viewHolder.itemView.getResources();

        // Whether any name is shown depends on pendingIds being empty, while the names themselves
        // are read from items.
        if (item.pendingIds.isEmpty()) {
          viewHolder.visibleVotersTextView.setText(resources.getString(R.string._Polls_NoOneVoted));
          viewHolder.visibleVotersTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
        } else {
          StringBuilder builder = new StringBuilder();

          for (User voter : item.items) {
            if (AppUtils.isUserValid(voter)) {
              builder.append(AppUtils.getDisplayName(voter, "?", 0));
            } else {
              builder.append("?");
            }

            List<User> visibleVoters = item.items;

            // A comma follows every name except one whose id equals the last voter's id. For
            // example, voters A, B and C give "A, B, C".
            if (!voter.getObjectId().equals(visibleVoters.get(visibleVoters.size() - 1).getObjectId())) {
              builder.append(", ");
            }
          }

          viewHolder.visibleVotersTextView.setText(builder.toString());
          viewHolder.visibleVotersTextView.setTextColor(ResourcesCompat.getColor(resources, R.color.IOS_DARK_GRAY_COLOR_555555, null));
        }

        viewHolder.friendsVotersWrapper.setVisibility(View.VISIBLE);
        viewHolder.visibleVotersTextView.setVisibility(View.VISIBLE);
      }

      // FRIENDS_AND_ME_VOTES hides the overall section. The other voted states show it.
      if (this.state == PollDataState.FRIENDS_AND_ME_VOTES) {
        viewHolder.overallVotersWrapper.setVisibility(View.GONE);
      } else {
        float overallRatio;

        // The overall ratio divides by votesCount, guarded at 0. For example, 5 of 20 votes gives
        // a bar a quarter of maxBarWidth and "25% (5)".
        if (votesCount > 0) {
          overallRatio = (float)item.getTotalCount() / votesCount;
        } else {
          overallRatio = 0.f;
        }

        ViewGroup.LayoutParams layoutParams = viewHolder.overallVotersPercentageBarView.getLayoutParams();
        layoutParams.width = (int)(maxBarWidth * overallRatio);
        viewHolder.overallVotersPercentageBarView.setLayoutParams(layoutParams);

        String percentage = (int)Math.ceil(100.f * overallRatio) + "% (" + item.getTotalCount() + ")";
        viewHolder.overallVotersPercentageTextView.setText(percentage);
        viewHolder.overallVotersWrapper.setVisibility(View.VISIBLE);
      }
    }

    // The listener captures the position at bind time and reports that value when tapped.
    holder.itemView.setOnClickListener(v -> listener.onPositionSelected(position));
  }

  /**
   * This only stores the flag. The footer changes only after the caller triggers a redraw.
   */
  public void setLoadingVotes(boolean isLoadingVotes) {
    this.isLoadingVotes = isLoadingVotes;
  }

  @Override
  public void bindFooter(@NonNull RecyclerView.ViewHolder holder) {
    // The last argument to bind is true only when some option is selected and the author's id is
    // in neither the current user's chat id text nor member id text.
    if (this.state == PollDataState.DATA_UNAVAILABLE || this.state == PollDataState.NOT_VOTED) {
      boolean hasSelectedAnyOption = false;

      for (ComposerState item : options) {
        if (item.finished) {
          hasSelectedAnyOption = true;
          break;
        }
      }

      ((PollFooterBeforeVoteViewHolder)holder).bind(post, this.state, votesCount, friendVotesCount,
          hasSelectedAnyOption &&
              !CachedUser.getCurrentUser().getChatIdText().contains(post.getAuthor().getObjectId()) &&
              !CachedUser.getCurrentUser().getMemberIdText().contains(post.getAuthor().getObjectId()));
      return;
    }

    // The follow button is hidden when the post is hidden, when its tags contain the current
    // user's id, or when it has no likes and the author is not a contact.
    boolean userWontFollow = post.isHidden() || post.getPostTags().contains(AppUser.getCurrentUserId()) || (post.getLikeCount() == 0 && !CachedUser.isContact(post.getAuthor().getObjectId()));
    // A registered followPost job for this post means a follow update is running. The button is
    // then disabled and the progress bar shown.
    boolean isUpdating = UpdateJobRegistry
        .getInstance()
        .get(ServerModelUpdateJob.taskKey(post.getObjectId(), "followPost")) != null;

    PollFooterAfterVoteViewHolder viewHolder = (PollFooterAfterVoteViewHolder)holder;
    Resources resources = viewHolder.itemView.getResources();

    // Pinned polls drop the overall and friends toggles and offer the show-my-vote toggle plus the
    // follow button.
    if (post.getBundle().isPinned()) {
      viewHolder.mOverallVotesButton.setVisibility(View.GONE);
      viewHolder.mFriendsAndMeVotesButton.setVisibility(View.GONE);
      viewHolder.mLoadPollVotesProgressBar.setVisibility(View.GONE);
      viewHolder.mShowMyVoteButton.setText(isMyVoteShown ? R.string._Polls_HideMyVote : R.string._Polls_ShowMyVote);
      viewHolder.mShowMyVoteButton.setVisibility(View.VISIBLE);

      if (userWontFollow) {
        viewHolder.mFollowPostButton.setVisibility(View.GONE);
        viewHolder.mFollowPostProgressBar.setVisibility(View.GONE);
      } else {
        ViewUtils.setButtonEnabled(viewHolder.mFollowPostButton, !isUpdating);
        viewHolder.mFollowPostButton.setVisibility(View.VISIBLE);
        viewHolder.mFollowPostProgressBar.setVisibility(isUpdating ? View.VISIBLE : View.GONE);
      }
    } else {
      // For non-pinned polls, the view button that is not active is dimmed to 25% alpha, and the
      // friends button gives way to a progress bar while votes load.
      if (isLoadingVotes) {
        viewHolder.mLoadPollVotesProgressBar.setVisibility(View.VISIBLE);
        viewHolder.mFriendsAndMeVotesButton.setVisibility(View.GONE);
      } else {
        viewHolder.mLoadPollVotesProgressBar.setVisibility(View.GONE);
        viewHolder.mFriendsAndMeVotesButton.setAlpha(this.state == PollDataState.OVERALL_VOTES ? 0.25f : 1.f);
        viewHolder.mFriendsAndMeVotesButton.setVisibility(View.VISIBLE);
      }

      viewHolder.mShowMyVoteButton.setVisibility(View.GONE);
      viewHolder.mFollowPostButton.setVisibility(View.GONE);
      viewHolder.mFollowPostProgressBar.setVisibility(View.GONE);
      viewHolder.mOverallVotesButton.setAlpha(this.state == PollDataState.FRIENDS_AND_ME_VOTES ? 0.25f : 1.f);
      viewHolder.mOverallVotesButton.setVisibility(View.VISIBLE);
    }

    // A total of one shows the "only by myself" text. Otherwise the current user is subtracted.
    // For example, votesCount 4 and friendVotesCount 2 give 3 people and 1 friend.
    if (votesCount == 1) {
      viewHolder.mVotesInfoTextView.setText(R.string._Polls_StatsAfterVoteOnlyByMyself);
    } else {
      // counts below leave out the current user
      int otherVotesCount = votesCount - 1;
      // "People" is used only above 1, so 0 others gets the singular. The friend word below is
      // singular only at exactly 1.
      String people = resources.getString(otherVotesCount > 1 ? R.string._Polls_People : R.string._Polls_Person);

      if (post.getBundle().isPinned()) {
        viewHolder.mVotesInfoTextView.setText(resources.getString(R.string._Polls_StatsAfterAnonymousVote,
            Integer.valueOf(otherVotesCount), people));
      } else if (isLoadingVotes) {
        viewHolder.mVotesInfoTextView.setText(resources.getString(R.string._Polls_StatsAfterVoteNotLoaded,
            Integer.valueOf(otherVotesCount), people));
      } else {
        int otherFriendVotesCount = friendVotesCount - 1;
        String friends = resources.getString(otherFriendVotesCount != 1 ? R.string._Polls_Friends : R.string._Polls_Friend);

        viewHolder.mVotesInfoTextView.setText(resources.getString(R.string._Polls_StatsAfterVote,
            Integer.valueOf(otherVotesCount), people, Integer.valueOf(otherFriendVotesCount), friends));
      }
    }
  }
}
