/*
 * Holds one shared instance, created on the first getInstance call. Its fields are public, so they
 * are written directly and read either directly or through the Lombok getters.
 */
package unnamed;

import com.cardinalcommerce.a.setSaveEnabled;
import com.cardinalcommerce.shared.userinterfaces.UiCustomization;
import lombok.Getter;

public final class SessionState {
  public static SessionState instance;

  @Getter
  public setSaveEnabled cardinalContext;
  @Getter
  public RequestSlot requestState;
  @Getter
  public String acsUrl;
  @Getter
  public String threeDsId;
  @Getter
  public String transactionId;
  /**
   * Starts as an empty string, while the other reference fields start as null.
   */
  @Getter
  public String messageBody = "";
  @Getter
  public SdkState sdkState;
  @Getter
  public UiCustomization uiCustomization;

  public static SessionState getInstance() {
    if (instance == null) {
      instance = new SessionState();
    }

    return instance;
  }
}
