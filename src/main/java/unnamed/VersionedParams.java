/*
 * Protocol buffer lite message holding an int version (field 1) and a nested ParamsMessage (field
 * 2). The Builder mutates its own instance through copyOnWrite and the static setVersionOf and
 * setParamsOf helpers, while dynamicMethod answers the runtime's requests for new instances,
 * builders, the shared default, field info and a lazily created parser.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/**
 * Protocol buffer message with a version and a {@link ParamsMessage}.
 */
public final class VersionedParams extends
    GeneratedMessageLite<VersionedParams, VersionedParams.Builder> implements
    VersionedParamsOrBuilder {
  public static final int VERSION_FIELD_NUMBER = 1;
  /**
   * Defaults to 0 until set.
   */
  private int version_;
  /**
   * <code>version = 1;</code>
   */
  public int getVersion() {
    return version_;
  }
  /**
   * <code>version = 1;</code>
   */
  private void setVersion(int value) {
    
    version_ = value;
  }
  public static final int PARAMS_FIELD_NUMBER = 2;
  private ParamsMessage params_;
  /**
   * <code>params = 2;</code>
   */
  public ParamsMessage getParams() {
    // Never returns null; an unset field yields the shared default instance.
    return params_ == null ? ParamsMessage.getDefaultInstance() : params_;
  }
  /**
   * <code>params = 2;</code>
   */
  public final void setParams(ParamsMessage value) {
    // Null is rejected with a NullPointerException, so this setter cannot clear the field.
    if (value == null) {
      throw new NullPointerException();
    }
    params_ = value;
    
    }
  /**
   * Lets the Builder reach the private version setter on its instance.
   */
  public static void setVersionOf(VersionedParams message, int value) {
    message.setVersion(value);
  }
  public static void setParamsOf(VersionedParams message, ParamsMessage value) {
    message.setParams(value);
  }
  public static VersionedParams parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Parses using the default instance as prototype; malformed data throws
    // InvalidProtocolBufferException.
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  /**
   * Builder for {@link VersionedParams}.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<VersionedParams, Builder> implements
      VersionedParamsOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>version = 1;</code>
     */
    public Builder setVersion(int value) {
      // copyOnWrite runs before each change so an instance already handed out by the builder is
      // not modified.
      copyOnWrite();
      setVersionOf(instance, value);
      return this;
    }

    /**
     * <code>params = 2;</code>
     */
    public Builder setParams(ParamsMessage value) {
      copyOnWrite();
      setParamsOf(instance, value);
      return this;
    }
  }
  public static VersionedParams getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final VersionedParams DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new VersionedParams();
    GeneratedMessageLite.registerDefaultInstance(
        VersionedParams.class, DEFAULT_INSTANCE);
  }

  public static VersionedParams.Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    // Each request from the protobuf runtime is answered by the matching case below.
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new VersionedParams();
      case NEW_BUILDER:
        return new Builder();
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case BUILD_MESSAGE_INFO: {
          // Field names are listed in field-number order for the runtime's reflection-free access.
          Object[] objects = new Object[] {
            "version_",
            "params_",
          };
          String info =
              "";
          return GeneratedMessageLite.newMessageInfo(
              DEFAULT_INSTANCE, info, objects);
        }
      case GET_PARSER: {
          // Double-checked locking creates the parser at most once; PARSER is volatile so
          // unsynchronized readers see it fully built.
          MessageParser<VersionedParams> parser = PARSER;
          if (parser == null) {
            synchronized (VersionedParams.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new GeneratedMessageLite.DefaultInstanceBasedParser<VersionedParams>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
    case GET_MEMOIZED_IS_INITIALIZED: {
        // Always reports initialized, as 1, since the message declares no required fields.
        return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
        // Nothing is memoized, so the call just returns null.
        return null;
    }
    }
    // Any request not handled above throws.
    throw new UnsupportedOperationException();
  }
  private static volatile MessageParser<VersionedParams> PARSER;
}
