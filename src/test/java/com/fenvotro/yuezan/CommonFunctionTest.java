/*
 * Checks CommonFunction's helpers on fixed inputs: byte length, the phone number rule, the chat
 * key checks and the bitmap sample size. Robolectric supplies BitmapFactory.Options and the
 * captured log that the key test scans.
 */
package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The text and image rules that the nickname check, the register form and photo decoding rest on, and the chat keys' check. */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {

    @Test
    public void byteLengthCountsChineseCharactersTwice() {
        // Two ASCII letters count one each and the CJK character counts two, which gives 4. Null
        // gives 0 rather than an error.
        assertEquals(4, CommonFunction.getByteLength("ab中"));
        assertEquals(2, CommonFunction.getByteLength("赞"));
        assertEquals(0, CommonFunction.getByteLength(null));
    }

    @Test
    public void phoneNumberIsExactlyElevenDigits() {
        assertTrue(CommonFunction.isPhoneNumber("13812345678"));
        assertFalse(CommonFunction.isPhoneNumber("1381234567"));
        // This input is eleven characters long but includes a plus sign, so length alone does not
        // pass it. The spaced case below shows the same.
        assertFalse(CommonFunction.isPhoneNumber("+8613812345"));
        assertFalse(CommonFunction.isPhoneNumber("138 1234567"));
        assertFalse(CommonFunction.isPhoneNumber(null));
    }

    @Test
    public void aKeyCheckDoesNotLogTheValidKey() {
        // Each expected key is the hex MD5 of a string built from the two ids.
        String hello = new String(Hex.encodeHex(DigestUtils.md5("XDD_HELLO_1_2")));
        String msg = new String(Hex.encodeHex(DigestUtils.md5("XDD_MSG_1_2")));
        assertTrue(CommonFunction.checkHelloKey("1", "2", hello));
        assertFalse(CommonFunction.checkMsgKey("1", "2", "wrong"));
        // Neither the accepted hello key nor the real msg key may appear in any captured log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(hello) || item.msg.contains(msg));
        }
    }

    @Test
    public void sampleSizeKeepsTheSmallerSideAboveItsTarget() {
        BitmapFactory.Options tall = new BitmapFactory.Options();
        tall.outWidth = 1000;
        tall.outHeight = 3000;
        // Bounds of 1000 by 3000 against a 540 by 720 target give 2. The 500 by 700 image below
        // stays at 1.
        assertEquals(2, CommonFunction.calculateSampleSize(tall, 540, 720));

        BitmapFactory.Options small = new BitmapFactory.Options();
        small.outWidth = 500;
        small.outHeight = 700;
        assertEquals(1, CommonFunction.calculateSampleSize(small, 540, 720));
    }
}
