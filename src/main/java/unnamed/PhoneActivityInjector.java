package unnamed;

import com.solnofen.fxtrade.PhoneImageViewActivity;

/** The component that injects PhoneImageViewActivity's fields. */
public interface PhoneActivityInjector {
    void injectPhoneImageViewActivity(PhoneImageViewActivity activity);
}
