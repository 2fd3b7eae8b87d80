package com.fenvotro.yuezan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text and image rules that the nickname check, the register form and photo decoding rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {

    @Test
    public void byteLengthCountsChineseCharactersTwice() {
        assertEquals(4, CommonFunction.getByteLength("ab中"));
        assertEquals(2, CommonFunction.getByteLength("赞"));
        assertEquals(0, CommonFunction.getByteLength(null));
    }

    @Test
    public void phoneNumberIsExactlyElevenDigits() {
        assertTrue(CommonFunction.isPhoneNumber("13812345678"));
        assertFalse(CommonFunction.isPhoneNumber("1381234567"));
        assertFalse(CommonFunction.isPhoneNumber("+8613812345"));
        assertFalse(CommonFunction.isPhoneNumber("138 1234567"));
        assertFalse(CommonFunction.isPhoneNumber(null));
    }

    @Test
    public void sampleSizeKeepsTheSmallerSideAboveItsTarget() {
        BitmapFactory.Options tall = new BitmapFactory.Options();
        tall.outWidth = 1000;
        tall.outHeight = 3000;
        assertEquals(2, CommonFunction.calculateSampleSize(tall, 540, 720));

        BitmapFactory.Options small = new BitmapFactory.Options();
        small.outWidth = 500;
        small.outHeight = 700;
        assertEquals(1, CommonFunction.calculateSampleSize(small, 540, 720));
    }
}
