/*
 * Keeps the news feed as one shared map from category to News list, seeded with empty latest,
 * friends and my lists on creation. addItem and removeItem broadcast
 * KCAllNewsDidUpdateNotification only when they actually change a list.
 */
package app.parse.cache;

import com.parse.ParseCloud;

import app.chat.invite.News;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.velvilio.velvilio.R;

public class NewsFeedCache extends HashMap<String, List<News>> {
    public static NewsFeedCache instance;

    public static NewsFeedCache getInstance() {
        if (instance == null) {
            instance = new NewsFeedCache();
            initCategories();
        }
        return instance;
    }

    /**
     * Uses instance directly, so getInstance must have created it first. Calling it again swaps in
     * empty lists and drops the feed.
     */
    public static void initCategories() {
        instance.put("latest", new ArrayList<>());
        instance.put("friends", new ArrayList<>());
        instance.put("my", new ArrayList<>());
    }

    public static void removeItem(String category, News item) {
        List<News> list = getInstance().get(category);
        // Categories other than the three seeded ones give null here, leaving the feed and
        // listeners untouched.
        if (list != null && list.contains(item)) {
            list.remove(item);
            ParseCloud.broadcastLocalById(R.string.KCAllNewsDidUpdateNotification);
        }
    }

    public static void addItem(String category, News item) {
        List<News> list = getInstance().get(category);
        if (list != null && !list.contains(item)) {
            list.add(item);
            // Newest first, by submission date or creation date when not submitted
            Collections.sort(list, (first, second) -> {
                Date secondSubmitted = second.getDate("submittedAt");
                Date secondDate = secondSubmitted == null ? second.getCreatedAt() : secondSubmitted;
                Date firstSubmitted = first.getDate("submittedAt");
                return secondDate.compareTo(firstSubmitted == null ? first.getCreatedAt() : firstSubmitted);
            });

            ParseCloud.broadcastLocalById(R.string.KCAllNewsDidUpdateNotification);
        }
    }
}
