/*
 * Binds a list of contact requests into a RecyclerView built on HeaderFooterAdapter, with one row
 * type for requests and a load-more footer. setRequests swaps in the list and item count. bindItem
 * then fills each recycled SingleFriendRequestViewHolder with the sender's avatar and name, a
 * relative request time, a sentence saying where the request came from, an optional message, and
 * the accept, delete and mark-as-read controls. Row state combines the request's own flags with
 * pending entries in the shared UpdateJobRegistry, so a row already shows an accept or read that
 * has been queued but not yet confirmed. Clicks go to the holder, which receives the
 * NewsActionListener given to the constructor.
 */
package app.friendrequests.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.User;
import app.data.realm.CachedUser;
import app.data.realm.ContactRequest;
import app.helpers.AppUtils;
import j.b.a.h.cache.ServerModelUpdateJob;
import j.b.a.h.cache.UpdateJobRegistry;
import app.realm.migration.DateFormatter;
import app.news.list.HeaderFooterAdapter;
import app.news.list.NewsActionListener;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.general.recycler_view.RecyclerViewFooterViewHolder;
import me.velvilio.velvilio.ui.users.friend_requests.SingleFriendRequestViewHolder;

/**
 * Adapter for the list of friend requests.
 */
public class FriendRequestsAdapter extends HeaderFooterAdapter {
    /**
     * Handed to the holder on accept and delete clicks; bindItem copies it to a local so the click
     * lambdas capture it.
     */
    public final NewsActionListener actionListener;
    /**
     * Starts empty so a bind before setRequests sees zero rows; setRequests replaces this
     * reference rather than copying elements into it.
     */
    public List<ContactRequest> requests = new ArrayList<>();
    /**
     * Read only in bindFooter, so a change shows only once the footer is bound again.
     */
    public boolean hasMore;
    
    public FriendRequestsAdapter(NewsActionListener actionListener) {
        super();
        this.actionListener = actionListener;
        // The footer row is always present; hasMore decides in bindFooter whether its content is
        // visible.
        this.hasFooter = true;
    }
    
