/*
 * Lists sign-up invites, lets the user accept them one by one, then moves on to the next
 * onboarding step. onCreate attaches the adapter to a vertical list and registers a local
 * broadcast receiver for server model update jobs; onDestroy unregisters it. Accepting an invite
 * calls the server and, on success, replaces that invite in PostListCache with the server's result
 * and refreshes the adapter. The toolbar's right item scans PostListCache for invites that are
 * neither accepted nor expired, and asks for confirmation if it finds any. continueOnboarding then
 * records the counts and opens either the languages prompt or, after saving the user, the
 * find-friends prompt.
 */
package me.velvilio.velvilio.ui.welcome.onboarding;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import bolts.Task;

import com.parse.SaveCallback;
import com.segment.analytics.Properties;

import app.data.realm.CachedUser;
import app.chat.invite.AppUser;
import app.chat.invite.KCSignUpInvite;
import app.parse.cache.PostListCache;
import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.ui.base.BaseActivity;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import ui.onboarding.AcceptSignUpInvitesReceiver;
import ui.onboarding.SignUpInvitesAdapter;

import java.util.Iterator;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.views.WaitView;

/**
 * Lists the sign-up invites of the current user so they can be accepted.
 */
public class AcceptSignUpInvitesActivity extends BaseActivity.NavToolbarActivity implements NewsActionListener {
    public SignUpInvitesAdapter adapter;
    /**
     * Created in onCreate only when still null, registered there, and unregistered in onDestroy.
     */
    public BroadcastReceiver updateReceiver;

