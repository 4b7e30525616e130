/*
 * Turns a phone number, verification code and region code into an already finished Bolts task,
 * ready for the link or login continuations to consume.
 */
package j.b.a.h.phone;

import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class PhoneVerificationTasks {

    public PhoneVerificationTasks() {
    }

    public Task<Map<String, String>> createVerificationTask(String phoneNumberString, String code, String regionCode) {
        TaskCompletionSource<Map<String, String>> t = new TaskCompletionSource<>();
        // All three arguments must be non-empty; otherwise the task fails with a ParseException of
        // code -1 and an empty message.
        if (!TextUtils.isEmpty(phoneNumberString) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(regionCode)) {
            Map<String, String> authData = new HashMap<>();
            // The phone number fills both id and phoneNumber, so the provider's id is the number
            // itself.
            authData.put("id", phoneNumberString);
            authData.put("phoneNumber", phoneNumberString);
            authData.put("phoneVerificationCode", code);
            authData.put("regionCode", regionCode);
            if (!t.trySetResult(authData)) {
                throw new IllegalStateException("Cannot set the result of a completed task.");
            }
        } else {
            ParseException e = new ParseException(-1, "");
            if (!t.trySetError(e)) {
                throw new IllegalStateException("Cannot set the error on a completed task.");
            }
        }
        return t.getTask();
    }
}
