/*
 * References a feed post, and optionally one of its comments, inside a chat message through [p]
 * markup carrying [id] and [cmid] tags. handleStatusResult serves as a continuation on a lookup
 * task. It reads the task's result map, sets status, circleIds and userId to describe how the
 * current user can reach the post, then resolves the given promise. status starts at 0 and keeps
 * that value until a lookup succeeds.
 */
package app.chat.message;

import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import app.outline.ToStringHelper;

import app.data.realm.CachedUser;
import app.data.realm.LocalPost;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostAttachment implements Attachment {
    public static final Pattern POST_PATTERN = Pattern.compile("\\A\\[p].+\\[/p]\\z");

    public static final Pattern ID_PATTERN = Pattern.compile("\\[id](.+)\\[/id]");

    public static final Pattern COMMENT_ID_PATTERN = Pattern.compile("\\[cmid](.+)\\[/cmid]");

    public String commentId;

    public List<String> circleIds;

    public String postId;

    public int status = 0;

    public String userId;

    public PostAttachment() {
    }

    public PostAttachment(String postId) {
        this.postId = postId;
    }

    @Override
    public Attachment fromMarkup(String str, String str2) {
        PostAttachment post = new PostAttachment();
        post.parseMarkup(str);
        return post;
    }

    @Override
    public String toMarkup() {
        StringBuilder builder = ToStringHelper.newBuilder("[p][id]");
        // A null postId is appended as the text null, not as an empty tag.
        builder.append(this.postId);
        builder.append("[/id]");
        // The comment tag is added only when commentId is not empty.
        return ToStringHelper.appendPairAndBuild(builder,
                !TextUtils.isEmpty(this.commentId) ? ToStringHelper.appendPairAndBuild(ToStringHelper.newBuilder("[cmid]"), this.commentId, "[/cmid]") : "",
                "[/p]");
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.postId);
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Unlike the id-first parsers of the other attachments, this reads the comment id even when no
     * post id tag is found.
     */
    public void parseMarkup(String content) {
        Matcher matcher = ID_PATTERN.matcher(content);
        if (matcher.find()) {
            this.postId = matcher.group(1);
        }
        matcher = COMMENT_ID_PATTERN.matcher(content);
        if (matcher.find()) {
            this.commentId = matcher.group(1);
        }
    }

    @Override
    public float getHeight() {
        return isEmpty() ? 60.0F : 300.0F;
    }

    /**
     * On a faulted task, the error goes to the promise and the fields stay unchanged. When the map
     * holds a post, the cached LocalPost's feed id is checked against the current user's id lists.
     * It gives 9 if that id is in the chat ids and the post is not hidden, and 10 if it is in the
     * member ids and the post is not hidden. Otherwise it gives 1 with userId set, plus the post's
     * links as circleIds when it has likes.
     */
    public Void handleStatusResult(TaskCompletionSource taskCompletionSource, Task task) throws Exception {
        if (task.isFaulted()) {
            taskCompletionSource.setError(task.getError());
        } else {
            Map map = (Map) task.getResult();
            if (map.get("post") != null) {
                LocalPost localPost = (LocalPost) map.get("localPost");
                if (CachedUser.getCurrentUser().getChatIdText().contains(localPost.getFeedSettings().getId())
                        && !localPost.isHidden()) {
                    this.status = 9;
                } else if (!CachedUser.getCurrentUser().getMemberIdText().contains(localPost.getFeedSettings().getId())
                        || localPost.isHidden()) {
                    if (localPost.getLikeCount() > 0) {
                        this.circleIds = localPost.getLinks();
                    }
                    this.userId = localPost.getFeedSettings().getId();
                    this.status = 1;
                } else {
                    this.status = 10;
                }
            } else if (map.get("isDeleted") == null || !((Boolean) map.get("isDeleted")).booleanValue()) {
                if (map.get("hiddenFromWall") == null || !((Boolean) map.get("hiddenFromWall")).booleanValue()) {
                    if (map.get("canRequestToJoinCircleIds") != null) {
                        this.circleIds = (List) map.get("canRequestToJoinCircleIds");
                        this.status = 5;
                    } else if (map.get("canNotRequestToJoinCircleIds") != null) {
                        this.circleIds = (List) map.get("canNotRequestToJoinCircleIds");
                        this.status = 6;
                    } else if (map.get("isPrivate") == null || !((Boolean) map.get("isPrivate")).booleanValue()) {
                        if (map.get("userId") != null) {
                            this.userId = (String) map.get("userId");
                            this.status = 8;
                        } else if (map.get("currentUserBlockedPoster") != null) {
                            this.status = 9;
                        } else if (map.get("currentUserBlockedByPoster") != null) {
                            this.status = 10;
                        } else {
                            this.status = 11;
                        }
                    } else {
                        this.status = 7;
                    }
                } else {
                    this.status = 4;
                }
            } else {
                this.status = 3;
            }
            // Reached only on success, after status has been set.
            taskCompletionSource.setResult((Object) null);
        }
        return null;
    }

    @Override
    public float getMinHeight() {
        return 0.0F;
    }
}
