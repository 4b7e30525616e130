package app.storage.aws;

import android.text.TextUtils;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.parse.ParseCloud;
import com.parse.ParseException;

import app.helpers.AppUtils;

import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

/**
 * Developer-authenticated provider. The identity id and token come from the
 * "getOpenIdTokenFromCognito" cloud function, keyed under PROVIDER_NAME.
 */
public class CognitoIdentityProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    // Provider name for custom authentication process:
    public static final String PROVIDER_NAME
            = VelvilioApp.instance.getString(R.string.aws_authentication_provider_name);

    /**
     * @param accountId        AWS account ID
     * @param identityPoolId   The ID of the identity pool
     * @param region           The region the services run in
     */
    public CognitoIdentityProvider(String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
    }

    /**
     * Returns the identity id, fetching a new token when none is cached.
     */
    @Override
    public String getIdentityId() {

        // Take the cached identity id from the SDK's credentials provider
        identityId = CognitoManager.getInstance().credentialsProvider.getCachedIdentityId();
        if (identityId == null) {
            // No identity id yet: authenticate with our backend to get one
            refresh();
        }
        return identityId;
    }

    /**
     * Returns the name of the auth provider.
     */
    @Override
    public String getProviderName() {
        return PROVIDER_NAME;
    }

    /**
     * Requests a token and identity id for the current user from the backend and stores them.
     * @return the token, or null if none was received
     */
    @Override
    public String refresh() {

        // Cleared first, so a failed call or an incomplete response returns null rather than an
        // earlier token.
        token = null;

        // Ask the backend for a token matching the current user.
        try{
            final HashMap<String, Object> params = new HashMap<>();
            // Only ParseException is swallowed. Other exceptions, such as a ClassCastException
            // from a wrongly typed response field, reach the caller.
            Map<String, Object> response = ParseCloud.callFunction("getOpenIdTokenFromCognito", params);
            String identityId = (String)response.get("identityId");
            String token = (String)response.get("token");
            String s3Region = (String)response.get("s3Region");
            String s3BucketName = (String)response.get("s3BucketName");
            String imageURLPrefix = (String)response.get("imageURLPrefix");
            String videoURLPrefix = (String)response.get("videoURLPrefix");
            // Null when the key is absent, and passed to saveAwsSettings unchanged.
            Boolean accelerationEnabled = (Boolean)response.get("s3AccelerationEnabled");
            // Settings and cached values change only when both identityId and token are non-empty.
            if(!TextUtils.isEmpty(identityId) && !TextUtils.isEmpty(token)){
                if(AppUtils.saveAwsSettings(VelvilioApp.instance.getApplicationContext(), s3BucketName,
                        s3Region, accelerationEnabled, imageURLPrefix, videoURLPrefix)){
                    // If the settings save returns true, a new S3Storage runs init() twice. An
                    // existing one re-reads the saved settings once.
                    if(S3Storage.instance == null){
                        S3Storage.instance = new S3Storage();
                        S3Storage.instance.init();
                    }
                    S3Storage.instance.init();
                }
                // If the cache has nothing or if the cache is
                // different then the token we received, then we can populate the
                // cache with the information we received from the backend.
                if (this.identityId == null || !this.identityId.equals(identityId)) {
                    identityChanged(identityId);
                }

                if (this.token == null || !this.token.equals(token)) {
                    this.token = token;
                }
            }
        } catch (ParseException e) {
            // do nothing
        }

        return this.token;
    }
}
