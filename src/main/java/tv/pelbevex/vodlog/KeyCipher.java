package tv.pelbevex.vodlog;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The program key arrives encrypted with the app secret: AES/ECB/PKCS5Padding, the AES key being
 * the MD5 digest of the secret's UTF-8 bytes, the cipher text Base64.
 */
public class KeyCipher {

    /**
     * Text that does not decrypt comes back unchanged.
     */
    public static String decrypt(String key, String secret) {
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return new String(cipher.doFinal(Base64.decode(key, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.i("KeyCipher", "decrypt: key does not decrypt, kept as given");
            return key;
        }
    }
}
