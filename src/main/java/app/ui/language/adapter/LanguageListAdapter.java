/*
 * Backs a RecyclerView list of languages with no header or footer and draws each Language as a
 * selectable row. A row shows the display name and a check box whose image depends on whether the
 * code is in selectedCodes and on multiSelect. It also shows a default label when the code matches
 * defaultCode, and optionally a plural friend-count line. Clicks report the row position to the
 * PositionCallback. defaultCode and languages are mutable, so a caller can swap them, reset
 * itemCount and call notifyDataSetChanged.
 */
package app.ui.language.adapter;

import androidx.core.content.res.ResourcesCompat;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.outline.ToStringHelper;

import app.language.Language;
import app.news.list.HeaderFooterAdapter;
import app.news.list.PositionCallback;

import java.util.List;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.languages.common.SingleLanguageViewHolder;

public class LanguageListAdapter extends HeaderFooterAdapter {
    public final PositionCallback itemClickListener;
    public String defaultCode;
    /**
     * selectedCodes may be null, which bindItem treats as no row being selected.
     */
    public final List<String> selectedCodes;
    public List<Language> languages;
    public final boolean multiSelect;
    public final boolean showCheckBoxes;
    public final boolean showFriendCounts;

    public LanguageListAdapter(PositionCallback callback, List<Language> languages, List<String> selectedCodes, boolean showCheckBoxes, boolean multiSelect, String defaultCode, boolean showFriendCounts) {
        this.hasHeader = false;
        this.hasFooter = false;
        this.itemClickListener = callback;
        this.languages = languages;
        this.selectedCodes = selectedCodes;
        this.showCheckBoxes = showCheckBoxes;
        this.multiSelect = multiSelect;
        this.defaultCode = defaultCode;
        this.showFriendCounts = showFriendCounts;
        // itemCount mirrors languages.size() only at construction; this class does not update it
        // when languages is reassigned.
        this.itemCount = languages.size();
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(ViewGroup viewGroup) {
        // Returns null; the constructor turns both the header and the footer off.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup, int i) {
        View inflate = ToStringHelper.inflate(viewGroup, R.layout.languages_single_language_selectable, viewGroup, false);
        return new SingleLanguageViewHolder(inflate);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int i) {
        Language model = this.languages.get(i);
        List<String> list = this.selectedCodes;
        boolean selected = list != null && list.contains(model.code);
        // A null or empty defaultCode never marks any row as default, even a language whose code
        // is also empty.
        boolean isDefault = !TextUtils.isEmpty(this.defaultCode) && model.code.equals(this.defaultCode);
        String languageName = model.displayName;
        boolean showCheckBox = this.showCheckBoxes;
        boolean multiple = this.multiSelect;
        // -1 is a sentinel for no friend count. For example, showFriendCounts false gives -1, and
        // the count line is then hidden by the check further down.
        int numberOfFriendsSpeakingLanguage = this.showFriendCounts ? model.memberCount : -1;
        ImageView imageView = ((SingleLanguageViewHolder) viewHolder).mCheckBoxImageView;
        // 8 and 0 are View.GONE and View.VISIBLE, so when check boxes are off the box is removed
        // from the layout rather than left as blank space.
        int visibility = 8;
        if (showCheckBox) {
            visibility = 0;
        }
        imageView.setVisibility(visibility);

        int checkBoxDrawable;
        ImageView imageView2;
        Resources res;
        if (selected) {
            imageView2 = ((SingleLanguageViewHolder) viewHolder).mCheckBoxImageView;
            res = viewHolder.itemView.getResources();
            // Selected rows get the multiple or single checked image depending on multiSelect.
            // Unselected rows always get the empty box image, even when the box is hidden.
            checkBoxDrawable = multiple ? R.drawable.check_box_multiple_selected_22 : R.drawable.check_box_single_selected_22;
        } else {
            imageView2 = ((SingleLanguageViewHolder) viewHolder).mCheckBoxImageView;
            res = viewHolder.itemView.getResources();
            checkBoxDrawable = R.drawable.check_box_22;
        }
        imageView2.setImageDrawable(ResourcesCompat.getDrawable(res, checkBoxDrawable, null));
        ((SingleLanguageViewHolder) viewHolder).mLanguageNameTextView.setText(languageName);
        ((SingleLanguageViewHolder) viewHolder).mDefaultLanguageTextView.setVisibility(isDefault ? 0 : 8);

        if (numberOfFriendsSpeakingLanguage != -1) {
            ((SingleLanguageViewHolder) viewHolder).mNumberOfFriendsSpeakingTextView.setText(
                    ((SingleLanguageViewHolder) viewHolder).mNumberOfFriendsSpeakingTextView
                            .getResources()
                            .getQuantityString(R.plurals._Language_NumberOfFriendsSpeaking, numberOfFriendsSpeakingLanguage, numberOfFriendsSpeakingLanguage));
            ((SingleLanguageViewHolder) viewHolder).mNumberOfFriendsSpeakingTextView.setVisibility(0);
        } else {
            ((SingleLanguageViewHolder) viewHolder).mNumberOfFriendsSpeakingTextView.setVisibility(8);
        }

        // The lambda captures the bind-time index i, so a row reports the position it was last
        // bound at.
        if (itemClickListener != null) {
            viewHolder.itemView
                    .setOnClickListener(view -> itemClickListener.onPositionSelected(i));
        }
    }

    @Override
    public int getItemType(int i) {
        return 0;
    }
}
