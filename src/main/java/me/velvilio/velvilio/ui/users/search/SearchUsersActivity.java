/*
 * Runs the add-friends screen: a fixed list headed by a search box, with rows for the address
 * book, Facebook friends, camera QR scan, QR code from an image, and showing one's own QR code.
 * Search queries arrive as ACTION_SEARCH intents through onCreate or onNewIntent.
 * handleSearchIntent normalizes and checks them, then sends them to AppUser.searchUserByContact,
 * whose result opens a profile or an alert. The searching and query fields are shared with the
 * adapter's header, which reads them on each refreshData. QR work spans several calls: image
 * decoding reports back through onResult, and saving one's own code waits for a storage permission
 * result.
 */
package me.velvilio.velvilio.ui.users.search;

import bolts.Task;
import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.facebook.ParseFacebookUtils;
import com.segment.analytics.Properties;

import app.helpers.AppUtils;
import app.analytics.AnalyticsTracker;
import app.language.DeepLinkRoute;
import app.deeplink.ScanSource;
import app.chat.invite.AppUser;
import app.data.realm.CachedUser;
import app.ui.base.BaseActivity;
import app.news.list.NewsActionListener;
import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;
import me.velvilio.velvilio.common.ParseError;
import me.velvilio.velvilio.ui.general.BarcodeScannerActivity;
import me.velvilio.velvilio.ui.general.image_picker.ImagePickerActivity;
import me.velvilio.velvilio.ui.general.views.QRCodeView;
import me.velvilio.velvilio.ui.general.views.WaitView;
import me.velvilio.velvilio.ui.settings.account.ConnectFacebookActivity;
import me.velvilio.velvilio.ui.users.profile.UserProfileActivity;
import me.velvilio.velvilio.ui.users.search.contacts.ContactsActivity;
import me.velvilio.velvilio.ui.users.search.facebook.FacebookFriendsActivity;

public class SearchUsersActivity extends BaseActivity.ToolbarActivity implements PositionCallback, NewsActionListener, BarcodeScannerActivity.ScanCallback {
  /**
   * The last query that passed validation, already trimmed and lower-cased; null until the first
   * accepted search.
   */
  public String query;
  public String getQuery() {
    return query;
  }

  /**
   * True from the moment a request is sent until its continuation runs. It blocks new searches and
   * drives the header's disabled state.
   */
  public boolean searching = false;
  public boolean isSearching() {
    return searching;
  }

