package app.core.main.data.parse.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.invite.News;
import app.core.main.data.parse.NewsSource;
import app.parse.cache.NewsFeedCache;

/**
 * News sources by news id, taken from the news lists held in NewsFeedCache. An entry, once made,
 * keeps its followed state.
 */
public class NewsSourceCache {
    private static final Map<String, NewsSource> sources = new HashMap<>();

    public static synchronized Map<String, NewsSource> getSources() {
        for (List<News> newsList : NewsFeedCache.getInstance().values()) {
            for (News news : newsList) {
                if (news.getObjectId() != null && !sources.containsKey(news.getObjectId())) {
                    sources.put(news.getObjectId(), new NewsSource(news.getSourceName(), false));
                }
            }
        }
        return sources;
    }
}
