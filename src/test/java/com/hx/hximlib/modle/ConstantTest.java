/*
 * Robolectric test of ContentMessage.getContentMessage with null input and of
 * Constant.getIconDrawables mapping numeric codes to avatar mipmaps.
 */
package com.hx.hximlib.modle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hx.hximlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Test
    public void emptyMessageAndAvatars() {
        // A null source yields an empty message with zero id and status and null strings, not an
        // exception.
        ContentMessage empty = ContentMessage.getContentMessage(null);
        assertEquals(0, empty.getMessageId());
        assertEquals(0, empty.getSentStatus());
        assertNull(empty.getMessageContent());
        assertNull(empty.getTargetId());

        assertEquals(R.mipmap.baba_72, Constant.getIconDrawables(72));
        assertEquals(R.mipmap.nainai_74, Constant.getIconDrawables(74));
        // Codes 74, 76 and 78 share one drawable, and codes with no entry, such as 999, fall back
        // to the same drawable as 85.
        assertEquals(R.mipmap.nainai_74, Constant.getIconDrawables(76));
        assertEquals(R.mipmap.nainai_74, Constant.getIconDrawables(78));
        assertEquals(R.mipmap.yeye_75, Constant.getIconDrawables(77));
        assertEquals(R.mipmap.ayi_82, Constant.getIconDrawables(506));
        assertEquals(R.mipmap.shushu_83, Constant.getIconDrawables(510));
        assertEquals(R.mipmap.jiejie_397, Constant.getIconDrawables(397));
        assertEquals(R.mipmap.gege_396, Constant.getIconDrawables(85));
        assertEquals(R.mipmap.gege_396, Constant.getIconDrawables(999));
    }
}
