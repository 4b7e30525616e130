/*
 * Holds one editable poll option in the reorderable options list. The constructor binds the
 * wrapper, text field and delete button, caps the option length and makes the keyboard's Done
 * action close the keyboard. The two ItemTouchHelperViewHolder callbacks tint the row while it is
 * selected and, on clear, also drop focus.
 */
package me.velvilio.velvilio.ui.create_post.poll;

import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import app.realm.migration.ViewUtils;
import app.client.core.ui.base.lists.reorder.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.velvilio.velvilio.R;

public class SingleReorderablePollOptionViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
  public RelativeLayout mPollOptionWrapperRelativeLayout;
  public EditText mPollOptionEditText;
  public ImageButton mDeleteButton;

  public SingleReorderablePollOptionViewHolder(View itemView) {
    super(itemView);

    ButterKnife.bind(this, itemView);

    // Allow only the maximum alloweed # of character in the poll option EditText
    List<InputFilter> filterList = new ArrayList<>(Arrays.asList(mPollOptionEditText.getFilters()));
    // The filter is added in the constructor, which runs once per created holder, so rebinding a
    // recycled row does not stack another filter. Existing filters are kept because setFilters
    // replaces them all.
    filterList.add(new InputFilter.LengthFilter(itemView.getResources().getInteger(R.integer.KCMaxPollOptionLength)));

    InputFilter[] newFilters = new InputFilter[filterList.size()];
    filterList.toArray(newFilters);

    mPollOptionEditText.setFilters(newFilters);

    // Handle ime action button click
    mPollOptionEditText.setOnEditorActionListener((v, actionId, event) -> {
      // Done is consumed by returning true. Other actions return false and get their default
      // handling.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        ViewUtils.hideKeyboard(v);
        v.clearFocus();

        return true;
      }

      return false;
    });
  }

  @Override
  public void onItemSelected() {
    mPollOptionWrapperRelativeLayout.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), R.color.SILVER_COLOR_EFEFF4, null));
  }

  @Override
  public void onItemClear() {
    // Focus and the keyboard are dropped before the resting background is restored.
    ViewUtils.hideKeyboard(mPollOptionEditText);
    mPollOptionEditText.clearFocus();

    mPollOptionWrapperRelativeLayout.setBackgroundColor(ResourcesCompat.getColor(itemView.getResources(), R.color.LIGHT_SILVER_COLOR_F6F6F6, null));
  }
}
