/*
 * Decrypts strings whose decoded bytes are a 16-byte CBC initialization vector followed by
 * ciphertext, using AES with PKCS5 padding. decrypt splits the two parts, builds the key spec, and
 * runs init and doFinal on the one cipher that getCipher creates and then hands to every caller.
 * All crypto and argument failures come out as ReflectionDecodeException.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Decrypts AES/CBC payloads with one shared cipher. */
public final class AesDecryptor {
  public static final Charset CHARSET = StandardCharsets.UTF_8;

  /**
   * Set by the first getCipher call and reused after that; because one instance serves every
   * thread, its init and doFinal run under DECRYPT_LOCK.
   */
  public static Cipher cipher = null;

  public static final Object DECRYPT_LOCK = new Object();

  public static final Object CIPHER_LOCK = new Object();

  public static byte[] decrypt(String encoded, byte[] key) throws ReflectionDecodeException {
    int length = key.length;
    try {
      // Initialization vector is concatenated into the beginning of the message
      byte[] decoded = FileUtils2.decode(encoded, false);
      length = decoded.length;
      // A message must be longer than the IV alone: 48 decoded bytes give a 16-byte IV and 32
      // bytes of ciphertext, and 16 or fewer are rejected before any cipher work.
      if (length <= 16) {
        throw new ReflectionDecodeException();
      }
      ByteBuffer buffer = ByteBuffer.allocate(length);
      buffer.put(decoded);
      ((Buffer) buffer).flip();
      byte[] iv = new byte[16];
      length -= 16;
      byte[] cipherText = new byte[length];
      buffer.get(iv);
      buffer.get(cipherText);
      SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
      // init and doFinal must stay together under one lock, or another thread could re-init the
      // shared cipher with its own key and IV between them.
      synchronized (DECRYPT_LOCK) {
        getCipher().init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return getCipher().doFinal(cipherText);
      }
    } catch (NoSuchAlgorithmException
        | InvalidKeyException
        | IllegalBlockSizeException
        | NoSuchPaddingException
        | BadPaddingException
        | InvalidAlgorithmParameterException
        | IllegalArgumentException e) {
      throw new ReflectionDecodeException(e);
    }
  }

  /**
   * Store statically to avoid recreating it every time.
   */
  public static final Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    // The lazy check and the assignment happen under CIPHER_LOCK, so concurrent first calls create
    // only one Cipher.
    synchronized (CIPHER_LOCK) {
      Cipher current = cipher;
      if (current == null) {
        current = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher = current;
        return current;
      }
      return current;
    }
  }
}
