/*
 * Reacts to server model update job broadcasts for a NewOrExistingPostLanguagePickerActivity. When
 * the job is about to begin it only calls onSelectionChanged. When it finishes, it reloads the
 * languages, copies the activity's languages and default code into its LanguageListAdapter,
 * redraws the list and then calls onSelectionChanged. Nothing happens while the action or the
 * activity's languageAdapter is null.
 */
package app.ui.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.language.adapter.LanguageListAdapter;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity;
import me.velvilio.velvilio.ui.settings.languages.common.LanguagePickerAbstractActivity;

public class LanguageChangeReceiver extends BroadcastReceiver {
    public final NewOrExistingPostLanguagePickerActivity pickerActivity;

    public LanguageChangeReceiver(NewOrExistingPostLanguagePickerActivity activity) {
        this.pickerActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && this.pickerActivity.languageAdapter != null) {
            if (action.equals(this.pickerActivity.getString(R.string.KCServerModelUpdateJobWillBeginNotification))) {
                this.pickerActivity.onSelectionChanged();
            } else if (action.equals(this.pickerActivity.getString(R.string.KCServerModelUpdateJobDidFinishNotification))) {
                NewOrExistingPostLanguagePickerActivity picker = this.pickerActivity;
                // lastDefaultCode is cleared before loadLanguages runs.
                picker.lastDefaultCode = null;
                picker.loadLanguages();

                // Hand the reloaded languages and default code to the list adapter
                LanguagePickerAbstractActivity activity = this.pickerActivity;
                // The adapter and the reloaded values are read through the
                // LanguagePickerAbstractActivity type, so they hold whatever loadLanguages left on
                // the activity.
                LanguageListAdapter adapter = activity.languageAdapter;
                adapter.defaultCode = activity.defaultLanguageCode;
                adapter.languages = activity.languages;
                // itemCount is a separate field that the adapter's constructor also fills from
                // languages.size(), so it has to be recomputed here whenever languages is swapped.
                adapter.itemCount = adapter.languages.size();
                adapter.notifyDataSetChanged();
                this.pickerActivity.onSelectionChanged();
            }
        }
    }
}
