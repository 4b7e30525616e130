/*
 * Shows the current user's unread join requests, grouped by the circles they administer, and keeps
 * that list in step with local data and server jobs. onCreate queries the circles, then loadItems
 * flattens each circle that has unread invitations into a header row followed by its invitation
 * rows. The resulting list object is handed to the adapter, so removals made on delete show up
 * without reassigning it. A local broadcast receiver, registered and unregistered through the base
 * class hooks, rebuilds the list on request notifications and redraws rows when server update jobs
 * begin or finish. The activity finishes itself once no circles or no unread requests remain.
 */
package me.velvilio.velvilio.ui.circles.join_circle_requests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.parse.ParseObject;

import app.chat.invite.AppUser;
import app.chat.invite.JoinCircleRequest;
import app.data.realm.Circle;
import app.data.realm.CircleInvitation;
import app.analytics.AnalyticsTracker;
import app.notification.NotificationHelper;
import app.circles.joinrequests.CircleSectionedAdapter;
import app.news.list.ItemRef;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

public class PendingJoinCircleRequestsActivity extends AbstractJoinCircleRequestsActivity implements NewsActionListener {
    public CircleSectionedAdapter adapter;
    public BroadcastReceiver receiver;
    /**
     * Unread request count per circle id, filled by loadItems. onNewsAction decrements it on
     * delete and reads the old value to decide whether the circle's header row must go too.
     */
    public final Map<String, Integer> unreadCounts = new HashMap<>();
    /**
     * Flattened rows: a Circle entry with position 5 as a section header, then one
     * CircleInvitation entry with position 12 per request. Indexes here are the adapter positions,
     * because the adapter is given this same list.
     */
    public List<ItemRef> items = new ArrayList<>();
    /**
     * Realm results from onCreate; refresh finishes the activity when this is empty.
     */
    public RealmResults<Circle> circles;

