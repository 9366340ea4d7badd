package com.tencent.ysdk.shell.libware.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp-hdpi")
public class ViewUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sizesFollowDensity() {
        // 3 dp * 1.5 = 4.5, rounded to 5. 16 px / 1.5 = 10.67, rounded to 11.
        assertEquals(5, ViewUtils.dip2px(ctx, 3));
        assertEquals(11, ViewUtils.px2dip(ctx, 16));
        assertEquals(600, ViewUtils.getScreenWidth(ctx));
        assertEquals(900, ViewUtils.getScreenHeight(ctx));
        assertEquals(600, ViewUtils.getRealScreenSizeX(ctx));
    }

    @Test
    public void loadBitmapFromViewDrawsTheView() {
        View v = new View(ctx);
        v.setBackgroundColor(Color.BLUE);
        // layout() alone fixes the 20x10 size without a measure pass, and the bitmap takes that
        // size.
        v.layout(0, 0, 20, 10);
        Bitmap bm = ViewUtils.loadBitmapFromView(v);
        assertEquals(20, bm.getWidth());
        assertEquals(Color.BLUE, bm.getPixel(5, 5));
    }

    @Test
    public void setBitmapToImageViewLoadsThePicture() throws Exception {
        File png = File.createTempFile("pic", ".png");
        png.deleteOnExit();
        Files.write(png.toPath(), CommonUtils.bitmap2Bytes(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888)));
        ImageView iv = new ImageView(ctx);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(iv);
        // Loading is asynchronous, so the loop below polls the main looper for up to 5 s.
        ViewUtils.setBitmapToImageView(iv, png.toURI().toString());
        long end = System.currentTimeMillis() + 5000;
        while (iv.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(iv.getDrawable());
    }
}
