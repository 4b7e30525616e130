/*
 * Lists the voters of one poll option: a header with the poll question and the option's text,
 * followed by rows built from ItemRef entries, with no footer. Each ItemRef's position field picks
 * the row kind. Value 2 is a voter bound as a user row with friend-request state, and 0 is a
 * section title with a Mention all button. Any other value gets a section header view that is left
 * unbound. Taps on voter rows and on visible Mention all buttons report the row position to the
 * PositionCallback.
 */
package app.poll.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseCloud;

import androidx.core.content.res.ResourcesCompat;

import app.realm.migration.ViewUtils;
import app.model2.Member;
import app.model2.Post;
import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.FriendRequestList;
import app.news.list.HeaderFooterAdapter;
import app.news.list.ItemRef;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewViewHolder;
import me.velvilio.velvilio.ui.posts.polls.PollOptionVotersHeaderViewHolder;
import me.velvilio.velvilio.ui.users.common.SingleUserViewHolder;

public class PollOptionVotersAdapter extends HeaderFooterAdapter {

  @NonNull
  public final Post post;

  @NonNull
  public final Member member;

  @Nullable
  public final FriendRequestList friendRequests;

  @NonNull
  public final List<ItemRef> items;

  @NonNull
  public final CachedUser currentUser;

  public final boolean showsMentionAllTop;
  public final boolean showsMentionAllBelow;

  @NonNull
  public final PositionCallback listener;

  public PollOptionVotersAdapter(@NonNull Post post, @NonNull Member member, @NonNull List<ItemRef> items,
                                 boolean showsMentionAllTop, boolean showsMentionAllBelow,
                                 @Nullable FriendRequestList friendRequests,
                                 @NonNull PositionCallback listener) {
    // The current user is read once here and reused for every voter row.
    currentUser = CachedUser.getCurrentUser();
    this.post = post;
    this.member = member;
    this.friendRequests = friendRequests;
    this.items = items;
    this.showsMentionAllTop = showsMentionAllTop;
    this.showsMentionAllBelow = showsMentionAllBelow;
    this.listener = listener;

    this.hasHeader = true;
    this.hasFooter = false;
    // itemCount is set once from the list size when the adapter is built.
    this.itemCount = this.items.size();
  }

  @Override
  public RecyclerView.ViewHolder createHeaderHolder(@NonNull ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_header_poll_option_voters, parent, false);

    return new PollOptionVotersHeaderViewHolder(v);
  }

  @Override
  public RecyclerView.ViewHolder createFooterHolder(@NonNull ViewGroup parent) {
    // hasFooter is false, so no footer holder is expected to be requested.
    return null;
  }

  @Override
  public RecyclerView.ViewHolder createItemHolder(@NonNull ViewGroup parent, int type) {
    // -4: voter row, anything else: section header
    if (type == -4) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.users_single_user_with_button, parent, false);

      return new SingleUserViewHolder.UserActionViewHolder(v);
    } else {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_section_header_text_dark_button, parent, false);

      return new RecyclerViewViewHolder.SectionHeaderDarkButton(v);
    }
  }

  @Override
  public void bindHeader(@NonNull RecyclerView.ViewHolder holder) {
    PollOptionVotersHeaderViewHolder viewHolder = (PollOptionVotersHeaderViewHolder)holder;

    viewHolder.mPollQuestionTextView.setText(post.getBundle().getBundleName());
    viewHolder.mPollOptionTextView.setText(member.getRole());
  }

  @Override
  public void bindFooter(@NonNull RecyclerView.ViewHolder holder) {

  }

  @Override
  public int getItemType(int position) {
    // Only kind 2 gets the voter type. Kind 0 and any other kind share the header type -3.
    ItemRef item = this.items.get(position);

    // item kind 2 is a voter, the rest are section headers
    if (item.position == 2) {
      return -4;
    } else {
      return -3;
    }
  }

  @Override
  public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position) {
    ItemRef item = this.items.get(position);

    if (item.position == 2) {
      // The request-sent flag is true only when friendRequests is a valid managed object whose
      // sent list contains this voter's id. The value 704 and the post id are passed through as
      // they are.
      User friend = (User)item.item;

      ((SingleUserViewHolder.UserActionViewHolder)holder).bindFriendState(friend, null, currentUser,
          ParseCloud.isManagedValid(friendRequests) && friendRequests.getSentRequestsOrEmpty().contains(friend.getObjectId()),
          704,
          post.getObjectId());
      holder.itemView.setOnClickListener(v -> listener.onPositionSelected(position));
    } else if (item.position == 0) {
      RecyclerViewViewHolder.SectionHeaderDarkButton viewHolder = (RecyclerViewViewHolder.SectionHeaderDarkButton)holder;

      viewHolder.mTextView.setText((String)item.item);

      viewHolder.mActionTextView.setText(R.string._Polls_MentionAll);
      ViewUtils.setRoundedBackground(viewHolder.mActionTextView, R.color.PURE_GREEN_COLOR_389C42, 4.f);
      viewHolder.mActionTextView.setTextColor(ResourcesCompat.getColor(viewHolder.mActionTextView.getResources(), R.color.WHITE_COLOR_FFFFFF, null));

      // Mention all shows on a header at position 0 when showsMentionAllTop is set, or on any
      // header past position 1 when showsMentionAllBelow is set. A header at position 1 never
      // shows it.
      if ((position == 0 && showsMentionAllTop) || (position > 1 && showsMentionAllBelow)) {
        viewHolder.mActionTextView.setOnClickListener(v -> listener.onPositionSelected(position));
        viewHolder.mActionTextView.setVisibility(View.VISIBLE);
      } else {
        // This hides the button. Any listener set on this view by an earlier bind stays attached.
        viewHolder.mActionTextView.setVisibility(View.GONE);
      }
    }
  }
}