    public void setRequests(List<ContactRequest> requests) {
        // Passing null throws a NullPointerException on the next line; itemCount, a base-class
        // field, is updated from the new list before the full redraw.
        this.requests = requests;
        this.itemCount = this.requests.size();
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemType(int position) {
        // Every request row uses the same view type, so createItemHolder ignores viewType.
        return 0;
    }
    
    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
        // No header holder is built, and bindHeader likewise does nothing.
        return null;
    }
    
    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
    
    }
    
    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_holder_user_requests_single_request, parent, false);
        return new SingleFriendRequestViewHolder(view);
    }
    
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on createItemHolder producing only SingleFriendRequestViewHolder for
        // item rows.
        SingleFriendRequestViewHolder requestHolder = (SingleFriendRequestViewHolder) holder;
        ContactRequest request = requests.get(position);
        NewsActionListener listener = actionListener;
        // Storing the request on the holder lets its click handlers act on the bound request;
        // every later read in this method goes through this field.
        requestHolder.friendRequest = request;
        CachedUser user = requestHolder.friendRequest.getFromUser();
        // An invalid sender gets a cleared image, a silver placeholder background and "?" as the
        // name, so a recycled row never keeps the previous sender's avatar.
        if (AppUtils.isUserValid((User) user)) {
            AppUtils.loadAvatar(requestHolder.mAvatarImageView, user.getAvatarUrl(), 40.0F, user.getAvatarColor());
            requestHolder.mDisplayNameTextView.setText(AppUtils.getDisplayName(user, "?", 0));
        } else {
            requestHolder.mAvatarImageView.setImageDrawable(null);
            requestHolder.mAvatarImageView.setBackgroundColor(ResourcesCompat.getColor(requestHolder.context.getResources(), R.color.SILVER_COLOR_EFEFF4, null));
            requestHolder.mDisplayNameTextView.setText("?");
        }
        // Listeners are reassigned on every bind because holders are reused across positions.
        requestHolder.mAvatarImageView.setOnClickListener(v -> requestHolder.onSenderClicked(v));
        requestHolder.mDisplayNameTextView.setOnClickListener(v -> requestHolder.onSenderClicked(v));
        requestHolder.mRequestTimeTextView.setText(DateFormatter.formatTimeAgoSince(requestHolder.resources, requestHolder.friendRequest.getCreatedAt(), R.string._Requested));
        // The blue unread dot shows only for a request that is unread, not accepted, not expired,
        // and has neither an accept job nor a read job queued. For example, an unread pending
        // request whose read job is already queued hides the dot before the server confirms.
        if (!requestHolder.friendRequest.isRead() && !requestHolder.friendRequest.isAccepted() && !requestHolder.friendRequest.isExpired()
                && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(requestHolder.friendRequest.getObjectId(), "accepted")) == null) {
            requestHolder.mBadgeBlueDotImageView.setVisibility(UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(requestHolder.friendRequest.getObjectId(), "read")) != null ? View.GONE : View.VISIBLE);
        } else {
            requestHolder.mBadgeBlueDotImageView.setVisibility(View.GONE);
        }
        
        TextView requestSourceTextView = requestHolder.mRequestSourceTextView;
        String userName = AppUtils.getDisplayName(requestHolder.friendRequest.getFromUser(), "", R.string._ThisUser);
        int source = requestHolder.friendRequest.getSource();
        // Source codes are grouped in ranges of one hundred
        String sourceText;
        // Each hundred picks a family, exact codes pick a variant, and any other code falls to
        // that family's default. For example, 301 enters the 300 branch, matches 301 and gets
        // SourceFacebook, while 550 enters the 500 branch, matches none of 500 to 504 and gets
        // SourceShareContactDefault. Codes below 100 or from 900 up reach SourceUnspecified.
        if (source >= 100 && source < 200) {
            // Code 100 and any unlisted 1xx code both produce the user-profile text; only 101
            // differs.
            if (source == 100) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceUserProfile), userName);
            } else if (source == 101) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceUserWall), userName);
            } else {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceUserProfile), userName);
            }
        } else if (source >= 200 && source < 300) {
            sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceSignUpInvite), userName);
        } else if (source >= 300 && source < 400) {
            if (source == 300) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceContacts), userName);
            } else if (source == 301) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceFacebook), userName);
            } else {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceUserMatchDefault), userName);
            }
        } else if (source >= 400 && source < 500) {
            sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceSearchUsers), userName);
        } else if (source >= 500 && source < 600) {
            if (source == 500) {
                // Code 500 adds a second format argument, the display name of the user looked up
                // from getSourceInfo().
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceBusinessCard), userName,
                        AppUtils.getDisplayName(AppUtils.findUser(requestHolder.friendRequest.getSourceInfo(), null), "", R.string._SomeoneSmall));
            } else if (source == 501) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceUsersBundle), userName);
            } else if (source == 502) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceQRCode), userName,
                        requestHolder.getSenderName(requestHolder.resources, requestHolder.friendRequest.getSourceInfo()));
            } else if (source == 503) {
                // Codes 503 and 504 format the same direct-link string, with the sender name taken
                // from the source info as the second argument.
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceDirectLink), userName,
                        requestHolder.getSenderName(requestHolder.resources, requestHolder.friendRequest.getSourceInfo()));
            } else if (source == 504) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceDirectLink), userName,
                        requestHolder.getSenderName(requestHolder.resources, requestHolder.friendRequest.getSourceInfo()));
            } else {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceShareContactDefault), userName);
            }
        } else if (source >= 600 && source < 700) {
            // The suggested-friends text takes no format argument, unlike most branches; code 702
            // below is the same.
            sourceText = requestHolder.context.getString(R.string._FriendRequests_SourceSuggestedFriends);
        } else if (source >= 700 && source < 800) {
            if (source == 700) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceSinglePost), userName);
            } else if (source == 701) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceSinglePostNoAccess), userName);
            } else if (source == 702) {
                sourceText = requestHolder.context.getString(R.string._FriendRequests_SourcePrivatePost);
            } else if (source == 703) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourcePostJoinedUsers), userName);
            } else if (source == 704) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourcePollOptionVoters), userName);
            } else {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourcePostDefault), userName);
            }
        } else if (source >= 800 && source < 900) {
            if (source == 800) {
                // Codes 800 and 802 insert the circle name from the source info as a second
                // argument; 801 and every other 8xx code get the circle default.
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceCircleMembers), userName,
                        requestHolder.getCircleName(requestHolder.friendRequest.getSourceInfo()));
            } else if (source == 802) {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceJoinCircleRequest), userName,
                        requestHolder.getCircleName(requestHolder.friendRequest.getSourceInfo()));
            } else {
                sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceCircleDefault), userName);
            }
        } else {
            sourceText = String.format(requestHolder.context.getString(R.string._FriendRequests_SourceUnspecified), userName);
        }
        requestSourceTextView.setText(sourceText);
        requestHolder.mRequestSourceTextView.setOnClickListener(v -> requestHolder.onRequestClicked(v));
        
        // A null or empty message hides the view, so a recycled row never shows an old message.
        if (!TextUtils.isEmpty(requestHolder.friendRequest.getMessage())) {
            requestHolder.mRequestMessageTextView.setText(requestHolder.friendRequest.getMessage());
            requestHolder.mRequestMessageTextView.setVisibility(View.VISIBLE);
        } else {
            requestHolder.mRequestMessageTextView.setVisibility(View.GONE);
        }
        
        // Expiry is checked first, so an expired request shows Expired even if it is also
        // accepted.
        if (requestHolder.friendRequest.isExpired()) {
            requestHolder.mAcceptTextView.setText(R.string._Expired);
            requestHolder.mAcceptTextView.setTextColor(ResourcesCompat.getColor(requestHolder.context.getResources(), R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            requestHolder.mAcceptTextView.setTypeface(null, Typeface.NORMAL);
            requestHolder.mAcceptTextView.setEnabled(false);
        } else if (!requestHolder.friendRequest.isAccepted()
                && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(requestHolder.friendRequest.getObjectId(), "accepted")) == null) {
            // Reached only when the request is neither expired nor accepted and no accept job is
            // queued.
            requestHolder.mAcceptTextView.setText(R.string._Accept);
            requestHolder.mAcceptTextView.setTextColor(ResourcesCompat.getColor(requestHolder.context.getResources(), R.color.DARK_GREEN_COLOR_006C00, null));
            requestHolder.mAcceptTextView.setTypeface(null, Typeface.BOLD);
            requestHolder.mAcceptTextView.setEnabled(true);
            requestHolder.mAcceptTextView.setOnClickListener(v -> requestHolder.onAcceptClicked(listener, v));
        } else {
            // Covers both a confirmed acceptance and one still pending in the registry, so the
            // button is disabled as soon as an accept job is queued.
            requestHolder.mAcceptTextView.setText(R.string._Accepted);
            requestHolder.mAcceptTextView.setTextColor(ResourcesCompat.getColor(requestHolder.context.getResources(), R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
            requestHolder.mAcceptTextView.setTypeface(null, Typeface.NORMAL);
            requestHolder.mAcceptTextView.setEnabled(false);
        }
        
        requestHolder.mDeleteTextView.setText(R.string._Delete);
        requestHolder.mDeleteTextView.setOnClickListener(v -> requestHolder.onDeleteClicked(listener, v));
        
        // Mark-as-read is offered only while the request is unaccepted, unexpired and unread and
        // has neither a read job nor an accept job queued, so it disappears as soon as either job
        // is registered.
        if (!requestHolder.friendRequest.isAccepted() && !requestHolder.friendRequest.isExpired() && !requestHolder.friendRequest.isRead()
                && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(requestHolder.friendRequest.getObjectId(), "read")) == null
                && UpdateJobRegistry.getInstance().get(ServerModelUpdateJob.propertyKey(requestHolder.friendRequest.getObjectId(), "accepted")) == null) {
            requestHolder.mMarkAsReadOrUnreadTextView.setVisibility(View.VISIBLE);
            requestHolder.mMarkAsReadOrUnreadTextView.setOnClickListener(v -> requestHolder.onMarkAsReadClicked(v));
        } else {
            requestHolder.mMarkAsReadOrUnreadTextView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
        // The instanceof check leaves any other footer holder untouched; the load-more footer is
        // visible only while hasMore is true.
        if (holder instanceof RecyclerViewFooterViewHolder.LoadMore) {
            ((RecyclerViewFooterViewHolder.LoadMore) holder).setFooterVisible(hasMore);
        }
    }
    
    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_footer, parent, false);
        // Both colour arguments are the same silver resource.
        return new RecyclerViewFooterViewHolder.LoadMore(view, R.color.SILVER_COLOR_EFEFF4, R.color.SILVER_COLOR_EFEFF4);
    }
}
