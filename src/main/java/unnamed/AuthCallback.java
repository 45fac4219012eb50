/*
 * Receives a hosted sign-in's outcome: credentials on success, the authentication exception on
 * failure.
 */
package unnamed;

import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.result.Credentials;

/**
 * Result of a hosted sign-in.
 */
public interface AuthCallback {
    void onSuccess(Credentials credentials);

    void onFailure(AuthenticationException exception);
}