    @Override
    public void onNewsAction(final Object model, final NewsAction action) {
        // Every action other than ACCEPT is dropped before any analytics event or server call.
        if (action != NewsAction.ACCEPT) {
            return;
        }

        // Tracked before the server call, so the event is recorded even when accepting fails.
        AnalyticsTracker.trackEvent("Accept Sign-Up Invite", AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), null));

        // Accept the invite
        KCSignUpInvite.acceptInvite(((KCSignUpInvite) model).getObjectId()).continueWith(task -> {
            if (task.isFaulted()) {
                // The task error is read as a ParseError to get the message resource shown in the
                // alert.
                AppUtils.showAlertDialog(AcceptSignUpInvitesActivity.this, ((ParseError) task.getError()).getErrorStringRes());
            } else { // The cached invite becomes the accepted one the server answers with
                // Replaces the tapped invite at its cache index, so the unhandled checks later see
                // it as accepted.
                PostListCache.getInstance().set(PostListCache.getInstance().indexOf(model), task.getResult());
                adapter.refreshData();
            }

            return null;
        }, Task.UI_THREAD_EXECUTOR); // Execute on the UI thread
    }

    // Called when proceeding, whether or not some invites are still unhandled
    public final void continueOnboarding() {
        // Counts are built only from PostListCache and not from the adapter.
        int acceptedCount = 0, ignoredCount = 0;
        KCSignUpInvite Invite;

        // Count the accepted and the still unhandled invitations
        for (Iterator<KCSignUpInvite> Invites = PostListCache.getInstance().iterator(); Invites.hasNext(); ) {
            Invite = Invites.next();
            // An expired invite that was not accepted counts in neither total; e.g. 2 accepted, 1
            // expired and 3 open gives the label "2-3" and a total of 5.
            if (Invite.isAccepted() || Invite.isExpired()) {
                if (Invite.isAccepted()) ++acceptedCount;
            } else ++ignoredCount;
        }

        Properties properties = AnalyticsTracker.buildProperties(
                AnalyticsTracker.buildOnboardingLabel(), acceptedCount + "-" + ignoredCount);
        properties.putValue("Number of Invites Ignored", ignoredCount);
        properties.putValue("Total Number of Invites", acceptedCount + ignoredCount);
        AnalyticsTracker.trackEvent("Accept Sign-Up Invites Result", properties);

        AppUser currentUser = AppUser.getCurrentUser();

        // Without interests and tags, prompt for the languages
        if (currentUser.getLanguageFilterCodes().isEmpty()
                && TextUtils.isEmpty(CachedUser.getCurrentUser().languageFilterCodesList)) {
            AppUtils.startActivityWithFlags(this, OnboardingLanguagesPromptActivity.class, true);
        } else {
            // Blocks the screen during the save and is dismissed first in the callback, on both
            // the success and the error path.
            final WaitView waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
            waitView.show();

            // Save the changes to the back-end
            currentUser.saveInBackground((SaveCallback) e -> {
                waitView.dismiss();

                // On success the cached account is refreshed before the next screen starts.
                if (e == null) {
                    // Refresh the cached account
                    CachedUser.saveAccount(currentUser, currentUser.getObjectId());

                    // Show 'Onboarding Find Friends' page and pass 'onboarding' flag
                    AppUtils.startActivityWithBoolean(this, OnboardingFindFriendsPromptActivity.class, "onboarding", true, true);
                } else { // Show error
                    // On failure an alert is shown and the user stays on this page, so they can
                    // press the right item again.
                    AppUtils.showAlertDialog(this, new ParseError(this, e, true).getErrorStringRes());
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_navigation_recycler_view);

        initToolbar();

        setTitleRes(R.string._SignUpInvite_PageTitle);

        // The activity is passed to the adapter, which is attached to the list below and refreshed
        // after each accept.
        adapter = new SignUpInvitesAdapter(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0F, true, false));

        // Listen for the server model update jobs
        IntentFilter intentFilter = new IntentFilter();
        // Begin and finish notifications both go to the same receiver.
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobWillBeginNotification));
        intentFilter.addAction(getString(R.string.KCServerModelUpdateJobDidFinishNotification));

        // An existing receiver is reused rather than replaced.
        if (updateReceiver == null) {
            updateReceiver = new AcceptSignUpInvitesReceiver(this);
        }

        // Register this broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);

        AnalyticsTracker.trackEvent("Enter Accept Sign-Up Invites", AnalyticsTracker.buildProperties(AnalyticsTracker.buildOnboardingLabel(), null));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        MenuItem item = menu.findItem(R.id.menuItemRight);
        // The single right item is retitled as the next button; onOptionsItemSelected reacts to
        // it.
        item.setTitle(getResources().getString(R.string._SignUpInvite_NextButton));

        return true;
    }

    @Override
    public void onDestroy() {
        // The unregistration below pairs with the registration in onCreate.
        super.onDestroy();

        // Unregister the broadcast receiver when this activity is destroyed
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the right item starts the flow; any other item falls through to return true.
        if (item.getItemId() == R.id.menuItemRight) {
            boolean isAnyInviteUnhandled = false;

            // Check whether any invitation is still unhandled
            for (Iterator<KCSignUpInvite> Invites = PostListCache.getInstance().iterator(); Invites.hasNext(); ) {
                KCSignUpInvite Invite = Invites.next();
                // Same unhandled test as in continueOnboarding: neither accepted nor expired.
                if (!(Invite.isAccepted() || Invite.isExpired())) {
                    isAnyInviteUnhandled = true;
                    break;
                }
            }

            if (isAnyInviteUnhandled) {
                // Ask whether to proceed anyway
                DialogInterface.OnClickListener proceedButtonListener = (dialog, which) -> {
                    AppUser currentUser = AppUser.getCurrentUser();
                    // Open invites are converted to friend requests only when the user has a phone
                    // number.
                    if (!TextUtils.isEmpty(currentUser.getPhoneNumber())) {
                        KCSignUpInvite.convertToFriendRequests(currentUser.getPhoneNumber());
                    }

                    // The skip choice is tracked as true before continueOnboarding runs.
                    AnalyticsTracker.trackSignUpInvitesSkipChoice(true);

                    continueOnboarding();
                };

                DialogInterface.OnClickListener stayButtonListener = (dialog, which) -> {
                    AnalyticsTracker.trackSignUpInvitesSkipChoice(false);
                };

                // No dialog is built while the activity is finishing, so in that case the tap does
                // nothing.
                if (!this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string._SignUpInvite_ProceedConfirmation);
                    builder.setPositiveButton(R.string._Proceed, proceedButtonListener);
                    builder.setNegativeButton(R.string._Stay, stayButtonListener);
                    builder.create().show();
                }
            } else {
                // With no unhandled invites, including an empty cache, onboarding continues
                // without asking.
                continueOnboarding();
            }
        }

        return true;
    }
}
