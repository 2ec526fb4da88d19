package com.valreren.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.valreren.app.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class UtilsTest extends AppTest {

    static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void bitmapsAreSampledFittedAndCroppedAndWordsCounted() throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 2000;
        bounds.outHeight = 1500;
        assertEquals(4, BitmapTools.calculateInSampleSize(bounds, 400, 300));
        assertEquals(1, BitmapTools.calculateInSampleSize(bounds, 1000, 750));
        assertEquals("12x12", size(BitmapTools.decodeSampledBitmapFromUrl("http://localhost:8089/files/splash.png", 10, 10)));
        File photo = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "png", photo);
        assertEquals("1264x948", size(BitmapTools.getBitmapMaxSizeFromPath(app.getContentResolver(), Uri.fromFile(photo), 1200 * 1000)));
        assertEquals("100x100", size(BitmapTools.getResizedBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 200)));

        assertEquals(2, Tools.getNumWords("  two\twords "));
        assertEquals(0, Tools.getNumWords("   "));
        assertEquals("Hello Big World", Tools.wordFirstCap(" hello  big world"));
    }

    @Test
    public void aContentUriWhoseRowIsGoneGivesItsOwnPath() {
        Uri removed = Uri.parse("content://media/external/images/media/77");
        shadowOf(app.getContentResolver()).setCursor(removed, new BaseCursor() {
            public int getColumnIndexOrThrow(String column) { return 0; }
            public boolean moveToFirst() { return false; }
            public void close() { }
        });
        assertEquals("/external/images/media/77", FileUtils.getPathFromURI(Robolectric.setupActivity(Activity.class), removed));
    }
}
