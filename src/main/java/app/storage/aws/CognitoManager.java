package app.storage.aws;

import bolts.Task;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

import app.chat.invite.AppUser;

import java.util.HashMap;
import java.util.Map;

import me.velvilio.velvilio.VelvilioApp;
import me.velvilio.velvilio.R;

/**
 * Lazily created holder pairing the identity provider with the caching credentials provider built
 * on it.
 */
public class CognitoManager {

    public static CognitoManager instance;

    /**
     * Resolved once at class load from a string resource. Regions.fromName throws on an unknown
     * name.
     */
    public static final Regions region =
            Regions.fromName(VelvilioApp.instance.getString(R.string.aws_cognito_region_type));
    public CognitoIdentityProvider identityProvider;
    public CognitoCachingCredentialsProvider credentialsProvider;

    public static CognitoManager getInstance() {
        if(instance == null){
            instance = new CognitoManager();
            instance.init();
        }
        return instance;
    }

    /**
     * The identity provider must exist before the caching provider that wraps it. The account id
     * is passed as null.
     */
    public final void init() {
        // Create a credentials provider with our custom developer identity provider.
        identityProvider = new CognitoIdentityProvider(
                null,
                VelvilioApp.instance.getString(R.string.aws_identity_pool_id),
                region);
        credentialsProvider = new CognitoCachingCredentialsProvider(
                VelvilioApp.instance.getApplicationContext(),
                identityProvider,
                region);
    }

    public void refreshCredentials(){
        Task.callInBackground(() -> {

            // Rebuilds both providers when the credentials provider is unset.
            if(credentialsProvider == null){
                init();
            }

            // The current user id is stored under the provider name, replacing any earlier entry
            // for that name.
            Map<String, String> login = credentialsProvider.getLogins();
            if (login == null)//If login is not available we create it.
                login = new HashMap<>();

            //Key the current user id by the provider name.
            login.put(identityProvider.getProviderName(), AppUser.getCurrentUserId());

            //Hand the updated logins back to the credentials provider.
            credentialsProvider.setLogins(login);

            //Fetch a fresh token from the backend.
            identityProvider.refresh();
            return null;
        });
    }
}
