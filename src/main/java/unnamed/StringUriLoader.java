package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Loads images for {@link String}s by converting them to {@link Uri}s and then using a wrapped
 * {@link ModelLoader}.
 *
 * @param <Data> The type of data that the wrapped loader provides for Uris.
 */
public class StringUriLoader<Data> implements ModelLoader<String, Data> {
  /**
   * Every String is forwarded to this Uri loader, so the data types it can load decide which
   * models actually load.
   */
  public final ModelLoader<Uri, Data> uriLoader;

  public StringUriLoader(ModelLoader<Uri, Data> uriLoader) {
    this.uriLoader = uriLoader;
  }

  @Override
  public boolean handles(String model) {
    // Accepts every String, including null and empty ones; buildLoadData later returns null for
    // those.
    return true;
  }

  /** @see Uri#fromFile(File) */
  public static Uri toFileUri(String file) {
    return Uri.fromFile(new File(file));
  }

  @Override
  public LoadData<Data> buildLoadData(String model, int width, int height, Options options) {
    // 根据 model 拿到 uri
    Uri uri = parseUri(model);
    // Null means no load data: an empty or null model, or a Uri the wrapped loader does not
    // accept.
    if (uri == null || !uriLoader.handles(uri)) {
      return null;
    }
    // 生成 LoadData
    return uriLoader.buildLoadData(uri, width, height, options);
  }

  /**
   * Null or empty input gives null. A leading '/' or a missing scheme gives a file Uri, so
   * "img/a.png" and "/sdcard/a.png" both go through Uri.fromFile. A string with a scheme, such as
   * content:, is parsed as it stands.
   */
  public static Uri parseUri(String model) {
    if (!TextUtils.isEmpty(model)) {
      final char firstChar = model.charAt(0);
      Uri uri;
      // A leading '/' is treated as a path to a file on disk.
      if (firstChar == '/') {
        uri = toFileUri(model);
      } else {
        uri = Uri.parse(model);
        if (uri.getScheme() == null) {
          uri = toFileUri(model);
        }
      }
      return uri;
    }
    return null;
  }

  /** Factory for loading {@link InputStream}s from Strings. */
  public static class StringStreamFactory implements ModelLoaderFactory<String, InputStream> {

    /**
     * Each factory asks multiFactory for the Uri loader of its own data type.
     */
    @Override
    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // 生成 StringUriLoader
      return new StringUriLoader<>(multiFactory.build(Uri.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /** Factory for loading {@link AssetFileDescriptor}s from Strings. */
  public static final class StringAssetFileDescriptorFactory
      implements ModelLoaderFactory<String, AssetFileDescriptor> {

    @Override
    public ModelLoader<String, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new StringUriLoader<>(multiFactory.build(Uri.class, AssetFileDescriptor.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }

  /** Factory for loading {@link ParcelFileDescriptor}s from Strings. */
  public static class StringParcelFileDescriptorFactory
      implements ModelLoaderFactory<String, ParcelFileDescriptor> {

    @Override
    public ModelLoader<String, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
      return new StringUriLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
