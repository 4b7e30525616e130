/*
 * Drives MainActivity under Robolectric against the test server to check the home tab. Each test
 * seeds server rows through Server.rest or Parse saves, builds the activity and settles. It then
 * reads the screen text or the rows and post wrappers of the HomeNewsFragment. The first test
 * covers wall posts, the draft prompt and the bookmarks tab of the news header. The second covers
 * paging, refresh and the pending join request alert, and the third following a post and finding
 * its chat in the chats tab. The tall screen qualifier lets many rows lay out at once.
 */
package app.ui.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.main.data.parse.Post;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.MainActivity;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.posts.common.SinglePostViewHolder;
import me.velvilio.velvilio.ui.users.main_tab.FriendsTabTest;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;

/** Job 6: the home screen's first tab loads the latest news and the wall of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomePostsTest {

    @Test
    public void postsTabShowsTheWall() throws Exception {
        // Logs in a new user and returns a post of theirs; nanoTime keeps its words unique, so the
        // text check cannot match an earlier run.
        Post post = SinglePostTest.loggedInUserWithPost("on the home wall " + System.nanoTime());
        // News items are the news service's rows on the server.
        String title = "News title " + System.nanoTime();
        // Both news rows list the current user in wantToChatUserIds, so both belong under "My
        // bookmarks"; the inner list is later expected to hold exactly two rows.
        Server.rest("POST", "classes/News", new org.json.JSONObject().put("title", title)
                .put("sourceName", "Daily Test").put("URLString", "https://example.com/news")
                .put("wantToChatUserIds", new org.json.JSONArray().put(app.chat.invite.AppUser.getCurrentUserId())));
        Server.rest("POST", "classes/News", new org.json.JSONObject().put("title", "Second " + title)
                .put("sourceName", "Daily Test").put("URLString", "https://example.com/news2")
                .put("wantToChatUserIds", new org.json.JSONArray().put(app.chat.invite.AppUser.getCurrentUserId())));
        // A draft saved on the create-post screen
        me.velvilio.velvilio.ui.create_post.CreatePostActivity drafting = Robolectric.buildActivity(me.velvilio.velvilio.ui.create_post.CreatePostActivity.class).setup().get();
        ((android.widget.EditText) drafting.findViewById(me.velvilio.velvilio.R.id.wordsEditText)).setText("Half a thought");
        // Answering the leave dialog with the positive button keeps the draft; the main activity
        // is built only after, so the wall can find it.
        CreatePostTest.leave(drafting, androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One long settle lets the wall, the news and the draft state load before the screen text
        // is read once into shown.
        Server.settle(4000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(post.getString("words")));
        // The wall's create-post prompt offers to continue it
        assertTrue(shown, shown.contains(activity.getString(me.velvilio.velvilio.R.string._Walls_CreatePostPromptHasDraft)));
        // This runs after shown was captured, so the assertions below still read the screen from
        // before this screen was left.
        CreatePostTest.leave(Robolectric.buildActivity(me.velvilio.velvilio.ui.create_post.CreatePostActivity.class).setup().get(), androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shown, shown.contains(title));
        // The news header's "My bookmarks" tab, a tap target holding its title, switches to those news
        android.view.View tab = activity.findViewById(me.velvilio.velvilio.R.id.myWantToChatNewsWrapper);
        // The tap target is the wrapper holding the title, so the click below goes to the view a
        // tap on the title lands in.
        org.junit.Assert.assertSame(tab, activity.findViewById(me.velvilio.velvilio.R.id.myWantToChatNewsTitleTextView).getParent());
        tab.performClick();
        Server.settle(500);
        // The underline becoming visible marks the bookmarks tab as selected.
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, activity.findViewById(me.velvilio.velvilio.R.id.myWantToChatNewsUnderlineView).getVisibility());
        // Both bookmarks show whole: the inner list is not cut at a fixed height
        android.view.ViewGroup inner = ((android.view.View) tab.getParent().getParent()).findViewById(me.velvilio.velvilio.R.id.recyclerView);
        // Two child views are the two bookmarked news rows.
        org.junit.Assert.assertEquals(2, inner.getChildCount());
        // The second row's bottom within the list's height shows it is not clipped.
        assertTrue(inner.getChildAt(1).getBottom() <= inner.getHeight());
    }

    /** The home tab pages back to older posts, refreshes with a swipe and shows pending join requests in its header. */
    @Test
    public void pagesRefreshesAndShowsAlerts() throws Exception {
        // The oldest post is saved first and 50 newer ones after it, so the first page is expected
        // to leave it out.
        Post oldest = SinglePostTest.loggedInUserWithPost("oldest on the wall " + System.nanoTime());
        String myId = app.chat.invite.AppUser.getCurrentUserId();
        java.util.List<Post> page = new java.util.ArrayList<>();
        for (int i = 0; i < 50; i++) {
            Post post = new Post();
            post.put("words", "wall post " + i);
            post.put("poster", app.chat.invite.AppUser.getCurrentUser());
            page.add(post);
        }
        // All 50 posts are saved in one batch call, and the test blocks until it completes.
        Server.await(com.parse.ParseObject.saveAllInBackground(page));
        // Someone asks to join a circle that the user runs.
        String circleId = Server.rest("POST", "classes/KCCircle", new org.json.JSONObject().put("name", "Run circle")
                .put("ownerId", myId).put("adminIds", new org.json.JSONArray().put(myId))).getString("objectId");
        // A fresh user to act as the requester.
        String requester = Server.createUser(null).getString("objectId");
        // Neither accepted nor expired, so the request counts as pending; the requester is a _User
        // pointer written as raw JSON.
        Server.rest("POST", "classes/KCJoinCircleRequest", new org.json.JSONObject().put("circleId", circleId)
                .put("accepted", false).put("expired", false)
                .put("requester", new org.json.JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", requester)));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Server.settle(3000);
        // As the realtime handler of a join request does
        me.velvilio.velvilio.VelvilioApp.instance.refreshUnreadCounts();
        // Lets the refreshed counts reach the header before the fragments are searched.
        Server.settle(1500);
        // The home tab fragment is a child of HomeFragment, so both fragment managers are
        // searched; if it is not found, home stays null and the first use below fails.
        HomeNewsFragment home = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                for (androidx.fragment.app.Fragment tab : f.getChildFragmentManager().getFragments()) {
                    if (tab instanceof HomeNewsFragment) home = (HomeNewsFragment) tab;
                }
            }
        }
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(activity.getString(me.velvilio.velvilio.R.string._Walls_PendingJoinCircleRequest)));
        // Before any scrolling, the oldest post is not among the loaded rows.
        assertTrue(!postIds(home).contains(oldest.getObjectId()));
        // The alert is a tap target of height that opens the pending requests
        android.view.View alert = home.mRecyclerView.findViewById(me.velvilio.velvilio.R.id.featureWrapperFrameLayout);
        // A height above zero shows the alert row is laid out, not merely present.
        assertTrue(alert.getHeight() > 0);
        alert.performClick();
        // Clicking the alert starts the pending join requests screen, matched by class name
        // suffix.
        assertTrue(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("PendingJoinCircleRequestsActivity"));

        // Scrolling to the end loads the next page.
        home.mRecyclerView.scrollToPosition(home.adapter.getItemCount() - 1);
        // The lambdas need an effectively final variable, and home was reassigned in the search
        // loop.
        HomeNewsFragment tab = home;
        // The oldest post appears only once the scroll to the last row has loaded the next page.
        until(() -> postIds(tab).contains(oldest.getObjectId()));

        Post fresh = new Post();
        fresh.put("words", "fresh on the wall " + System.nanoTime());
        fresh.put("poster", app.chat.invite.AppUser.getCurrentUser());
        // The new post is saved on the server after paging, so only a refresh can bring it in.
        Server.await(fresh.saveInBackground());
        // The recorded last refetch time is cleared right before the refresh is triggered by
        // calling onRefresh, as a swipe would.
        j.b.a.h.cache.FetchTimeCache.getInstance().setLastRefetchTime(null);
        home.onRefresh();
        until(() -> postIds(tab).contains(fresh.getObjectId()));
    }

    /** A friend's post followed from the home wall (its follow button) is listed in the chats tab's post chats, its messages still to fetch. */
    @Test
    public void followingAPostListsItsChat() throws Exception {
        // The follower lists the friend in friendIds, and the test expects the friend's post among
        // the follower's home rows.
        org.json.JSONObject friend = Server.createUser(new org.json.JSONObject().put("displayName", "Wall Friend"));
        org.json.JSONObject follower = Server.createUser(new org.json.JSONObject().put("displayName", "Follower")
                .put("friendIds", new org.json.JSONArray().put(friend.getString("objectId"))));
        // The follower left the post's chat before, so the button joins again at once (no emoji sheet)
        String words = "Follow me " + System.nanoTime();
        // The follower is already in leftUserIds, so per the comment above the follow button
        // rejoins at once instead of opening the emoji sheet.
        String postId = Server.rest("POST", "classes/KCPost", new org.json.JSONObject().put("words", words)
                .put("poster", new org.json.JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", friend.getString("objectId")))
                .put("leftUserIds", new org.json.JSONArray().put(follower.getString("objectId")))).getString("objectId");
        // A type 1 message from the poster, with the post id as receiverId, gives the post's chat
        // a message the follower has not fetched.
        Server.rest("POST", "classes/KCChatMessage", new org.json.JSONObject().put("type", 1).put("senderId", friend.getString("objectId"))
                .put("receiverId", postId).put("message", "bring a blanket").put("awards", new org.json.JSONArray()));
        Server.await(com.parse.ParseUser.logInInBackground(follower.getString("username"), "secret12"));
        Server.await(app.chat.invite.AppUser.prepareSession());
        // The controller is kept so the activity can be torn down at the end.
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        Server.settle(3000);
        // Finds HomeNewsFragment under HomeFragment; get throws if either is missing.
        HomeNewsFragment home = (HomeNewsFragment) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment)
                .findFirst().get().getChildFragmentManager().getFragments().stream().filter(f -> f instanceof HomeNewsFragment).findFirst().get();
        SinglePostViewHolder cell = null;
        // Walks adapter positions, building each row through CreatePostTest.row, until one is the
        // SinglePostViewHolder for this post; other rows set cell to null so the scan goes on.
        for (int i = 0; i < home.adapter.getItemCount() && (cell == null || !postId.equals(cell.postData.post.getObjectId())); i++) {
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = CreatePostTest.row(home.mRecyclerView, i);
            cell = row instanceof SinglePostViewHolder ? (SinglePostViewHolder) row : null;
        }
        cell.mFollowPostButton.performClick();
        // The follow runs as an update job keyed by post id and "followPost"; its key leaving the
        // registry means the job has finished.
        String job = j.b.a.h.cache.ServerModelUpdateJob.taskKey(postId, "followPost");
        until(() -> j.b.a.h.cache.UpdateJobRegistry.getInstance().get(job) == null);

        ((androidx.viewpager.widget.ViewPager) activity.findViewById(me.velvilio.velvilio.R.id.viewPager)).setCurrentItem(MainActivity.TAB_CHATS);
        // Lets the chats tab be created before its fragment is looked up.
        Server.settle(300);
        app.chats.home.ChatsFragment chats = (app.chats.home.ChatsFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.chats.home.ChatsFragment).findFirst().get();
        // Selects the first page of the chats tab, under which the post chats list is then
        // searched for.
        chats.viewPager.setCurrentItem(0);
        chats.post.list.PostChatsFragment postChats = (chats.post.list.PostChatsFragment) chats.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof chats.post.list.PostChatsFragment).findFirst().get();
        // A one-element array lets the polling lambda keep the last row text for the exact check
        // after it.
        String[] row = {""};
        // Reads an empty string while the list has no rows, so the poll continues until the first
        // row's text holds the post's words.
        until(() -> (row[0] = postChats.mRecyclerView.getAdapter().getItemCount() == 0 ? ""
                : FriendsTabTest.text(CreatePostTest.row(postChats.mRecyclerView, 0).itemView)).contains(words));
        // Not "No messages yet": the chat's messages (the poster's) are still to be fetched
        org.junit.Assert.assertEquals(activity.getString(me.velvilio.velvilio.R.string._Chats_MessagesNotFetched) + "\n" + words + "\n", row[0]);
        // Takes the activity through pause, stop and destroy so it does not outlive the test.
        main.pause().stop().destroy();
    }

    /**
     * Settles in rounds of 100 until the condition holds or 10000 ms have passed by the wall
     * clock; the final assert checks once more, so a condition never met fails.
     */
    private static void until(java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The object ids of the posts behind the fragment's wrappers, in list order.
     */
    private static java.util.List<String> postIds(HomeNewsFragment home) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (app.chat.message.PostChatState wrapper : home.wrappers) {
            ids.add(wrapper.post.getObjectId());
        }
        return ids;
    }
}
