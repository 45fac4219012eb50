/*
 * Base class for the binder stub of the in-app review service interface. asInterface turns an
 * IBinder into that interface and reuses an implementation in the same process when the binder has
 * one.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class InAppReviewServiceStub extends BinderBase implements InAppReviewService {

  public static InAppReviewService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    // The lookup uses the interface descriptor string. When no local object matches, calls go
    // through a proxy over the remote binder. A null binder gives null.
    IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    return queryLocalInterface instanceof InAppReviewService ? (InAppReviewService) queryLocalInterface : new InAppReviewServiceProxy(binder);
  }

  protected InAppReviewServiceStub() {
    super(null);
  }
}