    @Override
    public void registerReceiver() {
        super.registerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Refresh the requests list as soon as a new request notification arrives
        intentFilter.addAction(getString(R.string.KCDidReceiveAndFetchJoinCircleRequestNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));
        // The receiver is built once and reused, so registering again after unregisterReceiver
        // does not create a second instance.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(PendingJoinCircleRequestsActivity.this.getString(R.string.KCDidReceiveJoinCircleRequestNotification))) {
                            PendingJoinCircleRequestsActivity.refreshFrom(PendingJoinCircleRequestsActivity.this);
                        } else if (action.equals(getString(R.string.KCDidReceiveAndFetchJoinCircleRequestNotification))) {
                            PendingJoinCircleRequestsActivity.refreshFrom(PendingJoinCircleRequestsActivity.this);
                        } else if (action.equals(getString(R.string.KCServerModelUpdateJobWillBeginNotification))) {
                            // Job notifications are ignored until onCreate has created the
                            // adapter.
                            if (adapter != null) {
                                // The property name picks the handling: unreadAdminIds redraws
                                // everything, while accepted redraws only the invitation row whose
                                // request id matches the job id.
                                String propertyName = intent.getStringExtra("serverModelUpdateJobPropertyName");
                                if (!TextUtils.isEmpty(propertyName)) {
                                    if (propertyName.equals("unreadAdminIds")) {
                                        adapter.refreshData();
                                    } else if (propertyName.equals("accepted")) {
                                        String requestId = intent.getStringExtra("serverModelUpdateJobId");
                                        for (ItemRef itemRef : items) {
                                            // Only position-12 entries hold a CircleInvitation, so
                                            // the position check must come before the cast.
                                            if (itemRef.position == 12 && ((CircleInvitation) itemRef.item).getRequestId().equals(requestId)) {
                                                // indexOf gives the adapter position, because items
                                                // and the adapter share order.
                                                int positionInAdapter = items.indexOf(itemRef);
                                                // Redrawing the row makes the view holder read the
                                                // update job registry again, where the accepted job
                                                // changes the accept button and the unread dot.
                                                adapter.notifyItemChanged(positionInAdapter);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (action.equals(getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                            if (adapter != null) {
                                String propertyName = intent.getStringExtra("serverModelUpdateJobPropertyName");
                                if (!TextUtils.isEmpty(propertyName)) {
                                    // When a job of either kind finishes, the whole adapter is
                                    // refreshed, because the stored request has changed.
                                    if (propertyName.equals("unreadAdminIds") || propertyName.equals("accepted")) {
                                        adapter.refreshData();
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }
        // LocalBroadcastManager only delivers intents sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterReceiver() {
        super.unregisterReceiver();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * For each circle, queries the invitations with a matching circleId that are not read. Circles
     * with none are skipped. Example: A has 2 unread, B has 0 and C has 1, which gives items [A,
     * a1, a2, C, c1], unreadCounts {A:2, C:1} and circleIds [A, C].
     */
    public final void loadItems() {
        // Cleared first so that a circle with no unread requests left keeps no old count.
        unreadCounts.clear();
        List<ItemRef> _itemRefs = new ArrayList<>();
        List<String> circleIds = new ArrayList<>();
        // For every circle,
        for (Circle circle : circles) {
            // check whether there are any unread requests
            Realm realm = VelvilioApp.instance.getRealm();
            RealmQuery<CircleInvitation> query = realm.where(CircleInvitation.class);
            query.equalTo("circleId", circle.readObjectId());
            query.equalTo("read", false);
            query.equalTo("read", false);
            RealmResults<CircleInvitation> requests = query.findAll();
            if (requests.isEmpty()) {
                // Skip this circle if there are no unread requests
                continue;
            }
            // If found, then load
            unreadCounts.put(circle.readObjectId(), requests.size());
            _itemRefs.add(new ItemRef(circle, 5));
            for (CircleInvitation request : requests) {
                _itemRefs.add(new ItemRef(request, 12));
            }
            // Collect this circle id
            circleIds.add(circle.readObjectId());
        }
        // items is replaced only when something was found, and notifications for the listed
        // circles are cancelled. With nothing to show, the activity closes and items keeps its
        // previous list.
        if (!_itemRefs.isEmpty()) {
            this.items = _itemRefs;
            NotificationHelper.INSTANCE.cancelJoinedChats(this, circleIds);
        } else {
            finish();
        }
    }

    /**
     * loadItems swaps in a new list, so adapter.items must be reassigned and itemCount synced
     * before notifyDataSetChanged, or the adapter would keep drawing the old list.
     */
    public final void refresh() {
        if (!circles.isEmpty()) {
            loadItems();
            adapter.items = items;
            adapter.itemCount = adapter.items.size();
            adapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_join_circle_requests);
        ButterKnife.bind(this);
        initToolbar();
        setTitleRes(R.string._CircleSettings_JoinCircleRequests);
        // Setup recycler view
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f, false, false));
        adapter = new CircleSectionedAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // Load items
        Realm realm = VelvilioApp.instance.getRealm();
        RealmQuery<Circle> query = realm.where(Circle.class);
        query.notEqualTo("scope", 0);
        query.equalTo("adminIdsList", AppUser.getCurrentUserId(), Case.SENSITIVE);
        circles = query.findAll();
        // Same steps as refresh, without the empty-circles check; loadItems still finishes the
        // activity when no unread request is found.
        loadItems();
        adapter.items = items;
        adapter.itemCount = adapter.items.size();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCircleUpdated(String circleId) {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return, since read or accepted states may have changed while the
        // activity was hidden.
        adapter.refreshData();
    }

    @Override
    public void onNewsAction(Object item, NewsActionListener.NewsAction action) {
        if (action == NewsActionListener.NewsAction.ACCEPT) {
            acceptJoinRequest((CircleInvitation) item);
        } else if (action == NewsActionListener.NewsAction.DELETE) {
            CircleInvitation joinCircleRequest = (CircleInvitation) item;
            // The analytics flag is true when the deleted request was already accepted or expired.
            AnalyticsTracker.trackDeleteJoinCircleRequest(joinCircleRequest.isAccepted() || joinCircleRequest.isExpired());
            String requestId = joinCircleRequest.getRequestId();
            // Find the JoinCircleRequest object which equals to the given JoinCircleRequest and remove it
            for (ItemRef itemRef : items) {
                if (itemRef.position == 12) {
                    CircleInvitation request = (CircleInvitation) itemRef.item;
                    if (request.getRequestId().equals(requestId)) {
                        int itemRefPositionInAdapter = items.indexOf(itemRef);
                        items.remove(itemRefPositionInAdapter);
                        // itemCount must match the shortened list before notifyItemRemoved, or the
                        // adapter's count and its data would disagree.
                        adapter.itemCount = items.size();
                        adapter.notifyItemRemoved(itemRefPositionInAdapter);
                        // IMPORTANT: Decrement the pending requests count and remove the section header if it is the last request
                        int pendingRequestsCount = unreadCounts.get(request.getCircleId());
                        unreadCounts.put(request.getCircleId(), pendingRequestsCount - 1);
                        if (pendingRequestsCount == 1) {
                            int circleSectionItemRefPosition = -1;
                            for (ItemRef sectionItemRef : items) {
                                if (sectionItemRef.position == 5 &&
                                        ((Circle) sectionItemRef.item).readObjectId().equals(request.getCircleId())) {
                                    circleSectionItemRefPosition = items.indexOf(sectionItemRef);
                                    break;
                                }
                            }
                            if (circleSectionItemRefPosition != -1) {
                                items.remove(circleSectionItemRefPosition);
                                adapter.itemCount = items.size();
                                adapter.notifyItemRemoved(circleSectionItemRefPosition);
                            }
                        }
                        // Decrement current user's circle invitation pending badge for this circle
                        if (!joinCircleRequest.isRead()) {
                            // The pending badge goes down only for a request that was still
                            // unread.
                            JoinCircleRequest.decrementPendingBadge(joinCircleRequest.getCircleId());
                        }
                        // Delete the local and remote join request
                        CircleInvitation.deleteRequest(requestId);
                        ParseObject.createWithoutData(JoinCircleRequest.class, requestId).deleteInBackground();
                        // Close the activity if this is the last request
                        if (items.isEmpty()) {
                            PendingJoinCircleRequestsActivity.this.finish();
                        }
                        // Returning right away ends the for-each over items, which was changed
                        // inside the loop; going on would throw ConcurrentModificationException.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Static wrapper the receiver calls to refresh this activity.
     */
    public static void refreshFrom(PendingJoinCircleRequestsActivity activity) {
        activity.refresh();
    }

}
