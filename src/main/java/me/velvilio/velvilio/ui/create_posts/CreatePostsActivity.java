/*
 * Runs the screen for writing a post: text, pictures, links, one poll, hashtags, a target of zero
 * or more circles or else friends filtered by language, optional included and invited users, and a
 * WeChat share flag. onCreate restores state from the stored PostDraft or from the launching
 * intent's extras. It then wires each section and registers a local broadcast receiver for circle
 * changes. onActivityResult folds each child screen's result back into the fields by request code
 * and refreshes the views that read them. Tapping Post may first open the language picker, then
 * checkAudienceAndPost may warn about a small audience before uploadAndPost uploads images and
 * link images, fills a Post and saves it. onPause writes the draft until clearDraft turns that
 * off.
 */
package me.velvilio.velvilio.ui.create_posts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseException;
import com.parse.SaveCallback;

import io.realm.ba;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseErrorFormatter;
import me.velvilio.velvilio.common.analytics.Analytics;
import me.velvilio.velvilio.common.upload.ImageUploader;
import me.velvilio.velvilio.common.utils.ActivityNavigator;
import me.velvilio.velvilio.common.utils.CircleUtils;
import me.velvilio.velvilio.common.utils.DialogUtils;
import me.velvilio.velvilio.common.utils.DrawableUtils;
import me.velvilio.velvilio.common.utils.NotificationUtils;
import me.velvilio.velvilio.common.utils.RealmUtils;
import me.velvilio.velvilio.common.utils.StringUtils;
import me.velvilio.velvilio.common.utils.ViewUtils;
import me.velvilio.velvilio.common.wechat.WeChatUtils;
import me.velvilio.velvilio.data.circles.Circle;
import app.chat.message.LinkPreview;
import me.velvilio.velvilio.data.links.LinkPreview$3;
import me.velvilio.velvilio.data.models.CircleSetting;
import app.language.Language;
import app.chat.invite.AppUser;
import me.velvilio.velvilio.data.parse.Invitations;
import me.velvilio.velvilio.data.parse.ParseCircle;
import me.velvilio.velvilio.data.parse.ParseLink;
import app.chat.invite.Poll;
import me.velvilio.velvilio.data.parse.Post;
import me.velvilio.velvilio.data.realm.CurrentUser;
import me.velvilio.velvilio.data.realm.FeedItem;
import me.velvilio.velvilio.data.realm.PostDraft;
import me.velvilio.velvilio.data.realm.RealmCircle;
import me.velvilio.velvilio.data.realm.RealmPost;
import me.velvilio.velvilio.ui.create_posts.links.LinksAdapter;
import me.velvilio.velvilio.ui.create_posts.pictures.PicturesAdapter;
import me.velvilio.velvilio.ui.create_posts.poll.CreatePollsActivity;
import me.velvilio.velvilio.ui.general.views.WaitView;
import app.ui.base.BaseActivity;
import me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.CirclePostHashtagsFullEditorActivity;
import me.velvilio.velvilio.ui.general.hashtags.post_hashtags_editors.UserPostHashtagsFullEditorActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import app.news.list.NewsItemDecoration;
import me.velvilio.velvilio.ui.general.recycler_view.OnItemsChangedListener;
import me.velvilio.velvilio.ui.general.recycler_view.drag.DragCallback;
import me.velvilio.velvilio.ui.general.views.AddLinksAlertDialog;
import me.velvilio.velvilio.ui.general.views.EmojiTextView;
import me.velvilio.velvilio.ui.settings.common.rows.SettingRowViewHolder;
import me.velvilio.velvilio.ui.settings.languages.NewOrExistingPostLanguagePickerActivity;

/**
 * The activity is passed to both the pictures and links adapters. onItemsChanged reruns
 * updateFormState, so reordering or removing items keeps the Post button and the add buttons in
 * step.
 */
