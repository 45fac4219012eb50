/*
 * Reads a Tink keyset handle from a KeysetSource through the static e method, and writes one by
 * handing the result of its h method to a KeysetSink.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class KeysetHandleIo {
    public static com.google.crypto.tink.a readKeysetHandle(KeysetSource toDecrypt) throws IOException, GeneralSecurityException {
        return com.google.crypto.tink.a.e(toDecrypt.read());
    }

    public static void writeKeysetHandle(com.google.crypto.tink.a keysetHandle, KeysetSink keyEncryptedOutput) throws IOException {
        keyEncryptedOutput.write(keysetHandle.h());
    }
}
