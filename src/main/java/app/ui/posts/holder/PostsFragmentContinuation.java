/*
 * Bolts continuation that passes a completed fetch task to PostsAbstractFragment.saveFetchedPost
 * and returns null, along with the fragment tag and post id given at construction. The constructor
 * takes the tag first and the post id second.
 */
package app.ui.posts.holder;

import bolts.Continuation;
import bolts.Task;

import me.velvilio.velvilio.ui.posts.common.PostsAbstractFragment;

public final class PostsFragmentContinuation implements Continuation {
    private final String postId;

    private final String tag;

    public PostsFragmentContinuation(String fragmentTag, String postId) {
        this.tag = fragmentTag;
        this.postId = postId;
    }

    @Override
    public final Object then(Task task) throws Exception {
        PostsAbstractFragment.saveFetchedPost(this.tag, this.postId, task);
        return null;
    }
}
