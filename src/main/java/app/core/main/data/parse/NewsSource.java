package app.core.main.data.parse;

import app.core.main.data.parse.cache.NewsSourceCache;

/**
 * The source a news item came from, as cached per news id: its display name and whether the
 * current user follows it.
 */
public class NewsSource {
    private final String name;
    private boolean followed;

    public NewsSource(String name, boolean followed) {
        this.name = name;
        this.followed = followed;
    }

    public String getName() {
        return name;
    }

    public boolean isFollowed() {
        return followed;
    }

    /**
     * Marks the source of the cached news item newsId followed or not; unknown ids are ignored.
     */
    public static void setFollowed(String newsId, boolean followed) {
        NewsSource source = NewsSourceCache.getSources().get(newsId);
        if (source != null) {
            source.followed = followed;
        }
    }
}
