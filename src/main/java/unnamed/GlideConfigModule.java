package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import android.content.Context;

import com.bumptech.glide.Registry;

/**
 * Hooks for applying options to Glide and registering components with it.
 */
 @Deprecated

public interface GlideConfigModule {
 
  /**
   * Applies options to the given builder.
   *
   * @param context The application context.
   * @param builder The builder to apply options to.
   */
  void applyOptions(Context context, GlideBuilder builder);

  /**
   * Registers components in the given {@link Registry}.
   *
   * @param context The application context.
   * @param glide The Glide instance.
   * @param registry The registry to register components in.
   */
  void registerComponents(Context context, Glide glide, Registry registry);
}
