/*
 * Shows a list of users picked by id and returns the id of the one tapped. onCreate reads the
 * "userIds" extra, resolves each id to a User, and hands the available ones to the adapter as list
 * items. onPositionSelected receives a row position, puts that user's id in the result and
 * finishes.
 */
package me.velvilio.velvilio.ui.users.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppUtils;
import app.model2.User;
import app.ui.base.BaseActivity;
import app.news.list.ItemRef;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.users.list.StandardUserAdapter;

import org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import me.velvilio.velvilio.R;

public class UserPickerActivity extends BaseActivity.ToolbarActivity implements PositionCallback {

    public final List<ItemRef> users = new ArrayList<>();

    @Override
    public void onPositionSelected(int position) {
        Intent data = new Intent();
        // The position indexes users directly, so this relies on the adapter's rows matching this
        // list one for one.
        data.putExtra("userId", ((User) users.get(position).item).getObjectId());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> userIds = getIntent().getStringArrayListExtra("userIds");
        // A null or empty list ends the activity before any layout is set, so the caller gets the
        // default canceled result.
        if (CollectionUtils.isEmpty(userIds)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_generic_modal_recycler_view);

        initToolbar();

        setTitleRes(getIntent().getIntExtra("pageTitle", R.string._Walls_PageTitle));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        StandardUserAdapter adapter = new StandardUserAdapter(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1, false, false));

        for (String userId : userIds) {
            User user = AppUtils.findUserById(userId, null);

            // Ids that resolve to no available user are dropped, so the list can be shorter than
            // the ids passed in.
            if (AppUtils.isUserAvailable(user)) {
                users.add(new ItemRef(user, 2));
            }
        }

        adapter.setUsers(users);
    }
}
