/*
 * Checks four vodlog helpers under Robolectric by feeding each fixed inputs and asserting the
 * results. The parser test uses one answer that holds a full media item, an item with only a type,
 * a bare child and a node without children, and then inputs that are not answers at all. The
 * cipher test builds its own ciphertext, so it depends on no stored key. The layout test fixes the
 * screen size through a resource qualifier, so the expected pixels are exact.
 */
package tv.pelbevex.vodlog;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.pelbevex.been.AdMedia;
import tv.pelbevex.been.CategoryItem;
import tv.pelbevex.been.CategoryNode;

/** The ad answer's parser, the key cipher, the extend text and the 1920x1080 layout scaling. */
@RunWith(RobolectricTestRunner.class)
public class VodlogRulesTest {

    @Test
    public void theAdAnswerParsesWithEmptyForMissing() {
        // Child 8 has neither url nor items, and the "pause" node has no children, so absent
        // fields can be checked against their defaults.
        List<CategoryNode> nodes = AdResponseParser.parseAdResponse("[{\"title\":\"before\",\"children\":[{\"id\":7,\"type\":2,\"name\":\"n\","
                + "\"url\":\"a|b\",\"items\":[{\"type\":\"video\",\"url\":\"http://x/v.wav\",\"length\":15,\"playTime\":12,\"materialTypeId\":3},"
                + "{\"type\":\"image\"}]},{\"id\":8}]},{\"title\":\"pause\"}]");
        assertEquals(2, nodes.size());
        CategoryItem item = nodes.get(0).children.get(0);
        assertEquals(7, item.id);
        assertEquals(2, item.type);
        assertEquals("a|b", item.url);
        AdMedia video = item.items.get(0);
        assertEquals("video", video.type);
        assertEquals("http://x/v.wav", video.url);
        assertEquals(15, video.length);
        assertEquals(12, video.playTime);
        assertEquals(3, video.materialTypeId);
        // The image item carries only a type, and its url comes back as "" rather than null.
        assertEquals("", item.items.get(1).url);
        CategoryItem bare = nodes.get(0).children.get(1);
        assertEquals("", bare.url);
        assertTrue(bare.items.isEmpty());
        assertTrue(nodes.get(1).children.isEmpty());

        // Empty text, an object, a JSON null and an array whose element is not an object must each
        // give an empty list, not an exception or null.
        for (String notAnAnswer : new String[] {"", "{}", "null", "[1]"}) {
            assertTrue(notAnAnswer, AdResponseParser.parseAdResponse(notAnAnswer).isEmpty());
        }
    }

    @Test
    public void theKeyDecryptsWithTheSecretOrStaysAsGiven() throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The AES key is the 16-byte MD5 digest of the secret, and the result is Base64 encoded,
        // which is the form the decrypt call is expected to undo.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("secret1".getBytes(UTF_8)), "AES"));
        String key = Base64.getEncoder().encodeToString(cipher.doFinal("program-key-42".getBytes(UTF_8)));

        assertEquals("program-key-42", KeyCipher.decrypt(key, "secret1"));
        // With the wrong secret, decryption fails and the input comes back unchanged instead of
        // raising an error.
        assertEquals(key, KeyCipher.decrypt(key, "secret2"));
        assertEquals("plain key!", KeyCipher.decrypt("plain key!", "secret1"));
    }

    @Test
    public void theExtendTextIsAJsonObjectOrNothing() {
        Map<String, String> extend = DisplayUtil.parseExtendInfo("{\"prefectureid\":\"7\",\"isfirstrequestprefecturead\":\"false\"}");
        assertEquals("7", extend.get("prefectureid"));
        assertEquals("false", extend.get("isfirstrequestprefecturead"));
        // A JSON null, an array and key=value text are not objects, so each gives null, as empty
        // text does.
        for (String notAnObject : new String[] {"", "null", "[]", "prefectureid=7"}) {
            assertNull(notAnObject, DisplayUtil.parseExtendInfo(notAnObject));
        }
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-mdpi")
    public void layoutValuesFor1920x1080ScaleToTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1280, DisplayUtil.getScreenWidth(context));
        assertEquals(720, DisplayUtil.getScreenHeight(context));
        assertEquals(1000, DisplayUtil.scaleX(context, 1500));
        // The result is rounded to the nearest pixel: 100 × 720 / 1080 = 66.67 gives 67, and 371 ×
        // 2/3 = 247.33 gives 247.
        assertEquals(67, DisplayUtil.scaleY(context, 100));
        assertEquals(247, DisplayUtil.scaleWidth(context, 371));
        assertEquals(59, DisplayUtil.scaleHeight(context, 89));
    }
}
