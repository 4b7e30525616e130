/*
 * Completes the TaskCompletionSource handed in by OssStorage.putObject, so the task it returns
 * finishes when the OSS upload ends: with the client or service exception on failure, or with a
 * null result on success.
 */
package app.storage.oss;

import bolts.TaskCompletionSource;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class OssUploadCallback implements OSSCompletedCallback {

    public final TaskCompletionSource completer;

    public OssUploadCallback(OssStorage storage,
                             TaskCompletionSource completer) {
        this.completer = completer;
    }

    @Override
    public void onFailure(OSSRequest request,
                          ClientException clientException,
                          ServiceException serviceException) {
        // When a client exception is present it becomes the error; otherwise the service exception
        // is used.
        PutObjectRequest putObjectRequest = (PutObjectRequest)request;
        // Request exception
        if (clientException != null) {
            // Client exception
            completer.setError(clientException);
        } else {
            // Service exception
            completer.setError(serviceException);
        }
    }

    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {
        PutObjectRequest putObjectRequest = (PutObjectRequest)request;
        PutObjectResult putObjectResult = (PutObjectResult)result;
        // A null result matches putObject's Task<Void>; uploadPhoto then maps it to the prefixed
        // object URL.
        completer.setResult((Object) null);
    }
}
