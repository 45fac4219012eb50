/*
 * Wraps AesGcmPrimitive as an Aead. Encrypt draws a fresh random 12-byte IV on each call and hands
 * it to seal. Decrypt takes the IV from the first 12 bytes of the ciphertext and passes it to open
 * along with the whole ciphertext. Construction throws GeneralSecurityException unless
 * fipsCompatibility.a() returns true.
 */
package unnamed;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * AES in GCM mode using BoringCrypto.
 */
public final class AesGcmCipher implements Aead {
  public static final TinkFipsUtil.AlgorithmFipsCompatibility fipsCompatibility = TinkFipsUtil
          .AlgorithmFipsCompatibility.ALGORITHM_REQUIRES_BORINGCRYPTO;
  public final AesGcmPrimitive gcm;

  public AesGcmCipher(final byte[] key) throws GeneralSecurityException {
    if (!fipsCompatibility.a()) {
      throw new GeneralSecurityException(
          "Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available.");
    }
    gcm = new AesGcmPrimitive(key, true);
  }

  @Override
  public byte[] encrypt(final byte[] plaintext, final byte[] associatedData)
          throws GeneralSecurityException {
    // A new random IV per message matters because reusing a GCM nonce under the same key breaks
    // confidentiality.
    byte[] iv = SecureRandomUtil.randomBytes(12);
    return gcm.seal(iv, plaintext, associatedData);
  }

  @Override
  public byte[] decrypt(final byte[] ciphertext, final byte[] associatedData)
          throws GeneralSecurityException {
    // The IV is the first 12 bytes of the ciphertext.
    byte[] iv = Arrays.copyOf(ciphertext, 12);
    return gcm.open(iv, ciphertext, associatedData);
  }

}
