/*
 * Drives the post search and system-tag filter screens under Robolectric against the backend
 * reached through Server, and checks which posts each screen lists. Each test logs in a fresh user
 * and saves posts through the app's Post object or Server.rest. It then builds the screen from an
 * Intent carrying ids and a hashtag or filter, and reads the whole view tree as text through
 * SinglePostTest.screen. Assertions rest on words made unique with System.nanoTime, so posts left
 * by other runs on the same backend can't match. The 3000dp-tall screen qualifier lets lists lay
 * out many rows at once. shownOnceContains polls until the expected words appear.
 */
package me.velvilio.velvilio.ui.posts.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.chat.invite.AppUser;
import app.core.main.data.parse.Post;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.Server;
import me.velvilio.velvilio.ui.create_post.CreatePostTest;
import me.velvilio.velvilio.ui.posts.single.SinglePostTest;
import me.velvilio.velvilio.ui.users.profile.UserProfileTest;

/** Job 8: a hashtag search among one user's posts lists only the posts with that hashtag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class SearchUserPostsTest {

    @Test
    public void findsTheUsersPostsWithTheHashtag() throws Exception {
        // The helper also logs in the user whose id limits the search. Its post lacks the hashtag,
        // so it serves only as the case that must not show.
        SinglePostTest.loggedInUserWithPost("without the hashtag");
        Post tagged = new Post();
        // nanoTime makes the words unique, so a match can only come from this post.
        tagged.put("words", "tagged post " + System.nanoTime());
        tagged.put("poster", AppUser.getCurrentUser());
        // The tag is stored bare, without '#', the same form the intent extra below passes.
        tagged.put("hashtags", Collections.singletonList("travel"));
        // The post must be on the server before the activity queries it, so the save is awaited.
        Server.await(tagged.saveInBackground());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUserPostsActivity.class)
                .putExtra("userId", AppUser.getCurrentUserId()).putExtra("hashtag", "travel");
        // setup() runs the activity through create, start and resume, so its loading starts here.
        // The settle call follows before the text is read.
        Activity activity = Robolectric.buildActivity(SearchUserPostsActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        // Passing shown as the message prints the whole screen dump when the assertion fails.
        assertTrue(shown, shown.contains(tagged.getString("words")));
        assertFalse(shown, shown.contains("without the hashtag"));
    }

    /** The curated system tag of a user's wall lists only the user's curated posts. */
    @Test
    public void curatedFilterListsOnlyCuratedPosts() throws Exception {
        SinglePostTest.loggedInUserWithPost("not curated");
        Post curated = new Post();
        curated.put("words", "curated post " + System.nanoTime());
        curated.put("poster", AppUser.getCurrentUser());
        // The post is saved plain, and curatedAt is then written over REST rather than through the
        // client Post.
        Server.await(curated.saveInBackground());
        // Curating is the editors' work on the server.
        Server.rest("PUT", "classes/KCPost/" + curated.getObjectId(), new org.json.JSONObject()
                .put("curatedAt", new org.json.JSONObject().put("__type", "Date").put("iso", "2026-01-01T00:00:00.000Z")));

        // Once the app refreshes its user, the user's wall has the curated chip, which opens the filter
        Server.await(AppUser.fetchCurrentUserAndFriends());
        // The wall is opened only after the refreshed user is awaited, since the curated chip
        // depends on it.
        Intent wallIntent = new Intent(RuntimeEnvironment.getApplication(), me.velvilio.velvilio.ui.posts.users.UserWallActivity.class)
                .putExtra("userId", AppUser.getCurrentUserId());
        Activity wall = Robolectric.buildActivity(me.velvilio.velvilio.ui.posts.users.UserWallActivity.class, wallIntent).setup().get();
        Server.settle(3000);
        // The chip is found by its visible text, '#' plus the localized system-tag string, so
        // changing that resource changes what the test looks for.
        me.velvilio.velvilio.ui.users.profile.UserProfileTest.button(wall.getWindow().getDecorView(),
                "#" + wall.getString(me.velvilio.velvilio.R.string._CircleWall_CuratedPostsSystemTag)).performClick();
        // Under Robolectric the click only records the started intent. The filter activity is
        // built from it so it gets exactly the extras the wall sent.
        Intent intent = org.robolectric.Shadows.shadowOf(wall).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagUserPostsActivity.class, intent).setup().get();
        Server.settle(3000);
        String shown = SinglePostTest.screen(activity);
        assertTrue(shown, shown.contains(curated.getString("words")));
        assertFalse(shown, shown.contains("not curated"));
    }

    /** Job 8: a hashtag search in one circle, then the circle's poll system tag, list only the matching posts. */
    @Test
    public void searchesACirclesPostsAndItsPolls() throws Exception {
        // This post is the user's own and tagged travel but belongs to no circle. It must appear
        // only once the scope is Everything.
        Post outside = SinglePostTest.loggedInUserWithPost("outside the circle " + System.nanoTime());
        outside.put("hashtags", Collections.singletonList("travel"));
        Server.await(outside.saveInBackground());
        String me = AppUser.getCurrentUserId();
        // The circle is created directly over REST with the user as owner, sole admin and sole
        // member. members holds _User pointers in Parse's pointer JSON form.
        String circleId = Server.rest("POST", "classes/KCCircle", new org.json.JSONObject()
                .put("name", "Circle " + System.nanoTime()).put("ownerId", me).put("adminIds", new org.json.JSONArray().put(me))
                .put("members", new org.json.JSONArray().put(new org.json.JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", me))))
                .getString("objectId");
        // A pointer-only Circle carrying just the id is what the posts' circles field gets.
        java.util.List<com.parse.ParseObject> circles = Collections.singletonList(
                com.parse.ParseObject.createWithoutData(app.chat.invite.Circle.class, circleId));
        Post tagged = new Post();
        tagged.put("words", "circle travel " + System.nanoTime());
        tagged.put("hashtags", Collections.singletonList("travel"));
        Post poll = new Post();
        poll.put("words", "circle poll " + System.nanoTime());
        // The poll is saved first so the post can point at a stored object.
        com.parse.ParseObject question = app.chat.invite.Poll.createPoll("Tea or coffee?", java.util.Arrays.asList("Tea", "Coffee"), false, false);
        Server.await(question.saveInBackground());
        poll.put("poll", question);
        Post plain = new Post();
        plain.put("words", "circle plain " + System.nanoTime());
        // All three posts share poster and circle. Only tagged has the hashtag and only poll has a
        // poll, so each filter has one post it must show and one it must not.
        for (Post post : new Post[]{tagged, poll, plain}) {
            post.put("poster", AppUser.getCurrentUser());
            post.put("circles", circles);
            Server.await(post.saveInBackground());
        }
        Server.await(app.chat.invite.Circle.fetchCirclesWithIds(circleId));
        Server.await(AppUser.fetchCurrentUserAndFriends());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCirclePostsActivity.class)
                .putExtra("circleId", circleId).putExtra("hashtag", "travel");
        Activity search = Robolectric.buildActivity(SearchCirclePostsActivity.class, intent).setup().get();
        // Returns the latest screen text even if the words never came, so the assertions below
        // report what was shown.
        String shown = shownOnceContains(search, tagged.getString("words"));
        assertTrue(shown, shown.contains(tagged.getString("words")));
        assertFalse(shown, shown.contains(plain.getString("words")));
        assertFalse(shown, shown.contains("outside the circle"));

        // "Everything" picked in the toolbar's drop-down, then the same hashtag submitted, searches outside the circle
        ((android.view.View) search.findViewById(R.id.titleTextView).getParent()).performClick();
        // Row 0 of the scope drop-down is taken as Everything and row 1 as the circle. Reordering
        // the drop-down breaks these clicks.
        androidx.recyclerview.widget.RecyclerView scopes = search.findViewById(R.id.recyclerView);
        CreatePostTest.row(scopes, 0).itemView.performClick();
        ((android.widget.SearchView) search.findViewById(R.id.postHashtagsSearchView)).setQuery("#travel", true);
        // setQuery with submit true fires the query listener. The '#' prefix is typed as a user
        // would, unlike the bare tag in the intent extra.
        shown = shownOnceContains(search, outside.getString("words"));
        assertTrue(shown, shown.contains(outside.getString("words")));

        // The circle picked again, then the hashtag tapped in a result row, searches only the circle
        ((android.view.View) search.findViewById(R.id.titleTextView).getParent()).performClick();
        CreatePostTest.row(scopes, 1).itemView.performClick();
        // The '#travel' button is searched for only inside the circle search fragment, so a tag
        // shown elsewhere is not the one clicked.
        UserProfileTest.button(search.findViewById(R.id.activity_posts_search_circle_fragment), "#travel").performClick();
        // The screen still holds the Everything results at first, and those include the tagged
        // post too. Waiting for the outside post to vanish keeps shownOnceContains below from
        // passing on the stale list.
        long end = System.currentTimeMillis() + 8000;
        while (SinglePostTest.screen(search).contains("outside the circle") && System.currentTimeMillis() < end) {
            Server.settle(100);
        }
        shown = shownOnceContains(search, tagged.getString("words"));
        assertFalse(shown, shown.contains("outside the circle"));
        assertTrue(shown, shown.contains(tagged.getString("words")));

        // The poll filter is its own activity, taking the circle id and a Post.WallFilter value.
        intent = new Intent(RuntimeEnvironment.getApplication(), me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagCirclePostsActivity.class)
                .putExtra("circleId", circleId).putExtra("filter", Post.WallFilter.POLL);
        Activity polls = Robolectric.buildActivity(me.velvilio.velvilio.ui.posts.system_tag_filter.SystemTagCirclePostsActivity.class, intent).setup().get();
        shown = shownOnceContains(polls, poll.getString("words"));
        assertTrue(shown, shown.contains(poll.getString("words")));
        assertFalse(shown, shown.contains(plain.getString("words")));
    }

    /**
     * Polls every 100 ms for up to 8 s until the text contains words. On timeout it returns the
     * last text instead of failing, leaving the verdict to the caller's assertion.
     */
    private static String shownOnceContains(Activity activity, String words) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        String shown = SinglePostTest.screen(activity);
        while (!shown.contains(words) && System.currentTimeMillis() < end) {
            Server.settle(100);
            shown = SinglePostTest.screen(activity);
        }
        return shown;
    }
}
