/*
 * Lets the user add tags to circle posts while the post's existing tags stay fixed. One list shows
 * editedHashtags with originalHashtags passed alongside, another offers the circle's predefined
 * tags, and the user tag section is hidden. Each tap on a predefined tag goes through
 * onNewsAction, which ignores existing tags and refreshes both lists and the done button.
 * returnResult hands back only the newly added tags.
 */
package me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.hashtags.editor.PostHashtagsAdapter;
import app.hashtags.editor.PostHashtagsEditorActivity;
import app.hashtags.editor.PredefinedHashtagsAdapter;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;

import java.util.ArrayList;

import me.velvilio.velvilio.R;

/**
 * 读取、添加（仅本地，不保存到服务器或 Realm）、删除
 */
public class CirclePostHashtagsLimitedEditorActivity extends PostHashtagsEditorActivity {
    public PostHashtagsAdapter hashtagsAdapter;

    @Override
    public void onNewsAction(Object target, NewsActionListener.NewsAction newsAction) {
        String hashtag = (String) target;
        // target is cast to String, so this handler expects hashtag names; a tag already on the
        // post returns before the base handler runs, so it cannot be toggled here.
        if (originalHashtags.contains(hashtag)) {
            return;
        }
        super.onNewsAction(target, newsAction);
        // After the base handler runs, both adapters and the done button are refreshed from the
        // updated state.
        hashtagsAdapter.updateHashtags(editedHashtags, originalHashtags);
        circleHashtagsAdapter.refreshData();
        updateDoneButton();
    }

    @Override
    public void returnResult() {
        // 剔除既有标签，只返回新添加的标签
        resultHashtags.removeAll(originalHashtags);
        // The list is trimmed before the base returnResult runs; for example, original [a, b] and
        // result [a, b, c] leave [c].
        super.returnResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 主标题
        setTitleRes(R.string._Hashtags_AddHashtagsForPostsPageTitle);
        // 圈标题
        TextView headerTextView = findViewById(R.id.predefinedCirclePostHashtagsHeaderTextView);
        headerTextView.setText(circleIds.size() > 1 ? R.string._Hashtags_MultiCirclesPostHashtagsSectionTitle : R.string._Hashtags_CirclePostHashtagsSectionTitle);

        // 已使用标签（既有标签+新建标签）
        hashtagsAdapter = new PostHashtagsAdapter();
        RecyclerView hashtagsRecyclerView = findViewById(R.id.currentPostHashtagsRecyclerView);
        hashtagsRecyclerView.setHasFixedSize(true);
        hashtagsRecyclerView.setAdapter(hashtagsAdapter);
        hashtagsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        hashtagsRecyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.f, false, false));
        RecyclerView.ItemAnimator itemAnimator = hashtagsRecyclerView.getItemAnimator();
        // Change animations are turned off only when the animator is a SimpleItemAnimator, which
        // the default RecyclerView animator is.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // 可选标签
        circleHashtagsAdapter = new PredefinedHashtagsAdapter(this, true);
        setupRecyclerView(findViewById(R.id.predefinedCirclePostHashtagsRecyclerView), circleHashtagsAdapter);
        // Only the circle list is offered here, so the user tag header and its list are hidden.
        findViewById(R.id.predefinedUserPostHashtagsHeaderTextView).setVisibility(View.GONE);
        findViewById(R.id.predefinedUserPostHashtagsRecyclerView).setVisibility(View.GONE);

        hashtagsAdapter.updateHashtags(editedHashtags, originalHashtags);
        circleHashtagsAdapter.updateHashtags(new ArrayList<>(circlePostHashtags), editedHashtags, originalHashtags);
    }
}
