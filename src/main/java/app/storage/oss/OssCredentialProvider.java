/*
 * Supplies temporary OSS credentials by calling a Parse cloud function whenever the OSS SDK asks
 * for a federation token. The same response also carries storage settings. When saveAliyunSettings
 * returns true, the shared OssStorage is created if needed and then re-initialized, so later
 * uploads use the new endpoint and bucket. OssStorage in turn builds a new OssCredentialProvider
 * for each new endpoint client.
 */
package app.storage.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.parse.ParseCloud;

import app.helpers.AppUtils;

import java.util.Collections;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;

public final class OssCredentialProvider extends OSSFederationCredentialProvider {
    @Override
    public OSSFederationToken getFederationToken() {

        try {
            // ParseCloud.callFunction blocks until the cloud function answers, and one response
            // map holds both settings and credentials.
            Map<String, Object> response = ParseCloud.callFunction("getAccessKeyFromAliyunSTS", Collections.emptyMap());
            String endpointURL = (String) response.get("endpointURL");
            String bucketName = (String) response.get("bucketName");
            String imageURLPrefix = (String) response.get("imageURLPrefix");
            String videoURLPrefix = (String) response.get("videoURLPrefix");
            if (AppUtils.saveAliyunSettings(VelvilioApp.instance.getApplicationContext(),
                    endpointURL, bucketName, imageURLPrefix, videoURLPrefix)) {
                if(OssStorage.instance == null){
                    OssStorage.instance = new OssStorage();
                    OssStorage.instance.init();
                }
                // init rereads the saved endpoint, bucket and prefix; ensureClient only adds a
                // client for an endpoint not yet in the map, so existing clients are kept.
                OssStorage.instance.init();
            }
            // The four values go to the token in the order key id, secret, security token,
            // expiration.
            Map<String, String> credentials = (Map<String, String>) response.get("credentials");
            return new OSSFederationToken(credentials.get("accessKeyId"),
                    credentials.get("accessKeySecret"),
                    credentials.get("securityToken"),
                    credentials.get("expiration"));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends here and is passed on with its cause. This includes a missing
            // or wrongly typed "credentials" entry.
            throw new IllegalStateException("Could not obtain OSS federation token", e);
        }
    }
}
