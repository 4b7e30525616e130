/*
 * Wraps any exception from a server call into two integers: code, copied from a ParseException or
 * set to 0 otherwise, and detailCode, read from the JSON error message that accompanies codes 141
 * and 142. The constructor fills both fields and, for the session-token error when a context is
 * given and showAlert is true, starts a log-out whose continuation opens the welcome screen on the
 * UI thread. getErrorStringRes then turns the pair into a user-facing string resource, checking
 * code first and falling back to detailCode.
 */
package me.velvilio.velvilio.common;

import android.content.Context;
import android.text.TextUtils;

import app.chat.invite.AppUser;
import app.helpers.AppUtils;

import bolts.Task;

import com.parse.ParseException;

import org.json.JSONObject;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.ui.welcome.WelcomeActivity;

import org.json.JSONException;

public class ParseError extends Exception {

    public final int code;
    /**
     * Stays at its default 0 unless the constructor sets it; 0 matches no case below, so it yields
     * the generic error string.
     */
    public int detailCode;

    public ParseError(Context context, Exception exception, boolean showAlert) {
        super();

        if (exception instanceof ParseException) {
            code = ((ParseException)exception).getCode();

            // With a null context or showAlert false, a 209 takes the else branch instead and
            // keeps detailCode at 0.
            if (code == 209 && context != null && showAlert) {
                // Client-Invalid Session Token
                AppUser.logOutAndClearInstallation().continueWith(task -> navigateToWelcomeIfSignedOut(context, task), Task.UI_THREAD_EXECUTOR);
            }
            else {

                // The exception message is expected to be a JSON object; for example, a message of
                // {"code":2003} gives detailCode 2003, which maps to the no-user-found-with-email
                // string, and a JSON object without a "code" key gives 0.
                if ((code == 141 || code == 142) && !TextUtils.isEmpty(exception.getMessage())) {
                    try {
                        JSONObject errorData = new JSONObject(exception.getMessage());
                        detailCode = errorData.optInt("code", 0);
                    }
                    catch (JSONException e) {
                        // A message that is not valid JSON gives 9999, which matches no case in
                        // getErrorStringRes and so ends in the generic error string.
                        detailCode = 9999;
                    }
                }
            }
        }
        else {
            // Any exception that is not a ParseException lands here, so its message is never
            // parsed.
            code = 0;
            detailCode = 9999;
        }
    }

    public int getCode2() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    /**
     * Known top-level codes win; otherwise detailCode decides, and the inner default means the
     * result is never 0 once the first switch misses.
     */
    public int getErrorStringRes() {

        int errorString = 0;

        switch(code) {
            case ParseException.CONNECTION_FAILED: {
                errorString = R.string._Error_InternetConnection;
                break;
            }
            case ParseException.USERNAME_TAKEN: {
                errorString = R.string._Settings_UsernameTakenError;
                break;
            }
            default: {
                break;
            }
        }

        if (errorString == 0) {
            switch (detailCode) {
                case 2003: {
                    errorString = R.string._EnterEmail_NoUserFoundWithEmailError;
                    break;
                }
                case 2015:
                case 2019:
                case 2020: {
                    errorString = R.string._Error_IncorrectVerificationCode;
                    break;
                }
                case 2021: {
                    errorString = R.string._Error_ExpiredVerificationCode;
                    break;
                }
                case 2204: {
                    errorString = R.string._SinglePost_PostNotFound;
                    break;
                }
                case 2307: {
                    errorString = R.string._CreateCircle_CircleCreationAllowanceReached;
                    break;
                }
                case 2314: {
                    errorString = R.string._JoinCircleRequests_CannotRequestToJoinError;
                    break;
                }
                case 2312: {
                    errorString = R.string._CreatePost_CannotCreatePostInCircleErrorMessage;
                    break;
                }
                case 2220: {
                    errorString = R.string._Polls_AlreadyVotedError;
                    break;
                }
                case 2221: {
                    errorString = R.string._Polls_CannotChangeVotedPollError;
                    break;
                }
                case 2222: {
                    errorString = R.string._Polls_CannotCastMultipleVotesError;
                    break;
                }
                case 2010: {
                    errorString = R.string._FriendRequests_AlreadyReceivedRequest;
                    break;
                }
                case 1000: {
                    errorString = R.string._Error_VerificationCodeTooFrequent;
                    break;
                }
                case 1006: {
                    errorString = R.string._EnterPhone_InvalidPhoneNumberError;
                    break;
                }
                default: {
                    errorString = R.string._Error_Generic;
                    break;
                }
            }
        }

        return errorString;
    }

    /**
     * The welcome screen opens only when the log-out task is not faulted. The return value is always null.
     */
    public static Void navigateToWelcomeIfSignedOut(Context context, Task then) throws Exception {

        if (!then.isFaulted()) {
            AppUtils.startActivityWithFlags(context, WelcomeActivity.class, true);
        }

        return null;
    }
}