public class CreatePostsActivity extends BaseActivity
        implements OnItemsChangedListener {
    private TextView titleView;
    private MenuItem postMenuItem;
    private EditText wordsEditText;
    private EmojiTextView languageFilterView;
    private TextView hashtagsView;
    private ImageView wechatToggleView;
    private ImageButton addPicturesButton;
    private RecyclerView picturesRecyclerView;
    private PicturesAdapter picturesAdapter;
    private ImageButton addLinksButton;
    private RecyclerView linksRecyclerView;
    LinksAdapter linksAdapter;
    private LinearLayout pollSectionLayout;
    private TextView pollQuestionView;
    private ImageButton deletePollButton;
    private ImageButton editPollButton;
    private ImageButton addPollButton;
    /**
     * Created anew by each uploadAndPost call. Whichever path ends the attempt dismisses it: save
     * success, save error, hashtag error or upload error.
     */
    WaitView waitView;
    /**
     * Setting rows for included and invited users. Each CircleSetting holds the title and enabled
     * flag, and its SettingRowViewHolder is rebound with it at position 0 and position 1.
     */
    private CircleSetting includedUsersRow;
    private SettingRowViewHolder includedUsersRowView;
    private CircleSetting invitedUsersRow;
    private SettingRowViewHolder invitedUsersRowView;
    private BroadcastReceiver updateReceiver;

    /**
     * Poll under edit. A non-empty pollQuestion is what every method here treats as the post
     * having a poll; the option list and flags are only read when it is set.
     */
    String pollQuestion;
    List<String> pollOptionTexts;
    private boolean pollAllowsMultipleSelection;
    private boolean pollIsAnonymous;
    /**
     * Language of the selected circles, derived by updateCircleLanguage. Whenever circles is
     * non-empty it replaces selectedLanguage as the post's language filter.
     */
    private Language circleLanguage;
    /**
     * Language chosen for a friends post. It is null until the picker returns, the draft restores
     * it, or onResume or a cancelled picker fills in a default.
     */
    private Language selectedLanguage;

    /**
     * Target circles; an empty list means the post goes to friends. The broadcast receiver and
     * several result branches change this list, and the included and invited rows are enabled only
     * while it holds at most one circle.
     */
    List<Circle> circles = new ArrayList<>();
    /**
     * Holds local file paths before upload and https URLs after it, because uploadImages
     * overwrites entries in place. onCreate hands this same list object to picturesAdapter, which
     * therefore shows whatever is added to it.
     */
    private List<String> imageUrls = new ArrayList<>();
    List<String> includedUserIds = new ArrayList<>();
    List<String> invitedUserIds = new ArrayList<>();
    private List<LinkPreview> links;
    /**
     * Pictures and link passed by the launching intent. They are read only once, in onCreate, and
     * then added through addImages and addLink.
     */
    private List<String> imagePaths;
    private String link;
    private List<String> hashtags = new ArrayList<>();
    private boolean shareToWeChat;

    /**
     * Turned off by clearDraft, so that onPause, which runs again as the activity finishes, does
     * not write a new draft after a post was saved or discarded.
     */
    private boolean shouldSaveDraft = true;

    private String getIncludeUsersTitle() {
        return getString(includedUserIds.isEmpty() ? R.string._CreatePosts_IncludeUsersTitle
                : R.string._CreatePosts_IncludeUsersTitle_On);
    }

    /**
     * Rebuilds the row from the current lists and rebinds it. With two or more circles the row is
     * disabled, because included users are tied to a single circle or to friends.
     */
    final void updateIncludedUsersRow() {
        includedUsersRow.title = getIncludeUsersTitle();
        includedUsersRow.enabled = circles.size() <= 1;
        includedUsersRowView.bind(includedUsersRow, 0);
    }

    private String getInviteUsersTitle() {
        return getString(invitedUserIds.isEmpty() ? R.string._CreatePosts_InviteUsersTitle
                : R.string._CreatePosts_InviteUsersTitle_On);
    }

    /**
     * Same as the included row, for invited users at position 1. The row is enabled under the same
     * at-most-one-circle rule.
     */
    final void updateInvitedUsersRow() {
        invitedUsersRow.title = getInviteUsersTitle();
        invitedUsersRow.enabled = circles.size() <= 1;
        invitedUsersRowView.bind(invitedUsersRow, 1);
    }

    /**
     * Handles child screens by request code. With RESULT_OK each branch copies the returned extras
     * into fields and refreshes only the views that depend on them. With RESULT_CANCELED only the
     * two language-picker codes react, by falling back to a default language.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Code 10 carries picked image paths, which are appended after the existing
                    // pictures.
                    case 10:
                        addImages(ImagePickerActivity.getImagePaths(data));
                        updateFormState();
                        break;
                    case 28:
                        // The hashtag editor's list replaces the current hashtags wholesale, and
                        // the bar text is rebuilt from it.
                        hashtags = data.getStringArrayListExtra("hashtags");
                        updateHashtagsText();
                        break;
                    case 26:
                        // The poll editor returns the whole poll. Both the section and the Post
                        // button are refreshed, because a poll on its own makes the post postable.
                        pollQuestion = data.getStringExtra("pollQuestion");
                        pollOptionTexts = data.getStringArrayListExtra("pollOptionTexts");
                        pollAllowsMultipleSelection = data.getBooleanExtra("pollAllowsMultipleSelection", false);
                        pollIsAnonymous = data.getBooleanExtra("pollIsAnonymous", false);

                        updatePollSection();
                        updateFormState();
                        break;
                    case 25:
                        // The circle selector returns ids. The list is rebuilt from them, keeping
                        // only circles that CircleUtils.canPostIn accepts.
                        List<String> selectedCircleIds = data.getStringArrayListExtra("circleIds");
                        List<Circle> resultCircles = new ArrayList<>();

                        if (!org.apache.commons.collections4.b_2.a(selectedCircleIds)) {
                            for (String circleId : selectedCircleIds) {
                                Circle circle = CircleUtils.getCircle(circleId);
                                if (CircleUtils.canPostIn(circle)) {
                                    resultCircles.add(circle);
                                }
                            }
                        }

                        /* If a different circle(s) is selected, clear included users and invited users of the previously selected circle(s). */
                        if (!new HashSet<Circle>(circles).equals(new HashSet<Circle>(resultCircles))) {
                            // The comparison uses sets, so order is ignored: getting back the same
                            // circles in a different order keeps both user lists.
                            includedUserIds.clear();
                            invitedUserIds.clear();
                        }

                        // An empty result, whether nothing was picked or nothing passed canPostIn,
                        // falls back to posting to friends through resetCircles.
                        // updateCircleLanguage runs first because updateLanguageFilter reads
                        // circleLanguage.
                        if (!resultCircles.isEmpty()) {
                            circles = resultCircles;

                            updateCircleLanguage();
                            updateLanguageFilter();
                            updateTitle();
                            updateAudienceSummary();
                            updateIncludedUsersRow();
                            updateInvitedUsersRow();
                        } else {
                            resetCircles();
                        }
                        break;
                    case 27:
                        // Text from TextEditorActivity replaces the field. The length filter added
                        // in onCreate also applies to setText.
                        wordsEditText.setText(data.getStringExtra("text"));
                        updateFormState();
                        break;
                    case 32:
                        // Code 32 comes from the picker that the Post button opens when no
                        // language was chosen yet. After storing the choice it goes straight on to
                        // checkAudienceAndPost, while code 31 only stores it.
                        String preSelectedLanguageCode = data.getStringExtra("selectedLanguageCode");
                        Language preSelectedLanguage = new Language(preSelectedLanguageCode,
                                Language.getDisplayName(preSelectedLanguageCode));

                        selectedLanguage = preSelectedLanguage;
                        updateLanguageFilter();

                        updateAudienceSummary();
                        checkAudienceAndPost();
                        break;
                    case 31:
                        String selectedLanguageCode = data.getStringExtra("selectedLanguageCode");
                        Language language = new Language(selectedLanguageCode,
                                Language.getDisplayName(selectedLanguageCode));

                        selectedLanguage = language;
                        updateLanguageFilter();
                        updateAudienceSummary();
                        break;
                    case 18:
                        // Invited ids do not enter computeAudienceSize, so only the invited row
                        // title needs refreshing.
                        invitedUserIds = data.getStringArrayListExtra("selectedUserIds");
                        invitedUsersRowView.setTitle(getInviteUsersTitle());
                        break;
                    case 17:
                        // Included ids change the audience count, so the summary is recomputed.
                        // Invited ids are then reduced with CircleUtils.subtract against the new
                        // included list before the invited title is refreshed.
                        includedUserIds = data.getStringArrayListExtra("selectedUserIds");
                        updateAudienceSummary();
                        updateIncludedUsersRow();

                        invitedUserIds = CircleUtils.subtract(invitedUserIds, includedUserIds);
                        invitedUsersRowView.setTitle(getInviteUsersTitle());
                        break;
                }

                break;
            case RESULT_CANCELED:
                // Cancelling either language picker keeps a language that was already chosen.
                // Cancelling code 32 does not go on to post.
                if (requestCode == 31 || requestCode == 32) {
                    if (selectedLanguage != null) {
                        return;  /* Language has been pre-selected, just return. */
                    }
                    // Falls back to the primary language, or to the only language when the user
                    // has exactly one. With several languages and no primary, selectedLanguage
                    // stays null and the filter view is hidden.
                    String userPrimaryLanguage = CurrentUser.get().getPrimaryLanguageCode();
                    if (TextUtils.isEmpty(userPrimaryLanguage)) {
                        userPrimaryLanguage = CurrentUser.get().getLanguageCodes().size() == 1
                                ? CurrentUser.get().getLanguageCodes().get(0) : null;
                    }
                    Language defaultLanguage = userPrimaryLanguage != null
                            ? new Language(userPrimaryLanguage, Language.getDisplayName(userPrimaryLanguage)) : null;
                    selectedLanguage = defaultLanguage;
                    updateLanguageFilter();
                    updateAudienceSummary();
                }
                break;
        }
    }

    /**
     * The order of steps matters. Views are looked up first, then the draft or extras fill the
     * fields, then the adapters get fresh lists. The rows and the toolbar title are built from
     * that state last, and titleView exists only after the toolbar step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        setNavigationButtonListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onCancelButtonClick();
            }
        });

        wordsEditText = (EditText) findViewById(R.id.wordsEditText);
        languageFilterView = (EmojiTextView) findViewById(R.id.languageFilterTextView);
        hashtagsView = (TextView) findViewById(R.id.hashtagsTextView);
        wechatToggleView = (ImageView) findViewById(R.id.toggleShareToWeChatImageView);

        /* Instantiate pictures section. */
        addPicturesButton = (ImageButton) findViewById(R.id.addPicturesImageButton);
        addPicturesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Lets the picker take only as many images as still fit: with a limit of 9 and 3
                // already added, it is offered 6.
                ImagePickerActivity.start(CreatePostsActivity.this,
                        getResources().getInteger(R.integer.KCMaxImagesPerPost) - imageUrls.size(), false);
            }
        });
        picturesAdapter = new PicturesAdapter(this);
        picturesRecyclerView = (RecyclerView) findViewById(R.id.picturesRecyclerView);
        picturesRecyclerView.setHasFixedSize(true);
        picturesRecyclerView.setAdapter(picturesAdapter);
        picturesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        picturesRecyclerView.a(new NewsItemDecoration.HorizontalSpacingDecoration(8.0F));
        // Touch gestures on picture items go to an ItemTouchHelper driven by a DragCallback over
        // picturesAdapter; the links list gets its own pair below.
        DragCallback picturesDragHelperCallback = new DragCallback(
                picturesAdapter, true);
        ItemTouchHelper picturesItemTouchHelper = new ItemTouchHelper(picturesDragHelperCallback);
        picturesItemTouchHelper.attachToRecyclerView(picturesRecyclerView);

        /* Instantiate links section. */
        addLinksButton = (ImageButton) findViewById(R.id.addLinksImageButton);
        addLinksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final AddLinksAlertDialog dialog = new AddLinksAlertDialog(CreatePostsActivity.this,
                        R.string._AddLinks_Prompt);
                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        dialog.dismiss();

                        // The URL is read after the dialog is dismissed. addLink drops empty or
                        // non-URL text without any message, and updateFormState then refreshes the
                        // links section.
                        String urlString = dialog.mEditText.getText().toString();
                        addLink(urlString);
                        updateFormState();
                    }
                });

                dialog.show();
            }
        });
        linksAdapter = new LinksAdapter(this);
        linksRecyclerView = (RecyclerView) findViewById(R.id.linksRecyclerView);
        linksRecyclerView.setHasFixedSize(true);
        linksRecyclerView.setAdapter(linksAdapter);
        linksRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DragCallback linksDragHelperCallback = new DragCallback(
                linksAdapter, false);
        ItemTouchHelper linksItemTouchHelper = new ItemTouchHelper(linksDragHelperCallback);
        linksItemTouchHelper.attachToRecyclerView(linksRecyclerView);

        /* Instantiate the poll section. */
        deletePollButton = (ImageButton) findViewById(R.id.deletePollImageButton);
        deletePollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The keyboard is hidden and focus cleared before a dialog or child screen opens,
                // so the text field does not keep the keyboard up behind it.
                ViewUtils.hideKeyboard(wordsEditText); /* Hide the keyboard. */
                wordsEditText.clearFocus();

                DialogUtils.showConfirmation(CreatePostsActivity.this,
                        R.string._CreatePosts_DeletePollConfirmation,
                        R.string._Delete, R.string._CreatePosts_KeepPoll,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog,
                                                      int which) {
                                // Emptying the question is what marks the poll as gone:
                                // updatePollSection hides the section, and updateFormState
                                // re-enables Add and disables Edit and Delete.
                                pollQuestion = "";
                                pollOptionTexts.clear();

                                updatePollSection();
                                updateFormState();
                            }
                        });
            }
        });
        editPollButton = (ImageButton) findViewById(R.id.editPollImageButton);
        editPollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewUtils.hideKeyboard(wordsEditText); /* Hide the keyboard. */
                wordsEditText.clearFocus();

                // Edit and Add both open CreatePollsActivity under code 26, and the result is
                // handled the same way. The editor is prefilled only when a question and an option
                // list are present.
                Intent intent = new Intent(CreatePostsActivity.this, CreatePollsActivity.class);

                if (!TextUtils.isEmpty(pollQuestion) && !org.apache.commons.collections4.b_2.a(pollOptionTexts)) {
                    intent.putExtra("pollQuestion", pollQuestion);
                    intent.putStringArrayListExtra("pollOptionTexts", (ArrayList<String>) pollOptionTexts);
                    intent.putExtra("pollAllowsMultipleSelection", pollAllowsMultipleSelection);
                    intent.putExtra("pollIsAnonymous", pollIsAnonymous);
                }

                startActivityForResult(intent, 26);
            }
        });
        addPollButton = (ImageButton) findViewById(R.id.addPollImageButton);
        addPollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ViewUtils.hideKeyboard(wordsEditText); /* Hide the keyboard. */
                wordsEditText.clearFocus();

                Intent intent = new Intent(CreatePostsActivity.this, CreatePollsActivity.class);
                if (!TextUtils.isEmpty(pollQuestion) && !org.apache.commons.collections4.b_2.a(pollOptionTexts)) {
                    intent.putExtra("pollQuestion", pollQuestion);
                    intent.putStringArrayListExtra("pollOptionTexts", (ArrayList<String>) pollOptionTexts);
                    intent.putExtra("pollAllowsMultipleSelection", pollAllowsMultipleSelection);
                    intent.putExtra("pollIsAnonymous", pollIsAnonymous);
                }
                startActivityForResult(intent, 26);
            }
        });
        pollSectionLayout = (LinearLayout) findViewById(R.id.pollSectionLinearLayout);
        pollQuestionView = (TextView) findViewById(R.id.pollQuestionTextView);

        /* Populate various properties. */
        PostDraft draft = PostDraft.find(VelvilioApp.getInstance().realm);
        CurrentUser currentUser = CurrentUser.get();
        boolean isDraftAvailable = RealmUtils.isValid(draft);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ArrayList<String> circleIds = extras.getStringArrayList("circleIds");
            if (!isDraftAvailable && !org.apache.commons.collections4.b_2.a(circleIds)) {
                for (String circleId : circleIds) {
                    Circle circle = CircleUtils.getCircle(circleId);
                    if (CircleUtils.canPostIn(circle)) {
                        circles.add(circle);
                    }
                }
            }
            imagePaths = extras.getStringArrayList("imagePaths");
            link = extras.getString("link");
            pollQuestion = extras.getString("pollQuestion");
            pollOptionTexts = extras.getStringArrayList("pollOptionTexts");
            pollAllowsMultipleSelection = extras.getBoolean("pollAllowsMultipleSelection",
                    false);
            pollIsAnonymous = extras.getBoolean("pollIsAnonymous", false);
        }

        if (isDraftAvailable) {
            /* Populate the audience. */
            if (!TextUtils.isEmpty(draft.getCircleIds())) {
                circles.clear();

                // Draft circle ids are stored joined by ':' (see saveDraft). A one-on-one chat
                // circle is accepted only while the list is still empty. For example, ids [group,
                // chat] keep only the group, while [chat, group] keep both.
                List<String> draftCircleIds = !TextUtils.isEmpty(draft.getCircleIds())
                        ? new ArrayList<>(Arrays.asList(
                        draft.getCircleIds().split(":"))) : new ArrayList<String>();
                for (String draftCircleId : draftCircleIds) {
                    Circle circle = CircleUtils.getCircle(draftCircleId);
                    if (circle.isDataAvailable() && CircleUtils.canPostIn(circle)
                            && (circles.isEmpty() || circle.getIsOneOnOneChat() == 0)) {
                        circles.add(circle);
                    }
                }
            } else {
                circles.clear();
            }

            if (!TextUtils.isEmpty(draft.getWords())) {
                wordsEditText.setText(draft.getWords());
            }

            if (!TextUtils.isEmpty(draft.getPollQuestion())) {
                pollQuestion = draft.getPollQuestion();
                // Option texts are split on newlines here, and a missing value yields an empty
                // list rather than null.
                pollOptionTexts = !TextUtils.isEmpty(draft.getPollOptionTexts()) ? new ArrayList<>(Arrays.asList(
                        draft.getPollOptionTexts().split("\n"))) : new ArrayList<String>();
                pollAllowsMultipleSelection = draft.getPollAllowsMultipleSelection();
                pollIsAnonymous = draft.getPollIsAnonymous();
            }

            // Included users from the draft are checked again. With exactly one restored circle
            // each id must be a valid user and a member of that circle. If the draft had circle
            // ids but not exactly one survived, none are kept. Without circles each id must be
            // among the current user's friend ids.
            if (!TextUtils.isEmpty(draft.getIncludedUserIds())) {
                includedUserIds = new ArrayList<>();

                if (!TextUtils.isEmpty(draft.getCircleIds())) {
                    if (circles.size() == 1) {
                        for (String draftIncludedUserId : draft.getIncludedUserIdList()) {
                            if (!TextUtils.isEmpty(draftIncludedUserId)
                                    && CircleUtils.isValidUser(CircleUtils.getUser(draftIncludedUserId, null))
                                    && circles.get(0).hasMember(draftIncludedUserId)) {
                                includedUserIds.add(draftIncludedUserId);
                            }
                        }
                    }
                } else {
                    List<String> friendIds = CurrentUser.get().getFriendIds();
                    for (String draftIncludedUserId : draft.getIncludedUserIdList()) {
                        if (!TextUtils.isEmpty(draftIncludedUserId)
                                && friendIds.contains(draftIncludedUserId)
                                && CircleUtils.isValidUser(CircleUtils.getUser(draftIncludedUserId, null))) {
                            includedUserIds.add(draftIncludedUserId);
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(draft.getHashtags())) {
                // Hashtags in the draft are joined by tab characters, matching saveDraft.
                hashtags = !TextUtils.isEmpty(draft.getHashtags()) ? new ArrayList<>(Arrays.asList(
                        draft.getHashtags().split("\t"))) : new ArrayList<String>();
            }

            // The draft's language is kept only if it is still one of the user's languages;
            // otherwise onResume supplies a default.
            if (!TextUtils.isEmpty(draft.getLanguageFilterCode())
                    && currentUser.getLanguageCodes().contains(draft.getLanguageFilterCode())) {
                selectedLanguage = new Language(draft.getLanguageFilterCode(),
                        Language.getDisplayName(draft.getLanguageFilterCode()));
            }

            // The WeChat flag is honoured only while WeChat is installed.
            shareToWeChat = draft.getShareToWeChat() && WeChatUtils.isWeChatInstalled();
        } else {
            /* Initialize share to WeChat option using default preferences. */
            shareToWeChat = !getSharedPreferences("DefaultPreferences",
                    Context.MODE_PRIVATE).getBoolean(
                    "DisableShareToWeChatSettingWhenCreatingPosts", false)
                    && WeChatUtils.isWeChatInstalled();
        }

        // circleLanguage is derived only when circles exist. Otherwise it stays null and
        // updateLanguageFilter falls back to selectedLanguage.
        if (!circles.isEmpty()) {
            updateCircleLanguage();
        }
        updateAudienceSummary();

        // Adds a length limit to the filters the layout already set instead of replacing them.
        List<InputFilter> inputFilters = new ArrayList<>(
                Arrays.asList(wordsEditText.getFilters()));
        inputFilters.add(new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.KCMaxWordsLength)));
        InputFilter[] filtersArray = new InputFilter[inputFilters.size()];
        filtersArray = inputFilters.toArray(filtersArray);
        wordsEditText.setFilters(filtersArray);

        // Every edit recomputes whether the post can be sent, so clearing the text disables Post
        // unless pictures, links or a poll remain.
        wordsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start,
                                                int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start,
                                            int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                updateFormState();
            }
        });

        View hashtagsBar = findViewById(R.id.hashtagsHorizontalScrollView);
        ViewUtils.setRoundedBackground(hashtagsBar, R.color.SILVER_COLOR_EFEFF4, 6.0f);
        updateHashtagsText();

        // Fresh lists are shared by reference with the adapters, so what is added to imageUrls and
        // links is what they display. itemCount is kept in step by hand, as addImages and addLink
        // also do.
        imageUrls = new ArrayList<>();
        picturesAdapter.items = imageUrls;
        picturesAdapter.itemCount = picturesAdapter.items.size();
        if (!org.apache.commons.collections4.b_2.a(imagePaths)) {
            addImages(imagePaths);
        }
        links = new ArrayList<>();
        linksAdapter.items = links;
        linksAdapter.itemCount = linksAdapter.items.size();
        if (!TextUtils.isEmpty(link)) {
            addLink(link);
        }

        updatePollSection();
        updateFormState();

        includedUsersRow = new CircleSetting(getIncludeUsersTitle(),
                getString(R.string._CreatePosts_IncludeUsersSubtitle),
                2);
        includedUsersRow.enabled = circles.size() <= 1;
        includedUsersRowView = new SettingRowViewHolder(findViewById(R.id.rowForIncludedUsers));
        includedUsersRowView.bind(includedUsersRow, 0);
        includedUsersRowView.markAsFirstRow();
        // With more than one circle the row is disabled and taps are ignored.
        includedUsersRowView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (circles.size() > 1) {
                    return;
                }

                Intent intent = new Intent(CreatePostsActivity.this,
                        IncludeUsersActivity.class);
                // Only one circle id is passed, and only when CircleUtils.isValidCircle accepts
                // it. With no circle the screen opens with just the current selection.
                if (!circles.isEmpty()) {
                    Circle circle = circles.get(0);
                    if (CircleUtils.isValidCircle(circle)) {
                        intent.putExtra("circleId", circle.getObjectId());
                    }
                }
                intent.putStringArrayListExtra("selectedUserIds",
                        new ArrayList<>(includedUserIds));
                startActivityForResult(intent, 17);
            }
        });

        invitedUsersRow = new CircleSetting(getInviteUsersTitle(),
                getString(R.string._CreatePosts_InviteUsersSubtitle),
                2);
        invitedUsersRow.enabled = circles.size() <= 1;
        invitedUsersRowView = new SettingRowViewHolder(findViewById(R.id.rowForInvitedUsers));
        invitedUsersRowView.bind(invitedUsersRow, 1);
        invitedUsersRowView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (circles.size() > 1) {
                    return;
                }

                Intent intent = new Intent(CreatePostsActivity.this,
                        InviteUsersActivity.class);
                // The invite screen gets every selected circle id plus the current invited and
                // included ids. Its result comes back under code 18.
                if (!circles.isEmpty()) {
                    intent.putStringArrayListExtra("circleIds",
                            new ArrayList<>(CircleUtils.getObjectIds(circles)));
                }

                intent.putStringArrayListExtra("selectedUserIds",
                        new ArrayList<>(invitedUserIds));
                intent.putStringArrayListExtra("includedUserIds",
                        new ArrayList<>(includedUserIds));
                startActivityForResult(intent, 18);
            }
        });

        /* Instantiate the toolbar. */
        setToolbarTitle("");
        // The default toolbar title is emptied and replaced by an inflated view with a drop-down
        // arrow. Tapping it opens the circle selector, and updateTitle writes into its
        // titleTextView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.toolbar_title_view_with_drop_down_arrow, toolbar,
                false);
        toolbar.addView(actionBarLayout);
        titleView = (TextView) actionBarLayout.findViewById(R.id.titleTextView);
        actionBarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                openCircleSelector();
            }
        });
        updateTitle();

        // Listens for one circle being updated and for the current user leaving a circle. The
        // receiver is registered with LocalBroadcastManager here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(
                getString(R.string.KCOneCircleDidUpdateNotification));
        intentFilter.addAction(
                getString(R.string.KCCurrentUserDidLeaveCircleNotification));
        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(context.getString(
                                R.string.KCOneCircleDidUpdateNotification))) {
                            String circleId = intent.getStringExtra("circleId");
                            // An updated circle that is selected is dropped when it can no longer
                            // be posted in, or when it is a one-on-one chat while two or more
                            // circles are selected. This mirrors the rule used when the draft is
                            // restored.
                            int previousCirclesCount = circles.size();
                            Circle updatedCircle = CircleUtils.getCircle(circleId);

                            /* Remove an updated circle that can no longer be posted to together with the others. */
                            if (previousCirclesCount > 0
                                    && circles.contains(updatedCircle)) {
                                if (!CircleUtils.canPostIn(updatedCircle)
                                        || (previousCirclesCount > 1
                                        && updatedCircle.getIsOneOnOneChat() == 1)) {
                                    circles.remove(updatedCircle);

                                    DialogUtils.showMessage(CreatePostsActivity.this,
                                            R.string._CreatePosts_CannotCreatePostsInCircleAlertMessage);

                                    // Any removal clears both user lists, since they were chosen
                                    // against the old circle set. If no circle is left, the post
                                    // falls back to friends.
                                    includedUserIds.clear();
                                    invitedUserIds.clear();
                                    if (!circles.isEmpty()) {
                                        updateTitle();
                                        updateAudienceSummary();
                                        updateIncludedUsersRow();
                                        updateInvitedUsersRow();
                                    } else {
                                        resetCircles();
                                    }
                                }
                            }
                        } else if (action.equals(context.getString(
                                R.string.KCCurrentUserDidLeaveCircleNotification))) {
                            String leftCircleId = intent.getStringExtra(
                                    "circleId");
                            // Loops over a copy so the selected list can be changed inside the
                            // loop. The first circle that is invalid or matches the left id is
                            // removed and the loop stops, so at most one circle goes per
                            // broadcast.
                            List<Circle> copiedCircles = new ArrayList<>(
                                    circles);
                            boolean shouldExit = false;
                            for (Circle selectedCircle : copiedCircles) {
                                if (!CircleUtils.isValidCircle(selectedCircle)
                                        || leftCircleId.equals(
                                        selectedCircle.getObjectId())) {
                                    circles.remove(selectedCircle);
                                    shouldExit = true;
                                    break;
                                }
                            }

                            if (shouldExit) {
                                DialogUtils.showTitledMessage(CreatePostsActivity.this,
                                        R.string._CreatePosts_LeftOneCircleAlertTitle,
                                        R.string._CreatePosts_LeftOneCircleAlertMessage);

                                includedUserIds.clear();
                                invitedUserIds.clear();
                                if (!circles.isEmpty()) {
                                    updateTitle();
                                    updateAudienceSummary();
                                    updateIncludedUsersRow();
                                    updateInvitedUsersRow();
                                } else {
                                    resetCircles();
                                }
                            }
                        }
                    }
                }
            };
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                intentFilter);

        Analytics.logCreatePostsShown();
    }

    /**
     * While no language is chosen, a default is derived again on each resume: the primary
     * language, else the only language, else null. The filter and summary are refreshed every
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CurrentUser currentUser = CurrentUser.get();

        if (selectedLanguage == null) {
            String userPrimaryLanguage = !TextUtils.isEmpty(
                    currentUser.getPrimaryLanguageCode()) ? currentUser.getPrimaryLanguageCode()
                    : currentUser.getLanguageCodes().size() == 1 ? currentUser.getLanguageCodes().get(0)
                    : null;
            Language defaultLanguage = !TextUtils.isEmpty(userPrimaryLanguage)
                    ? new Language(userPrimaryLanguage,
                    Language.getDisplayName(userPrimaryLanguage)) : null;
            selectedLanguage = defaultLanguage;
        }

        updateLanguageFilter();
        updateAudienceSummary();
    }

    /**
     * Runs on every pause, including when a child screen opens, so the draft tracks the form until
     * clearDraft turns this off.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (shouldSaveDraft) {
            saveDraft();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /**
     * postMenuItem stays null until the menu exists, which is why updateFormState checks for null.
     * Once the item is found, the current form state is applied to it at once.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_right, menu);
        /* Save post menu item to further enable and disable later. */
        postMenuItem = menu.findItem(R.id.menuItemRight);
        postMenuItem.setTitle(getResources().getString(R.string._CreatePosts_Post));
        updateFormState();

        return true;
    }

    /**
     * Items other than the Post item are consumed without any action. The text is trimmed back
     * into the field before checking, so text made only of whitespace does not count as content.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menuItemRight) {
            return true;
        }

        ViewUtils.hideKeyboard(wordsEditText);
        wordsEditText.clearFocus();
        String text = wordsEditText.getText().toString().trim();
        wordsEditText.setText(text);
        if (updateFormState()) {
            // A friends post by a user with several languages and no choice yet goes through the
            // picker first, under code 32. Its result resumes posting in onActivityResult.
            if (circles.isEmpty() && selectedLanguage == null
                    && CurrentUser.get().getLanguageCodes().size() > 1) {
                launchLanguagePicker(32);
            } else {
                checkAudienceAndPost();
            }
        } else {
            DialogUtils.showToast(R.string._CreatePosts_NothingToPost);
        }

        return true;
    }

    /**
     * Post is enabled when at least one of these is present: text that is not blank, a picture, a
     * link or a poll. The same pass enables the add buttons against their limits and hides empty
     * lists. The flag is returned so the Post handler can reuse it.
     */
    final boolean updateFormState() {
        boolean postable = !TextUtils.isEmpty(
                wordsEditText.getText().toString().trim());

        int maxImagesPerPost = getResources().getInteger(
                R.integer.KCMaxImagesPerPost);
        // For example, with a limit of 9, the add button turns off once the ninth picture is in.
        if (imageUrls.size() < maxImagesPerPost) {
            ViewUtils.setEnabled(addPicturesButton, true);
        } else {
            ViewUtils.setEnabled(addPicturesButton, false);
        }
        if (imageUrls.isEmpty()) {
            picturesRecyclerView.setVisibility(View.GONE);
        } else {
            picturesRecyclerView.setVisibility(View.VISIBLE);
            postable = true;
        }

        int maxLinksPerPost = getResources().getInteger(
                R.integer.KCMaxLinksPerPost);
        if (links.size() < maxLinksPerPost) {
            ViewUtils.setEnabled(addLinksButton, true);
        } else {
            ViewUtils.setEnabled(addLinksButton, false);
        }
        if (links.isEmpty()) {
            linksRecyclerView.setVisibility(View.GONE);
        } else {
            linksRecyclerView.setVisibility(View.VISIBLE);
            postable = true;
        }

        // Add and Edit/Delete are mutually exclusive, so a post has at most one poll.
        if (TextUtils.isEmpty(pollQuestion)) {
            ViewUtils.setEnabled(addPollButton, true);
            ViewUtils.setEnabled(deletePollButton, false);
            ViewUtils.setEnabled(editPollButton, false);
        } else {
            ViewUtils.setEnabled(addPollButton, false);
            ViewUtils.setEnabled(deletePollButton, true);
            ViewUtils.setEnabled(editPollButton, true);
            postable = true;
        }

        if (postMenuItem != null) {
            postMenuItem.setEnabled(postable);
        }

        return postable;
    }

    /**
     * Switches back to posting to friends. After updateLanguageFilter, visibility is set again:
     * the filter view shows whenever a language is selected and the user has any language codes.
     */
    final void resetCircles() {
        circles.clear();
        circleLanguage = null;
        updateLanguageFilter();
        updateTitle();
        languageFilterView.setVisibility(
                selectedLanguage != null && !CurrentUser.get().getLanguageCodes().isEmpty() ? View.VISIBLE
                        : View.INVISIBLE);
        updateAudienceSummary();
        updateIncludedUsersRow();
        updateInvitedUsersRow();
    }

    /**
     * Runs after uploads finish. On success it clears the draft, stores the inverse of
     * shareToWeChat as the next default, writes the post to the local feed and cache, sends
     * invitations, broadcasts the new post id and finishes. On failure it dismisses the wait view
     * and shows the formatted error with the form unchanged.
     */
    private void savePost(final Post post) {
        // The poster id is read once, before the background save starts, and then passed to
        // RealmPost.cache.
        final String posterId = AppUser.getCurrentUserId();
        post.saveInBackground(new SaveCallback() {
            @Override
            public final void done(ParseException e) {
                if (e == null) {
                    Analytics.logPostCreated();

                    // clearDraft also turns off shouldSaveDraft, so the onPause that follows
                    // finish() does not write the form back.
                    clearDraft();

                    getSharedPreferences("DefaultPreferences",
                            Context.MODE_PRIVATE).edit().putBoolean(
                            "DisableShareToWeChatSettingWhenCreatingPosts",
                            !shareToWeChat).apply();

                    // Gets or creates the FeedItem keyed by the saved post's id, passing 1 as
                    // given, and fills in its creation time and a RealmPost built from the saved
                    // post.
                    VelvilioApp.getInstance().realm.a(new ba.a_2() {
                        @Override
                        public final void a(ba realm) {
                            FeedItem feedItem = FeedItem.getOrCreate(
                                    realm, post.getObjectId(), 1);
                            feedItem.setCreatedAt(post.getCreatedAt());
                            feedItem.setPost(RealmPost.fromParsePost(realm, post));
                        }
                    });

                    RealmPost.cache(post, posterId);

                    // Invitations need the saved post's object id, so they can only be sent from
                    // this callback.
                    if (!invitedUserIds.isEmpty()) {
                        Invitations.invite(post.getObjectId(), invitedUserIds);
                    }

                    Intent broadcastIntent = new Intent(VelvilioApp.getInstance().getString(
                            R.string.KCCurrentUserDidCreateNewPostNotification));
                    broadcastIntent.putExtra("postId", post.getObjectId());
                    broadcastIntent.putExtra("shareToWeChat", shareToWeChat);
                    LocalBroadcastManager.getInstance(
                            VelvilioApp.getInstance().getApplicationContext()).sendBroadcast(
                            broadcastIntent);

                    waitView.dismiss();
                    finish();
                } else {
                    waitView.dismiss();

                    ParseErrorFormatter formatter = new ParseErrorFormatter(
                            CreatePostsActivity.this, e);
                    DialogUtils.showErrorMessage(CreatePostsActivity.this, formatter.getMessage());
                }
            }
        });
    }

    /**
     * Shows the wait view, then runs the image and link uploads together and continues once they
     * finish. In the branch that proceeds, the Post is filled from the current fields. The other
     * branch dismisses the wait view and shows the upload error.
     */
    private void uploadAndPost() {
        waitView = new WaitView(this, R.string._WaitView_Uploading);
        waitView.show();

        final Post post = Post.create(Post.class);

        List<Task<Void>> tasks = new ArrayList<>();
        tasks.add(uploadImages());
        tasks.add(uploadLinks());
        Task.a(tasks)
                .a(new Continuation<Void, Void>() {
                    @Override
                    public final Void then(Task<Void> task) throws Exception {
                        if (!task.d()) {
                            waitView.setMessage(CreatePostsActivity.this,
                                    R.string._WaitView_Saving);

                            post.put("poster", AppUser.getCurrentUser());

                            String textContent = wordsEditText.getText()
                                    .toString().trim();
                            if (!TextUtils.isEmpty(textContent)) {
                                post.put("words", textContent);
                            }

                            // By now uploadImages has replaced every local path in imageUrls with
                            // its uploaded URL at the same index.
                            if (!imageUrls.isEmpty()) {
                                post.put("imageURLStrings", imageUrls);
                            }

                            if (!links.isEmpty()) {
                                List<Object> parseLinks = new ArrayList<>();
                                // Each preview becomes a ParseLink from its URL, title and image
                                // URL, with the image taken from the link upload step above.
                                for (LinkPreview link : links) {
                                    parseLinks.add(ParseLink.create(
                                            link.url, link.title,
                                            link.getImageUrl()));
                                }
                                post.put("links", parseLinks);
                            }

                            // A poll is attached only when both a question and an option list pass
                            // the check. Hashtags are always put, even when the list is empty.
                            if (!TextUtils.isEmpty(pollQuestion)
                                    && !org.apache.commons.collections4.b_2.a(pollOptionTexts)) {
                                post.put("poll", Poll.create(pollQuestion,
                                        pollOptionTexts, pollAllowsMultipleSelection,
                                        pollIsAnonymous));
                            }

                            post.put("hashtags", hashtags);

                            // hasIncludedUsers is always set explicitly, so the field has a value
                            // even when no users are included.
                            if (!includedUserIds.isEmpty()) {
                                post.put("includedUserIds", includedUserIds);
                                post.setHasIncludedUsers(true);
                            } else {
                                post.setHasIncludedUsers(false);
                            }

                            // Circle posts use circleLanguage as the filter. Friends posts use
                            // selectedLanguage, else the user's first language code, else no
                            // filter. A circle that is already a ParseCircle is reused; others are
                            // referenced by object id only.
                            if (!circles.isEmpty()) {
                                List<ParseCircle> targetCircles = new ArrayList<>();
                                for (Circle circle : circles) {
                                    ParseCircle parseObject = (circle instanceof ParseCircle) ? (ParseCircle) circle
                                            : ParseCircle.createWithoutData(
                                            ParseCircle.class,
                                            circle.getObjectId());
                                    targetCircles.add(parseObject);
                                }
                                post.put("circles", targetCircles);
                                post.put("languageFilterCode",
                                        circleLanguage.code);
                            } else if (selectedLanguage != null) {
                                post.put("languageFilterCode",
                                        selectedLanguage.code);
                            } else if (!CurrentUser.get().getLanguageCodes().isEmpty()) {
                                post.put("languageFilterCode",
                                        CurrentUser.get().getLanguageCodes().get(0));
                            }

                            // With exactly one circle and at least one hashtag, the hashtags are
                            // first added to that circle, and the post is saved only in that
                            // step's continuation. If that step goes the other way, no post is
                            // saved and the formatted error is shown.
                            if (circles.size() == 1
                                    && !post.getHashtags().isEmpty()) {
                                Circle circle = circles.get(0);
                                ParseCircle.addPostHashtags(
                                        circle.getObjectId(), post.getHashtags())
                                        .a(
                                                new Continuation() {
                                                    @Override
                                                    public final Object then(
                                                            Task task) throws Exception {
                                                        if (!task.d()) {
                                                            savePost(post);
                                                        } else {
                                                            waitView.dismiss();

                                                            ParseErrorFormatter formatter = new ParseErrorFormatter(
                                                                    CreatePostsActivity.this, task.f());
                                                            DialogUtils.showErrorMessage(CreatePostsActivity.this,
                                                                    formatter.getMessage());
                                                        }

                                                        return null;
                                                    }
                                                },
                                                Task.c_3, null);
                            } else {
                                savePost(post);
                            }
                        } else {
                            waitView.dismiss();

                            DialogUtils.showMessage(CreatePostsActivity.this,
                                    R.string._Error_Upload);
                        }

                        return null;
                    }
                }, Task.c_3, null);
    }

    private Task<Void> uploadImages() {
        if (imageUrls.isEmpty()) {
            return Task.a((Void) null);
        }

        final List<Task<Void>> tasks = new ArrayList<>();

        int index = 0;
        for (String imagePath : imageUrls) {
            if (!imagePath.startsWith("https://")) {
                // The loop index is copied into a final local, because the continuation runs later
                // and must write to the slot that belonged to this path.
                final int finalIndex = index;
                Task<Void> task = ImageUploader.getInstance().upload(
                        imagePath, 80)
                        .c(new Continuation<String, Void>() {
                            @Override
                            public final Void then(Task<String> task) throws Exception {
                                imageUrls.set(finalIndex, task.e());
                                return null;
                            }
                        });
                tasks.add(task);
            }
            index++;
        }

        return Task.a(tasks);
    }

    /**
     * For each link, chooses the step that is still needed. Nothing if an uploaded image URL
     * exists. An upload if a local image path exists. A fetch and upload if no preview fetch was
     * started. Otherwise LinkPreview$3 is chained after the pending fetch task.
     */
    private Task<Void> uploadLinks() {
        if (links.isEmpty()) {
            return Task.a((Void) null);
        }

        List<Task<Void>> tasks = new ArrayList<>();
        for (LinkPreview link : links) {
            Task<Void> task = !TextUtils.isEmpty(link.uploadedImageUrl)
                    ? Task.a((Void) null)
                    : !TextUtils.isEmpty(link.imagePath) ? link.uploadImage()
                    : link.fetchTask == null
                    ? link.fetchAndUploadImage()
                    : link.fetchTask.b(new LinkPreview$3(link));
            tasks.add(task);
        }

        return Task.a(tasks);
    }

    /**
     * Posts the cancel notification before finishing. Only the cancel paths reach this method; a
     * saved post finishes from savePost instead.
     */
    private void exitActivity() {
        NotificationUtils.postNotification(R.string.KCCurrentUserDidCancelNewPostNotification);
        finish();
    }

    /**
     * Writes the form into the single PostDraft in the encodings onCreate parses back. Circle and
     * included ids are joined with ':', hashtags with a tab, and words are trimmed. Poll fields
     * are written only when a question exists. Pictures and links are not written here.
     */
    private void saveDraft() {
        VelvilioApp.getInstance().realm.a(new ba.a_2() {
            @Override
            public final void a(ba realm) {
                PostDraft draft = PostDraft.findOrCreate(realm);

                List<String> selectedCircleIds = CircleUtils.getObjectIds(
                        circles);
                draft.setCircleIds(
                        !org.apache.commons.collections4.b_2.a(selectedCircleIds) ? TextUtils.join(
                                ":", selectedCircleIds) : null);

                draft.setWords(wordsEditText.getText().toString().trim());

                if (TextUtils.isEmpty(pollQuestion)) {
                    draft.setPollQuestion(null);
                    draft.setPollOptionTexts(null);
                } else {
                    draft.setPollQuestion(pollQuestion);
                    draft.setPollOptionTexts(pollOptionTexts);
                    draft.setPollAllowsMultipleSelection(pollAllowsMultipleSelection);
                    draft.setPollIsAnonymous(pollIsAnonymous);
                }

                // Included users are dropped for posts to several circles, matching the disabled
                // row.
                List<String> includedUsers = circles.size() > 1 ? null
                        : includedUserIds;
                draft.setIncludedUserIds(org.apache.commons.collections4.b_2.a(
                        includedUsers) ? null
                        : TextUtils.join(":", includedUsers));

                List<String> copiedHashtags = hashtags;
                draft.setHashtags(
                        !org.apache.commons.collections4.b_2.a(copiedHashtags) ? TextUtils.join("\t", copiedHashtags)
                                : null);

                // A language is stored only for friends posts, with a selected language, by users
                // who do not have exactly one language. A user with one language gets it back as
                // the default in onResume.
                draft.setLanguageFilterCode(circles.isEmpty() && CurrentUser.get().getLanguageCodes().size()
                        != 1 && selectedLanguage != null
                        ? selectedLanguage.code : null);
                draft.setShareToWeChat(shareToWeChat);
            }
        });
    }

    /**
     * Turns off the onPause save first, then deletes the stored draft if one is valid.
     */
    private void clearDraft() {
        shouldSaveDraft = false;

        VelvilioApp.getInstance().realm.a(new ba.a_2() {
            @Override
            public final void a(ba realm) {
                PostDraft draft = PostDraft.find(realm);
                if (RealmUtils.isValid(draft)) {
                    draft.deleteFromRealm();
                }
            }
        });
    }

    /**
     * The Post item's enabled state is used as "form has content". With text or a poll there are
     * three choices: save the draft and leave, discard and leave, or stay. With only pictures or
     * links the save option is left out, since saveDraft does not store them.
     */
    private void onCancelButtonClick() {
        ViewUtils.hideKeyboard(wordsEditText);
        wordsEditText.clearFocus();

        if (postMenuItem.isEnabled()) {
            boolean hasText = !TextUtils.isEmpty(
                    wordsEditText.getText().toString().trim())
                    || !TextUtils.isEmpty(pollQuestion);

            int titleResId = hasText ? R.string._CreatePosts_CancelPostConfirmationWithSaveDraft
                    : R.string._CreatePosts_CancelPostConfirmation;
            int buttonTitleResId = hasText ? R.string._CreatePosts_CancelPostWithoutDraft
                    : R.string._Leave;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.b(titleResId);

            if (hasText) {
                builder.a(R.string._CreatePosts_CancelPostAndSaveDraft,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(
                                    DialogInterface dialogInterface,
                                    int i) {
                                saveDraft();
                                Analytics.logPostCancelledWithDraft();

                                exitActivity();
                            }
                        });
            }

            final boolean finalHasText = hasText;
            builder.b(buttonTitleResId,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(
                                DialogInterface dialogInterface,
                                int i) {
                            // Discarding clears the draft. Analytics records whether real text or
                            // a poll was thrown away, or the user merely left.
                            clearDraft();

                            if (finalHasText) {
                                Analytics.logPostCancelledWithoutDraft();
                            } else {
                                Analytics.logPostLeft();
                            }

                            exitActivity();
                        }
                    });
            builder.c(R.string._Stay, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface,
                                          int i) {
                }
            }).b().show();
        } else {
            // An empty form is left at once, without asking, after its draft is cleared.
            clearDraft();

            Analytics.logEmptyPostCancelled();

            exitActivity();
        }
    }

    /**
     * Fills the audience line below the form and the WeChat toggle. It is called after any change
     * to circles, language, included users or the share flag.
     */
    final void updateAudienceSummary() {
        boolean wachatInstalled = WeChatUtils.isWeChatInstalled();

        LinearLayout audienceSizeAndSharePostLayout = (LinearLayout) findViewById(
                R.id.audienceSizeAndSharePostLinearLayout);
        View sharePostEmptyView = findViewById(R.id.sharePostEmptyView);
        TextView audienceSizeView = (TextView) findViewById(
                R.id.audienceSizeAndSharePostTextView);

        // A friends post by a user with several languages and no chosen language cannot be counted
        // yet. Only the share prompt shows, if WeChat is installed, or else an empty placeholder.
        if (selectedLanguage == null && circles.isEmpty()
                && CurrentUser.get().getLanguageCodes().size() > 1) {
            if (wachatInstalled) {
                audienceSizeView.setText(StringUtils.fromHtml(
                        getString(R.string._CreatePosts_SharePostTo)));

                audienceSizeView.setVisibility(View.VISIBLE);
                audienceSizeAndSharePostLayout.setVisibility(View.VISIBLE);
                sharePostEmptyView.setVisibility(View.GONE);
            } else {
                audienceSizeAndSharePostLayout.setVisibility(View.GONE);
                sharePostEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            int audienceSize = computeAudienceSize();

            String shortedAudienceSize;

            // Small audiences are shown as a bound, not a count. With a friends threshold of 10
            // and 3 matching users, the text is "&lt;10", which fromHtml renders as <10. Circles
            // use their own threshold.
            if (circles.isEmpty()
                    && audienceSize
                    < getResources().getInteger(
                    R.integer.KCSmallAudienceSizeThresholdForPostingToFriends)) {
                shortedAudienceSize = "&lt;"
                        + getResources().getInteger(
                        R.integer.KCSmallAudienceSizeThresholdForPostingToFriends);
            } else if (!circles.isEmpty()
                    && audienceSize
                    < getResources().getInteger(
                    R.integer.KCSmallAudienceSizeThresholdForPostingToCircles)) {
                shortedAudienceSize = "&lt;"
                        + getResources().getInteger(
                        R.integer.KCSmallAudienceSizeThresholdForPostingToCircles);
            } else {
                // When no users are included and a giant circle is selected, the count is an
                // estimate, so it is prefixed with "&gt;", shown as >. For example, >100.
                boolean hasGiantCircles = false;
                if (includedUserIds.isEmpty() && !circles.isEmpty()) {
                    for (Circle circle : circles) {
                        if (circle.getIsGiant() == 1) {
                            hasGiantCircles = true;
                            break;
                        }
                    }
                }
                shortedAudienceSize = (hasGiantCircles ? "&gt;" : "")
                        + audienceSize;
            }

            String audienceSummary = getString(wachatInstalled
                            ? R.string._CreatePosts_AudienceSizeAndSharePostTo
                            : R.string._CreatePosts_AudienceSizeWithoutSharePostTo,
                    shortedAudienceSize);
            audienceSizeView.setText(StringUtils.fromHtml(audienceSummary));

            audienceSizeView.setVisibility(View.VISIBLE);
            audienceSizeAndSharePostLayout.setVisibility(View.VISIBLE);
            sharePostEmptyView.setVisibility(View.GONE);
        }

        if (wachatInstalled) {
            DrawableUtils.setTintedImage(wechatToggleView, R.drawable.wechat_prompt_178x150pt,
                    shareToWeChat ? R.color.WECHAT_GREEN_2DC100
                            : R.color.LIGHT_GRAY_COLOR_CCCCCC);

            // The listener is attached only once, because this method runs on every refresh. Each
            // tap flips the flag and calls this method again to repaint the tint.
            if (!wechatToggleView.hasOnClickListeners()) {
                wechatToggleView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                shareToWeChat = !shareToWeChat;
                                updateAudienceSummary();
                            }
                        });
            }

            wechatToggleView.setVisibility(View.VISIBLE);
        } else {
            wechatToggleView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens TextEditorActivity with the current text as initialText. The edited text returns under
     * code 27.
     */
    public void onTextEditorClick(View sender) {
        ActivityNavigator.startForResult(this, TextEditorActivity.class, 27,
                "initialText", wordsEditText.getText().toString());
    }

    /**
     * Appends the paths and syncs the adapter's itemCount by hand before notifying it. Callers run
     * updateFormState afterwards.
     */
    private void addImages(List<String> paths) {
        if (!org.apache.commons.collections4.b_2.a(paths)) {
            imageUrls.addAll(paths);
            picturesAdapter.itemCount = imageUrls.size();
            picturesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only text that matches Patterns.WEB_URL is added. The preview shows at once as a
     * placeholder, and the adapter refreshes again after the fetch continuation runs.
     */
    private void addLink(String urlString) {
        if (!TextUtils.isEmpty(urlString)
                && Patterns.WEB_URL.matcher(urlString).matches()) {
            final LinkPreview link = new LinkPreview(urlString, 60);
            links.add(link);
            linksAdapter.itemCount = links.size();
            linksAdapter.notifyDataSetChanged();

            link.fetchPreview().a(new Continuation<String, Void>() {
                @Override
                public final Void then(Task<String> task) throws Exception {
                    if (!task.d()) {
                        linksAdapter.notifyDataSetChanged();
                    }

                    return null;
                }
            }, Task.c_3, null);
        }
    }

    /**
     * Rebuilds the option rows on every call. removeAllViews keeps rows from piling up when the
     * poll is edited several times.
     */
    final void updatePollSection() {
        if (TextUtils.isEmpty(pollQuestion)) {
            pollSectionLayout.setVisibility(View.GONE);
        } else {
            pollQuestionView.setText(pollQuestion);

            LinearLayout optionsWrapper = (LinearLayout) findViewById(
                    R.id.pollOptionsWrapperLinearLayout);
            optionsWrapper.removeAllViews();
            for (String optionText : pollOptionTexts) {
                View optionView = LayoutInflater.from(this).inflate(
                        R.layout.create_posts_single_poll_option,
                        pollSectionLayout, false);

                TextView singlePollOptionView = (TextView) optionView.findViewById(
                        R.id.singlePollOptionTextView);
                singlePollOptionView.setText(optionText);

                optionsWrapper.addView(optionView);
            }

            pollSectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Circle posts open the circle hashtag editor with the union of all selected circles' post
     * hashtags, deduplicated by the set. Friends posts open the user editor. The current hashtags
     * are passed in both cases, and the result returns under code 28.
     */
    public void onHashtagBarClick(View sender) {
        Intent intent;
        if (!circles.isEmpty()) {
            /* Collect the post hashtags of all selected circles. */
            Set<String> circlePostHashtagSet = new HashSet<>();
            for (Circle circle : circles) {
                if (!org.apache.commons.collections4.b_2.a(circle.getPostHashtags())) {
                    circlePostHashtagSet.addAll(circle.getPostHashtags());
                }
            }

            intent = new Intent(this, CirclePostHashtagsFullEditorActivity.class);
            intent.putStringArrayListExtra("circleIds",
                    new ArrayList<>(CircleUtils.getObjectIds(circles)));
            intent.putStringArrayListExtra("circlePostHashtags",
                    new ArrayList<>(circlePostHashtagSet));
        } else {
            intent = new Intent(this, UserPostHashtagsFullEditorActivity.class);
        }

        if (!org.apache.commons.collections4.b_2.a(hashtags)) {
            intent.putStringArrayListExtra("hashtagsAsIs",
                    new ArrayList<>(hashtags));
        }

        startActivityForResult(intent, 28);
    }

    /**
     * Hashtags are joined with ", #" into a format string. For example, [a, b] yields "a, #b". The
     * "add or edit" wording is used while fewer than KCMaxNumberOfPostHashtags are set, and the
     * "edit" wording once the limit is reached.
     */
    private void updateHashtagsText() {
        if (!org.apache.commons.collections4.b_2.a(hashtags)) {
            hashtagsView.setText(String.format(getResources().getString(
                    hashtags.size() < getResources().getInteger(
                            R.integer.KCMaxNumberOfPostHashtags)
                            ? R.string._CreatePosts_AddOrEditHashtags : R.string._CreatePosts_EditHashtags)
                    , TextUtils.join(", #", hashtags)));
        } else {
            hashtagsView.setText(R.string._CreatePosts_AddHashtags);
        }
    }

    /**
     * Friends posts show selectedLanguage only if the user has any language codes. Circle posts
     * show circleLanguage. Otherwise the view is made invisible, which keeps its space.
     */
    private void updateLanguageFilter() {
        Language audienceFilterLanguage = circles.isEmpty() ? selectedLanguage
                : circleLanguage;

        if (audienceFilterLanguage != null) {
            if (circles.isEmpty()
                    && !CurrentUser.get().getLanguageCodes().isEmpty()) {
                languageFilterView.setText(StringUtils.fromHtml(String.format(
                        getResources().getString(R.string._CreatePosts_LanguageFilter),
                        selectedLanguage.name
                )));
                languageFilterView.setVisibility(View.VISIBLE);
            } else if (!circles.isEmpty() && circleLanguage != null) {
                languageFilterView.setText(StringUtils.fromHtml(String.format(
                        getResources().getString(R.string._CreatePosts_LanguageFilterInCircle),
                        circleLanguage.name
                )));
                languageFilterView.setVisibility(View.VISIBLE);
            } else {
                languageFilterView.setVisibility(View.INVISIBLE);
            }
        } else {
            languageFilterView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Circle posts take their language from the circles, so the picker is opened only for friends
     * posts.
     */
    public void launchLanguagePicker(View sender) {
        if (!circles.isEmpty()) {
            return;
        }

        launchLanguagePicker(31);
    }

    /**
     * The current choice is passed so the picker can preselect it. The request code decides
     * whether the result goes on to post (32) or only stores the choice (31).
     */
    private void launchLanguagePicker(int request) {
        Intent intent = new Intent(this, NewOrExistingPostLanguagePickerActivity.class);

        if (selectedLanguage != null) {
            intent.putExtra("selectedLanguageCode", selectedLanguage.code);
        }

        startActivityForResult(intent, request);
    }

    /**
     * Counts the likely readers. With circles and included users, it returns the number of
     * included users. With circles alone, it counts distinct members other than the current user
     * and adds an estimate for giant circles. With friends, it counts valid users in the audience
     * language.
     */
    private int computeAudienceSize() {
        int includedUsersCount = includedUserIds.size();
        if (!circles.isEmpty()) {
            if (includedUsersCount > 0) {
                return includedUsersCount;
            } else {
                Set<String> candidateIds = new HashSet<>();
                Set<String> friendIds = new HashSet<>();
                int giantCircleSize = 0;
                int giantCircleMemberCount = 0;

                for (Circle circle : circles) {
                    List<String> memberIds = circle.getMemberIds();
                    candidateIds.addAll(memberIds);

                    // A giant circle's listed members stand in for its extra, unlisted ones. For
                    // example, with 11 listed members including the current user and 90 extra
                    // members, giantCircleSize is 10, friendIds is 10 and the estimate is round(90
                    // × 10 / 10) = 90. The total is then 10 + 90 = 100.
                    if (circle.getIsGiant() == 1) {
                        friendIds.addAll(memberIds);

                        giantCircleSize += memberIds.size() - 1;
                        giantCircleMemberCount += circle.getExtraMemberCount();
                    }
                }
                candidateIds.remove(AppUser.getCurrentUserId());
                friendIds.remove(AppUser.getCurrentUserId());

                long estimatedAudienceSizeInGiantCircles = giantCircleSize > 0
                        ? Math.round(
                        ((double) giantCircleMemberCount * friendIds.size()) / giantCircleSize)
                        : 0;

                return candidateIds.size()
                        + (int) estimatedAudienceSizeInGiantCircles;
            }
        } else {
            // The friends audience counts valid users whose status is not 1, who are in the
            // included list when that list is non-empty, and whose languages contain the audience
            // language.
            Set<String> candidateIds = new HashSet<>();

            /* Without a selected language, use the user's only language, else English. */
            String audienceLanguage = selectedLanguage != null
                    ? selectedLanguage.code
                    : CurrentUser.get().getLanguageCodes().size() == 1
                    ? CurrentUser.get().getLanguageCodes().get(0) : "en";
            for (CurrentUser user : CurrentUser.getAllUsers()) {
                if (CircleUtils.isValidUser(user)
                        && user.getStatus() != 1
                        && (includedUserIds.isEmpty()
                        || includedUserIds.contains(user.getObjectId()))
                        && user.getLanguages()
                        .contains(audienceLanguage)) {
                    candidateIds.add(user.getObjectId());
                }
            }

            return candidateIds.size();
        }
    }

    /**
     * Returns true when the user has circles and a loaded circle that is not selected reaches the
     * circle threshold and beats the current audience. For example, with a threshold of 10 and an
     * audience of 4, a circle with 6 listed and 5 extra members counts 11, so the result is true.
     */
    private boolean hasLargerCircleSuggestion(int audienceSize) {
        if (!TextUtils.isEmpty(CurrentUser.get().getCircleIdsString())) {
            int smallAudienceSizeThresholdForPostingToCircles = getResources().getInteger(
                    R.integer.KCSmallAudienceSizeThresholdForPostingToCircles);

            List<Circle> fetchedCircles = RealmCircle.findAll(VelvilioApp.getInstance().realm);
            List<String> selectedCircleIds = CircleUtils.getObjectIds(circles);

            for (Circle circle : fetchedCircles) {
                if (circle.isDataAvailable()
                        && (selectedCircleIds.isEmpty() || !selectedCircleIds.contains(circle.getObjectId()))) {
                    int circleSize = circle.getMemberIds().size() + circle.getExtraMemberCount();
                    if (circleSize >= smallAudienceSizeThresholdForPostingToCircles && circleSize > audienceSize) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * The small-audience check is skipped when specific users are included or the maximum number
     * of circles is selected. In those cases posting goes straight to upload.
     */
    private void checkAudienceAndPost() {
        if (includedUserIds.isEmpty()
                && circles.size() != getResources().getInteger(
                R.integer.KCMaxPostCirclesSelectable)) {
            int audienceSize = computeAudienceSize();

            if (!circles.isEmpty()) {
                // Too few readers in circles. With a larger circle available, the dialog offers to
                // change circles, post anyway or cancel. Otherwise it shows one OK button, which
                // also posts.
                if (audienceSize
                        < getResources().getInteger(
                        R.integer.KCSmallAudienceSizeThresholdForPostingToCircles)) {
                    boolean hasLargerCircleSuggestion = hasLargerCircleSuggestion(
                            audienceSize);

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.a(
                            R.string._CreatePosts_SmallAudienceSizeTitle);
                    builder.a(String.format(
                            getResources().getString(
                                    hasLargerCircleSuggestion ? R.string._CreatePosts_SmallAudienceSizeMessageForPostingToCircles
                                            : R.string._CreatePosts_SmallAudienceSizeMessageForPostingToCirclesWithoutRecommendations),
                            getResources().getInteger(
                                    R.integer.KCSmallAudienceSizeThresholdForPostingToCircles)));

                    if (hasLargerCircleSuggestion) {
                        builder.a(R.string._CreatePosts_SmallAudienceSizeChangeOrSelectMoreCircles,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        openCircleSelector();
                                    }
                                });
                        builder.b(R.string._CreatePosts_SmallAudienceSizeProceedToPost,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        uploadAndPost();
                                    }
                                });
                        builder.c(R.string._Cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                    }
                                }).b().show();
                    } else {
                        builder.c(R.string._OK, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface,
                                                      int i) {
                                uploadAndPost();
                            }
                        }).b().show();
                    }
                } else {
                    uploadAndPost();
                }
            } else {
                // Too few friends for the chosen language. The dialog may suggest a larger circle,
                // a different post language, or neither.
                if (audienceSize
                        < getResources().getInteger(
                        R.integer.KCSmallAudienceSizeThresholdForPostingToFriends)) {
                    boolean hasLargerCircleSuggestion = hasLargerCircleSuggestion(
                            audienceSize);

                    // Counts users who can be reached in each of the user's other languages. The
                    // search stops at the first one whose count exceeds the current audience.
                    boolean hasAlternativeLanguageSuggestion = false;
                    if (selectedLanguage != null && circles.isEmpty()
                            && CurrentUser.get().getLanguageCodes().size() > 1) {
                        List<CurrentUser> allUsers = CurrentUser.getAllUsers();
                        for (String userLanguage : CurrentUser.get().getLanguageCodes()) {
                            if (!userLanguage.equals(selectedLanguage.code)) {
                                int suggestedLanguageAudienceSize = 0;
                                for (CurrentUser user : allUsers) {
                                    if (CircleUtils.isValidUser(user)
                                            && user.getStatus()
                                            != 1
                                            && user.getLanguages()
                                            .contains(userLanguage)) {
                                        suggestedLanguageAudienceSize += 1;
                                    }
                                }

                                if (suggestedLanguageAudienceSize > audienceSize) {
                                    hasAlternativeLanguageSuggestion = true;
                                    break;
                                }
                            }
                        }
                    }

                    int messageResId;
                    boolean shouldShowPositiveButton;
                    // Picks the message from the two suggestions. When both apply, the positive
                    // button offers circles rather than a language change. With neither, only an
                    // OK button is shown, and it posts.
                    if (hasLargerCircleSuggestion
                            && hasAlternativeLanguageSuggestion) {
                        messageResId = R.string._CreatePosts_SmallAudienceSizeMessageForPostingToFriends;
                        shouldShowPositiveButton = true;
                    } else if (hasLargerCircleSuggestion) {
                        messageResId = R.string._CreatePosts_SmallAudienceSizeMessageForPostingToFriendsPostingsToCirclesOnly;
                        shouldShowPositiveButton = true;
                    } else if (!hasAlternativeLanguageSuggestion) {
                        messageResId = R.string._CreatePosts_SmallAudienceSizeMessageForPostingToFriendsWithoutRecommendations;
                        shouldShowPositiveButton = false;
                    } else {
                        messageResId = R.string._CreatePosts_SmallAudienceSizeMessageForPostingToFriendsAdjustingPostLanguageOnly;
                        shouldShowPositiveButton = true;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            this);
                    builder.a(
                            R.string._CreatePosts_SmallAudienceSizeTitle);
                    builder.a(String.format(
                            getResources().getString(messageResId),
                            getResources().getInteger(
                                    R.integer.KCSmallAudienceSizeThresholdForPostingToFriends)));

                    if (shouldShowPositiveButton) {
                        if (hasLargerCircleSuggestion) {
                            builder.a(R.string._CreatePosts_SmallAudienceSizeSelectCircles,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            openCircleSelector();
                                        }
                                    });
                        } else {
                            builder.a(R.string._CreatePosts_SmallAudienceSizeAdjustPostLanguage,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(
                                                DialogInterface dialogInterface,
                                                int i) {
                                            launchLanguagePicker(31);
                                        }
                                    });
                        }
                        builder.b(R.string._CreatePosts_SmallAudienceSizeProceedToPost,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        uploadAndPost();
                                    }
                                });
                        builder.c(R.string._Cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                    }
                                }).b().show();
                    } else {
                        builder.c(R.string._OK, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface,
                                                      int i) {
                                uploadAndPost();
                            }
                        }).b().show();
                    }
                } else {
                    uploadAndPost();
                }
            }
        } else {
            uploadAndPost();
        }
    }

    /**
     * Uses the first selected circle that has a language code, else en. For example, circles
     * without a code followed by one coded fr give fr.
     */
    private void updateCircleLanguage() {
        String udpatedCircleLanguage = "en";
        for (Circle circle : circles) {
            if (!TextUtils.isEmpty(circle.getLanguageCode())) {
                udpatedCircleLanguage = circle.getLanguageCode();
                break;
            }
        }
        circleLanguage = new Language(udpatedCircleLanguage,
                Language.getDisplayName(udpatedCircleLanguage));
    }

    /**
     * Shows the first selected circle that has a name, or "?" if none has one. Several circles use
     * the multi-circle format around that name, and the text color marks circle posts against
     * friends posts.
     */
    final void updateTitle() {
        int circlesSize = circles.size();
        if (circlesSize > 0) {
            String circleTitle = "?";
            for (Circle circle : circles) {
                if (!TextUtils.isEmpty(circle.getName())) {
                    circleTitle = circle.getName();
                    break;
                }
            }
            titleView.setText(circlesSize == 1 ? circleTitle
                    : String.format(
                    getString(R.string._CreatePosts_MultiCircles), circleTitle));
            titleView.setTextColor(android.support.v4.content.a.b_2.a(
                    getResources(), R.color.VELVILIO_YELLOW_FFC800));
        } else {
            titleView.setText(R.string._CreatePosts_TopicToFriends);
            titleView.setTextColor(android.support.v4.content.a.b_2.a(
                    getResources(), R.color.WHITE_COLOR_FFFFFF));
        }
    }

    /**
     * Passes the current circle ids and flags the fromCreatePosts case. It also flags when
     * included or invited users exist, since a different selection clears them on return under
     * code 25.
     */
    final void openCircleSelector() {
        Intent intent = new Intent(this, SelectPostCirclesActivity.class);
        intent.putStringArrayListExtra("circleIds",
                new ArrayList<>(CircleUtils.getObjectIds(circles)));
        if (!includedUserIds.isEmpty() || !invitedUserIds.isEmpty()) {
            intent.putExtra("hasIncludedOrInvitedUsers", true);
        }
        intent.putExtra("fromCreatePosts", true);
        startActivityForResult(intent, 25);
    }

    @Override
    public final void onItemsChanged(Object items) {
        updateFormState();
    }

    /**
     * A tap that starts outside the text field while it has focus clears the focus and hides the
     * keyboard. The event is still passed on, so the tapped view responds as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && wordsEditText.hasFocus()) {
            Rect r = new Rect();
            wordsEditText.getGlobalVisibleRect(r);

            if (!r.contains((int) event.getRawX(), (int) event.getRawY())) {
                wordsEditText.clearFocus();
                ViewUtils.hideKeyboard(wordsEditText);
            }
        }

        return super.dispatchTouchEvent(event);
    }
}
