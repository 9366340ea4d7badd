package com.tencent.ysdk.shell.libware.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h600dp-hdpi")
public class ViewUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sizesFollowDensity() {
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
        v.layout(0, 0, 20, 10);
        Bitmap bm = ViewUtils.loadBitmapFromView(v);
        assertEquals(20, bm.getWidth());
        assertEquals(Color.BLUE, bm.getPixel(5, 5));
    }

    @Test
    public void setBitmapToImageViewLoadsThePicture() throws Exception {
        File png = tmp.newFile("p.png");
        Bitmap src = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView iv = new ImageView(ctx);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(iv);
        ViewUtils.setBitmapToImageView(iv, png.toURI().toString());
        long end = System.currentTimeMillis() + 5000;
        while (iv.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(iv.getDrawable());
    }
}
