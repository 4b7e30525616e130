package app.storage.oss;

import android.content.Context;
import android.text.TextUtils;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import app.helpers.AppUtils;
import app.upload.Uploader;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;

/**
 * Uploader backed by Alibaba OSS. init() loads endpoint, bucket and URL prefix from AppUtils. One
 * OSSClient task is cached per endpoint.
 */
public class OssStorage implements Uploader {

    public static OssStorage instance;
    /**
     * Keyed by endpoint string, and entries are never removed. After an endpoint change the old
     * client stays and a second one is added.
     */
    public final Map<String, Task<OSSClient>> clients =  new HashMap<>();

    public String endpoint;
    public String bucketName;
    public String urlPrefix;

    /**
     * Builds a client only when the endpoint has no entry. Later calls with the same endpoint
     * reuse the first task, whatever its outcome.
     */
    public final synchronized void ensureClient(Context context, String endpoint) {
        if(!clients.containsKey(endpoint)){
            clients.put(endpoint, Task.forResult("").continueWith(task -> {
                ClientConfiguration conf = new ClientConfiguration();
                // Values are in milliseconds, so 15 * 1000 = 15000 ms = 15 s for each timeout.
                conf.setConnectionTimeout(15 * 1000); // connection timeout
                conf.setSocketTimeout(15 * 1000); // socket timeout
                conf.setMaxConcurrentRequest(18); // synchronous request number
                conf.setMaxErrorRetry(2); // retry
                // An endpoint given by its IP address is reached with this Host header
                conf.setIpWithHeader(android.net.Uri.parse(endpoint).getAuthority());

                // Each client gets its own OssCredentialProvider, so tokens are fetched through
                // the cloud function per client.
                OSSFederationCredentialProvider credentialProvider = new OssCredentialProvider();
                return new OSSClient(context, endpoint, credentialProvider, conf);
            }, Task.BACKGROUND_EXECUTOR));
        }
    }

    /**
     * Only the image URL prefix is loaded, and uploadPhoto builds every returned URL from it.
     */
    public synchronized void init(){
        Context context = VelvilioApp.instance.getApplicationContext();
        endpoint = AppUtils.getAliyunEndpoint(context);
        bucketName = AppUtils.getAliyunBucketName(context);
        urlPrefix = AppUtils.getAliyunImageUrlPrefix(context);
        ensureClient(context, endpoint);
    }

    /**
     * Upload photo file into storage
     * @param fsURI        Uri of photo file on file system
     * @param fileName     Target file name of the uploaded photo
     * @param photoType    Type of photo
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

            // The local copy fixes the prefix at call time, even if init() runs again before the
            // upload ends. Example: prefix "P/" with key "images/pc/a.jpg" returns
            // "P/images/pc/a.jpg".
            String urlPrefix = this.urlPrefix;
            return putObject(objectKey.toString(), sourceFile, null)
                    .onSuccess(task -> urlPrefix + objectKey.toString());
        }else{
            // An empty resolved path fails at once, before any client or network work.
            return Task.forError(new Exception());
        }
    }

    /**
     * Upload file into storage
     * @param fsURI        Uri of file on file system
     * @param fileName     Target file name of the uploaded file
     * @return             Task object that completes when the upload finishes.
     */
    @Override
    public Task<Void> uploadFile(String fsURI, String fileName){
        StringBuilder objectKey = new StringBuilder();
        objectKey.append("contacts/").append(fileName);
        // fsURI is resolved to a local path through getFilePath, as in uploadPhoto.
        return putObject(objectKey.toString(), AppUtils.getFilePath(fsURI), null);
    }

    /**
     * Host of the endpoint where user stores photos and other data
     * @return             endpoint host, or null if the endpoint is not a valid URL
     */
    @Override
    public String getName(){
        // Returns null and prints the trace when endpoint cannot be parsed as a URL. This includes
        // before init() has run, when endpoint is null.
        String endpointName = null;
        try {
            URL endpointURL = new URL(endpoint);
            endpointName = endpointURL.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return endpointName;
    }

    /**
     * A null or empty contentType means no metadata is set. The bucket and endpoint are read when
     * the call is made.
     */
    public final Task<Void> putObject(String objectKey, String filePath, final String contentType){
        final TaskCompletionSource completer = new TaskCompletionSource<>();
        final String bucketName;
        final String endpoint;
        synchronized (this) {
            bucketName = this.bucketName;
            endpoint = this.endpoint;
        }
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName,
                objectKey, filePath);
        if(!TextUtils.isEmpty(contentType)){
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentType(contentType);
            putObjectRequest.setMetadata(metadata);
        }
        Context context = VelvilioApp.instance.getApplicationContext();
        // Repeated here so an endpoint changed since init() still gets a client before the lookup
        // below.
        Task<OSSClient> clientTask;
        synchronized (this) {
            ensureClient(context, endpoint);
            clientTask = clients.get(endpoint);
        }
        clientTask.continueWith(task -> {
            if(task.isCancelled() || task.isFaulted()){
                completer.setError(task.getError());
            }else{
                OSSClient client = (OSSClient) task.getResult();
                client.asyncPutObject(putObjectRequest, new OssUploadCallback(this, completer));
            }
            return null;
        });

        return completer.getTask();
    }
}
