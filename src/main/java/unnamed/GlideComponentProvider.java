package unnamed;

import android.content.Context;

public final class GlideComponentProvider {

  // Reads the factory once so that GlideComponent is initialized with this class.
  static {
    // The local is never read; deleting this line drops that initialization.
    GlideComponent.Factory factory = GlideComponent.FACTORY;
  }

  @StaticFactory
  public static GlideComponent getComponent(Context context) {
    return GlideComponent.FACTORY.create(context);
  }
}
