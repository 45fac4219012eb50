/*
 * Sets a LoginFragment's registration URL use case by assigning it straight into the fragment's
 * field, with no checks.
 */
package unnamed;

import com.solnofen.fxtrade.login.LoginFragment;
import com.solnofen.fxtrade.registration.BuildRegistrationUrlUseCase;

public final class LoginFragmentInjector {
    public static void injectRegistrationUrlUseCase(LoginFragment fragment,
            BuildRegistrationUrlUseCase registrationUrlUseCase) {
        fragment.buildRegistrationUrlUseCase = registrationUrlUseCase;
    }
}
