/*
 * Lets the user choose the tint of the chats info bubble from a grid of palette colors and save it
 * by tapping the bubble. selectedColor holds the chosen palette index. It starts from the cached
 * user's saved index, and each grid tap updates it along with the adapter's highlighted cell, the
 * bubble preview and the save hint color. Tapping the bubble saves only when the index differs
 * from the saved one, then updates the cached account and closes the screen.
 */
package me.velvilio.velvilio.ui.settings.account.chats_info_bubble_color;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;

import bolts.Task;

import app.helpers.AppUtils;
import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.ui.base.BaseActivity;
import app.ui.chatbubble.ChatBubbleColorAdapter;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

public class SetChatsInfoBubbleColorActivity
        extends BaseActivity.NavToolbarActivity
        implements PositionCallback {
    public TextView mTapToSaveTextView;
    public RelativeLayout mChatsInfoBubble;

    public ChatBubbleColorAdapter colorAdapter;
    /**
     * Palette index of the current choice; onPositionSelected sets colorAdapter.selectedIndex to
     * it on each change.
     */
    public int selectedColor;

    public final boolean hasColorChanged() {
        // The saved index is read through getChatsInfoBubbleColorIndex(), and selectedColor starts from that same
        // value.
        return selectedColor != CachedUser.getCurrentUser().getChatsInfoBubbleColorIndex();
    }

    public final void applyBubbleColor() {
        Resources resources = getResources();

        // mutate gives this drawable its own state, so tinting it does not change other drawables
        // loaded from the same resource.
        Drawable ninePatchDrawable = DrawableCompat.wrap(ResourcesCompat.getDrawable(resources, R.drawable.chats_info_bubble, null)).mutate();
        // AppUtils.getBubbleColor maps the palette index to the tint color.
        DrawableCompat.setTint(ninePatchDrawable, AppUtils.getBubbleColor((Context) this, selectedColor));
        mChatsInfoBubble.setBackground(ninePatchDrawable);
    }

    public final void updateSaveTextColor() {
        Resources resources = getResources();

        // Black when there is an unsaved change and light gray otherwise, signalling whether
        // tapping the bubble will save.
        mTapToSaveTextView.setTextColor(ResourcesCompat.getColor(resources,
                hasColorChanged() ? R.color.BLACK_COLOR_000000 : R.color.IOS_LIGHT_GRAY_COLOR_AAAAAA, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_set_chats_info_bubble_color);

        ButterKnife.bind(this);

        initToolbar();
        setTitleRes(R.string._Settings_ChatsInfoBubble);

        // Read before the first calls to applyBubbleColor and updateSaveTextColor, which both
        // depend on it; at this point hasColorChanged is false.
        selectedColor = CachedUser.getCurrentUser().getChatsInfoBubbleColorIndex();

        applyBubbleColor();
        updateSaveTextColor();

        mChatsInfoBubble.setOnClickListener(v -> {
            // With no change the tap does nothing, so no request is sent for the index already
            // stored.
            if (hasColorChanged()) {
                WaitView waitView = new WaitView(SetChatsInfoBubbleColorActivity.this, R.string._WaitView_Saving, false);
                waitView.show();

                AppUser currentUser = AppUser.getCurrentUser();
                currentUser.setChatsInfoBubbleColorIndex(selectedColor);
                currentUser.saveInBackground(e -> {
                    waitView.dismiss();

                    if (e == null) {
                        // The screen closes once the cache write finishes, whether or not it
                        // succeeded.
                        CachedUser.saveAccount(currentUser, currentUser.getObjectId()).continueWith(task -> {
                            finish();
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        currentUser.revert(); // Drop the unsaved color

                        ParseError error = new ParseError(SetChatsInfoBubbleColorActivity.this, e, true);
                        AppUtils.showAlertDialog(SetChatsInfoBubbleColorActivity.this, error.getErrorStringRes());
                    }
                });
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Only the palette size is needed here, as the cell count, and the array is recycled right
        // after reading it.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.chatInfoBubbleColors);
        colorAdapter = new ChatBubbleColorAdapter(this, typedArray.length(), selectedColor);
        typedArray.recycle();

        recyclerView.setAdapter(colorAdapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so the notifyItemChanged calls in onPositionSelected
        // redraw cells without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Uses five columns, matching the column count given to the spacing decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.addItemDecoration(new NewsItemDecoration.GridSpacingDecoration(5, 0.0f));
    }

    @Override
    public void onPositionSelected(int position) {
        if (selectedColor != position) {
            selectedColor = position;

            // The old cell is notified before selectedIndex is overwritten, since its position is
            // lost afterwards; e.g. going from 2 to 7 redraws cell 2 unselected and then cell 7
            // selected.
            colorAdapter.notifyItemChanged(colorAdapter.selectedIndex);
            colorAdapter.selectedIndex = selectedColor;
            colorAdapter.notifyItemChanged(colorAdapter.selectedIndex);

            applyBubbleColor();
            updateSaveTextColor();
        }
    }
}
