package app.storage.aws;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import app.helpers.AppUtils;
import app.upload.Uploader;

import java.io.File;

import me.velvilio.velvilio.R;
import me.velvilio.velvilio.VelvilioApp;

/**
 * Uploader backed by S3 through TransferUtility. init() must run first, because the client, bucket
 * and key prefix are only set there.
 */
public class S3Storage implements Uploader {

    public static S3Storage instance;

    public AmazonS3 s3Client;
    public TransferUtility transferUtility;

    public Region region;
    public Boolean accelerationEnabled;
    public String bucketName;
    public String keyPrefix;

    /**
     * Upload photo file into storage
     * @param fsURI           Uri of photo file on file system
     * @param fileName        Target file name of the uploaded photo
     * @param photoType       Type of photo
     * @return             Task object with resulting photo file url.
     */
    @Override
    public Task<String> uploadPhoto(String fsURI, String fileName, int photoType){
        String sourceFile = AppUtils.getFilePath(fsURI);
        if(!TextUtils.isEmpty(sourceFile)){
            StringBuilder objectKey = new StringBuilder();
            // The photo type selects the folder under "images/"
            switch (photoType){
                case 0:
                    objectKey.append("images/").append("pc/").append(fileName);
                    break;
                case 1:
                    objectKey.append("images/").append("ua/").append(fileName);
                    break;
                case 2:
                    objectKey.append("images/").append("uwhi/").append(fileName);
                    break;
                case 3:
                    objectKey.append("images/").append("cl/").append(fileName);
                    break;
                case 4:
                    objectKey.append("images/").append("lt/").append(fileName);
                    break;
                case 5:
                    objectKey.append("images/").append("vt/").append(fileName);
                    break;
                default:
                    objectKey.append("images/").append(fileName);
            }

            // The result is keyPrefix plus the object key. For example, "P/" with
            // "images/cl/x.jpg" gives "P/images/cl/x.jpg".
            return uploadFile(transferUtility, bucketName, objectKey.toString(), new File(sourceFile), keyPrefix);
        }else{
            // An empty resolved path fails at once without starting a transfer.
            return Task.forError(new Exception());
        }
    }

    public void init(){
        Context context = VelvilioApp.instance.getApplicationContext();
        bucketName = AppUtils.getS3BucketName(context);
        // Throws when the saved region name is not a known Regions value.
        region = Region.getRegion(Regions.fromName(AppUtils.getS3RegionName(context)));
        // An absent key reads as false, so acceleration is off. The value comes from a primitive,
        // so it is never null when unboxed below.
        accelerationEnabled = context.getSharedPreferences("DefaultPreferences", 0)
                .getBoolean("AWSS3AccelerationEnabled", false);
        keyPrefix = AppUtils.getS3ImageUrlPrefix(context);

        // S3 client signed with the Cognito credentials
        s3Client = new AmazonS3Client(CognitoManager.getInstance().credentialsProvider, region);
        // The storage server is a setting
        s3Client.setEndpoint(context.getString(R.string.KCS3StorageEndpoint));

        // Enable transfer acceleration if configured
        final S3ClientOptions options = S3ClientOptions.builder()
                .setAccelerateModeEnabled(accelerationEnabled).build();
        ((AmazonS3Client) s3Client).setS3ClientOptions(options);
        // Filled field by field. The checks throw IllegalArgumentException for a null client or
        // context, and default TransferUtilityOptions are used when none are given.
        transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(VelvilioApp.instance.getApplicationContext().getApplicationContext())
                .transferUtilityOptions(new TransferUtilityOptions())
                .build();
    }

    /**
     * Upload file into storage
     * @param fsURI        Uri of file on file system
     * @param fileName     Target file name of the uploaded file
     * @return             Task object that completes when the upload finishes.
     */
    @Override
    public Task<Void> uploadFile(String fsURI, String fileName){
        // fsURI is resolved to a local path through getFilePath, as in uploadPhoto.
        File sourceFile = new File(AppUtils.getFilePath(fsURI));
        String objectKey = "contacts/" + fileName;
        // Uses an empty prefix. NullContinuation then drops the key string, so callers get only
        // completion or failure.
        return uploadFile(transferUtility, bucketName, objectKey, sourceFile, "")
                .onSuccess(NullContinuation.INSTANCE);
    }

    /**
     * endpoints where user stores photos and other data
     * @return             endpoint name
     */
    @Override
    public String getName(){
        // Reads the saved region settings at call time, not the region field set in init().
        return AppUtils.getS3RegionName(VelvilioApp.instance.getApplicationContext());
    }

    /**
     * Completes with the key on COMPLETED. It fails on CANCELED, FAILED or a listener error, and
     * ignores progress.
     */
    public final Task<String> uploadFile(final TransferUtility transferUtility, final String bucket,
                                    final String key, final File file, final String keyPrefix) {

        final TaskCompletionSource<String> completer = new TaskCompletionSource<>();

        final TransferObserver observer = transferUtility.upload(bucket, key, file);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(final int id, final TransferState state) {
                switch (state){
                    case COMPLETED:
                        // A null prefix yields the bare key, and so does an empty prefix.
                        completer.setResult(keyPrefix != null ? keyPrefix + key : key);
                        break;
                    case CANCELED:
                    case FAILED:
                        // The same message-less Exception is used for both states, so callers
                        // cannot tell CANCELED from FAILED.
                        Exception e = new Exception();
                        completer.trySetError(e);
                        break;
                    case WAITING_FOR_NETWORK:
                        // Cancel the transfer if the network is still missing after five seconds
                        new Handler().postDelayed(() -> {
                            // The state is read again after 5000 ms. A transfer that has left
                            // WAITING_FOR_NETWORK by then is left alone.
                            if(observer.getState() == TransferState.WAITING_FOR_NETWORK){
                                transferUtility.cancel(id);
                            }
                        }, 5000);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(final int id, final Exception ex) {
                // Unlike CANCELED and FAILED, errors pass the SDK's own exception on.
                completer.setError(ex);
            }

            @Override
            public void onProgressChanged(final int id, final long current, final long total) {
            }
        });

        return completer.getTask();
    }
}