  public SearchUsersRecyclerViewAdapter adapter;
  /**
   * Kept only between a save request and the storage permission result, which clears it.
   */
  public QRCodeView qrCodeView;
  /**
   * Shown while an album image is decoded, and dismissed in onResult.
   */
  public WaitView waitView;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Code 15 carries text already decoded by the scanner screen, so it goes straight to the link
    // handler.
    if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
      //When user scanned a qr code with barcode scanner activity
      String decodedText = BarcodeScannerActivity.getDecodedString(data);
      AppUtils.openScannedLink(this, decodedText, ScanSource.QR_CODE_FROM_CAMERA);
    } else if ((requestCode == 10 || requestCode == 11) && resultCode == Activity.RESULT_OK) {
      List<String> outputList = ImagePickerActivity.getOutputList(data);
      if (!CollectionUtils.isEmpty(outputList)) {
        // The wait view is dismissed in the decode callback.
        waitView = new WaitView(this, R.string._WaitView_OneMoment, false);
        waitView.show();
        BarcodeScannerActivity.decodeImage(this, this, outputList.get(0));
      }

    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState);

    setContentView(R.layout.activity_generic_navigation_recycler_view);
    initToolbar();
    setTitleRes(R.string._SearchUsers_AddFriends);

    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    adapter = new SearchUsersRecyclerViewAdapter(this, this);
    recyclerView.setLayoutManager(recyclerViewLayoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1f));
    // Order matters: index 0 is the search header, and indexes 1 to 5 must match the cases in
    // onPositionSelected.
    List<DeepLinkRoute> items = new ArrayList<>();
    items.add(new DeepLinkRoute()); // search holder
    items.add(new DeepLinkRoute(getString(R.string._SearchUsers_SearchAddressBook)));
    items.add(new DeepLinkRoute(getString(R.string._SearchUsers_SearchFacebookFriends)));
    items.add(new DeepLinkRoute(getString(R.string._QRCodes_ScanQRCodes)));
    items.add(new DeepLinkRoute(getString(R.string._QRCodes_ReadQRCodeFromImage)));
    items.add(new DeepLinkRoute(getString(R.string._SearchUsers_ShowMyQRCode)));
    adapter.items = items;
    // itemCount is set by hand and must follow any change to items.
    adapter.itemCount = adapter.items.size();
    adapter.refreshData();

    // Handles a search intent that launched the screen; later ones arrive through onNewIntent.
    handleSearchIntent(getIntent());

    AnalyticsTracker.trackScreen("Search Users", null, null);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    handleSearchIntent(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 33) { // contacts permission
      boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      if (granted) {
        AppUtils.startActivity(this, ContactsActivity.class);
      } else {
        AppUtils.showAlertDialog(this, R.string._AddressBook_NoAccessAlert);
      }
    } else if (requestCode == 21) { // storage permission for saving the qr code
      if (qrCodeView != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        qrCodeView.saveQrCode();
      }

      // Cleared whether or not permission was granted, so a later save needs the QR view shown
      // again.
      qrCodeView = null;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  // PositionCallback override

  @Override
  public void onPositionSelected(int position) {
    // Positions follow the items built in onCreate; position 0 is the search header and falls to
    // default.
    switch (position) {
      case 1: // search contacts
        if (AppUtils.hasContactsPermission(this)) {
          AppUtils.startActivity(this, ContactsActivity.class);
        } else {
          requestPermission(Manifest.permission.READ_CONTACTS, R.string._RequestPermission_ContactsRequestRationale, 33);
        }
        break;
      case 2: // facebook friends
        if (ParseFacebookUtils.isLinked(AppUser.getCurrentUser())) {
          AppUtils.startActivity(this, FacebookFriendsActivity.class);
        } else {
          // The confirm listener only moves to the Facebook connection screen; the friends list is
          // not opened afterwards.
          AppUtils.showConfirmAlert(this, R.string._FacebookFriends_FacebookAccountNotLinked, (dialog, which) -> AppUtils.startActivity(this, ConnectFacebookActivity.class));
        }
        break;
      case 3: // qr code scan
        BarcodeScannerActivity.start(this);
        break;
      case 4: // decode qr code on album
        ImagePickerActivity.startQRCodeScan(this);
        break;
      case 5: // show my qr code
        qrCodeView = new QRCodeView(this, CachedUser.getCurrentUser(), this);
        qrCodeView.show();
        break;
      default:
        // search holder, do nothing
        break;
    }
  }

  // NewsActionListener override

  @Override
  public void onNewsAction(Object newsObject, NewsActionListener.NewsAction action) {
    // Permission is asked only while a QR view is open, because the result handler saves through
    // qrCodeView.
    if (action == NewsAction.QR_CODE_SAVE_REQUEST_PERMISSION) {
      if (qrCodeView != null) {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string._RequestPermission_WriteReadExternalStorageRequestRationale, 21);
      }
    }
  }

  @Override
  public void onResult(String result, Exception e) {
    // waitView is the one created in onActivityResult just before decodeImage was called.
    waitView.dismiss();
    AppUtils.openScannedLink(this, result, ScanSource.QR_CODE_FROM_ALBUM);
  }

  // Private helpers

  public final void handleSearchIntent(Intent intent) {
    // An intent that arrives during a running search is dropped, not queued.
    if (searching) {
      return;
    }

    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      String query = intent.getStringExtra(SearchManager.QUERY);
      if (TextUtils.isEmpty(query)) {
        return;
      }

      query = query.trim();
      // Length is checked after trimming, so "  ab  " becomes "ab" (2 characters) and is rejected.
      if (query.length() < 3) {
        AppUtils.showLongToastResId(R.string._SearchUsers_SearchKeywordTooShortError);
        return;
      }

      query = query.toLowerCase();

      // check to make sure the user is not searching himself/herself
      CachedUser currentUser = CachedUser.getCurrentUser();
      if (query.equals(currentUser.getEmailAddress())
          || query.equals(currentUser.getUsername())
          || query.equals(currentUser.getDisplayName())) {
        AppUtils.showLongToastResId(R.string._SearchUsers_SearchSelfError);
        return;
      }

      // queries with a +velvilio prefix cannot be searched
      if (query.startsWith("+velvilio")) {
        AppUtils.showLongToastResId(R.string._SearchUsers_SearchNotPossibleError);
        return;
      }

      // check if the search keyword is a legit phone number, username or email
      if (!AppUtils.isValidUsername(query)) {
        Resources resources = VelvilioApp.instance.getResources();

        // Each length bound is one more than the configured phone limit, to allow for the leading
        // '+'. With a minimum of 8, "+12345678" (9 characters) is the shortest accepted.
        boolean isPhone = (query.length() >= resources.getInteger(R.integer.KCMinPhoneNumberLength) + 1 &&
            query.length() <= resources.getInteger(R.integer.KCMaxPhoneNumberLength) + 1 &&
            query.startsWith("+"));
        if (isPhone) {
          // remove the leading '+' and make sure the rest are all digits
          Pattern pattern = Pattern.compile("[^0-9]");
          String digits = query.substring(1);

          // Any non-digit after the '+' rejects the query as a phone number, so "+1234-5678" falls
          // through to the email check.
          if (pattern.matcher(digits).find()) {
            isPhone = false; // has non-digit characters, is not a phone number
          }
        }

        if (!(isPhone || AppUtils.isValidEmail(query))) {
          AppUtils.showToastResId(R.string._SearchUsers_SearchKeywordInvalidError);
          return;
        }
      }

      // Setting searching and refreshing before the request lets the header show the spinner and
      // block input straight away.
      searching = true;
      this.query = query;
      adapter.refreshData();
      // Copied into an effectively final local, because query was reassigned above and the lambda
      // needs a fixed value.
      String finalQuery = query;
      AppUser.searchUserByContact(query).continueWith((task) -> {
        // Reset first, so a failure or a missing user still re-enables searching.
        searching = false;

        if (!task.isFaulted()) {
          Map<String, Object> user = task.getResult();
          boolean userFound = user != null;

          Properties props = AnalyticsTracker.buildProperties(null, finalQuery);
          props.putValue("User Found", userFound);
          AnalyticsTracker.trackEvent("Perform User Search", props);

          // A result map without a "user" entry is treated the same as no result.
          if (user != null && user.get("user") != null) {
            AppUser otherUser = (AppUser) user.get("user");

            // 400: opened from the user search
            UserProfileActivity.start(this, otherUser.getObjectId(), 400, null);
            AnalyticsTracker.trackEnterUserProfile(otherUser, 400, null);
          } else {
            AppUtils.showAlertDialog(this, R.string._SearchUsers_UserNotFound);
          }
        } else {
          // Assumes the task error is a ParseError and shows its string resource.
          AppUtils.showAlertDialog(this, ((ParseError) task.getError()).getErrorStringRes());
        }

        adapter.refreshData();

        return null;
      }, Task.UI_THREAD_EXECUTOR, getDisposables());
    }
  }
}
