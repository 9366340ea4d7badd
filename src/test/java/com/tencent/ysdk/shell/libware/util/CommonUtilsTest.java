package com.tencent.ysdk.shell.libware.util;

import static org.junit.Assert.*;

import android.graphics.*;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonUtilsTest {

    @Test
    public void parseFallsBackToDefault() {
        // Unparsable text and null both give the default.
        assertEquals(7, CommonUtils.parseInt("1x", 7));
        assertEquals(3, CommonUtils.parseInt(null, 3));
        // Values beyond int range still parse as long.
        assertEquals(9999999999L, CommonUtils.parseLong("9999999999", 0));
        assertEquals(5L, CommonUtils.parseLong("", 5));
    }

    @Test
    public void isTodayOnlyForToday() {
        long now = System.currentTimeMillis();
        assertTrue(CommonUtils.isToday(now));
        // Two days back is not today, and neither is time 0.
        assertFalse(CommonUtils.isToday(now - 2 * 24 * 3600 * 1000L));
        assertFalse(CommonUtils.isToday(0));
    }

    @Test
    public void compareVersionIsNumericPerPart() {
        // Parts compare as numbers, so 10 beats 9. Missing parts count as 0, so 1.2 equals 1.2.0.
        // Results are exactly 1, 0 or -1.
        assertEquals(1, CommonUtils.compareVersion("1.10", "1.9"));
        assertEquals(0, CommonUtils.compareVersion("1.2", "1.2.0"));
        assertEquals(-1, CommonUtils.compareVersion("1.2", "1.2.1"));
    }

    @Test
    public void bundleToVectorSkipsNullValues() {
        Bundle b = new Bundle();
        b.putInt("a", 1);
        // The null value is skipped, and the int comes back as the string "1".
        b.putString("b", null);
        assertEquals(1, CommonUtils.bundleToVector(b).size());
        assertEquals("a", CommonUtils.bundleToVector(b).get(0).key);
        assertEquals("1", CommonUtils.bundleToVector(b).get(0).value);
    }

    @Test
    public void bitmap2BytesGivesPng() {
        Bitmap bm = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        byte[] png = CommonUtils.bitmap2Bytes(bm);
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(4, back.getWidth());
        assertEquals(Color.RED, back.getPixel(1, 1));
        // A null bitmap gives null.
        assertNull(CommonUtils.bitmap2Bytes(null));
    }
}
