package unnamed;

import com.solnofen.fxtrade.login.LoginFragment;

/** The component that injects LoginFragment's fields. */
public interface LoginFragmentGeneratedInjector {
    void injectLoginFragment(LoginFragment fragment);
}
