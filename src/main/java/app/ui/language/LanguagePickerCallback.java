/*
 * Bolts continuation that, once its task completes, hands the held ServerModelUpdateJob and the
 * task to NewOrExistingPostLanguagePickerActivity.releaseAndReturnNull and returns null as its own
 * result.
 */
package app.ui.language;

import bolts.Continuation;
import bolts.Task;
import j.b.a.h.cache.ServerModelUpdateJob;

import me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity;

public final class LanguagePickerCallback implements Continuation {
    private final ServerModelUpdateJob languageState;

    public LanguagePickerCallback(ServerModelUpdateJob state) {
        this.languageState = state;
    }

    @Override
    public final Object then(Task task) throws Exception {
        NewOrExistingPostLanguagePickerActivity.releaseAndReturnNull(languageState, task);
        return null;
    }
}
