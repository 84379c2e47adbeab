package pranav.apps.amazing.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rx.schedulers.TestScheduler;

import pranav.apps.amazing.imagecompressor.AdapterElements.Custom;

public class CustomTest extends ScreenTest {

    private void pick() throws Exception {
        show(2);
        tap(R.id.choose);
        answer(new Intent().setData(picture(1, 400, 300)));
    }

    private void fill(String width, String height, String quality, int format) {
        ((EditText) view(R.id.width)).setText(width);
        ((EditText) view(R.id.height)).setText(height);
        ((EditText) view(R.id.quality)).setText(quality);
        ((Spinner) view(R.id.format)).setSelection(format);
        idle(0);
    }

    private File compressToPng() throws Exception {
        pick();
        fill("100", "100", "50", 2);
        tap(R.id.compress);
        idle(1000);
        return new File(activity.getCacheDir(), "compressed/1.png");
    }

    @Test
    public void choosePreviewsThePickedImage() throws Exception {
        pick();
        assertEquals("Size of Actual Image: " + ((Custom) screen).getReadableFileSize(picked(1).length()),
                text(R.id.actual_size));
        assertShowsPicture((ImageView) view(R.id.actual_image));
    }

    @Test
    public void compressKeepsToTheGivenSizeAndFormat() throws Exception {
        File compressed = compressToPng();
        File original = picked(1);
        assertTrue(compressed.length() < original.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertEquals(100, bounds.outWidth);
        assertEquals(75, bounds.outHeight);
        assertEquals("Size of Compressed Image is " + ((Custom) screen).getReadableFileSize(compressed.length()) + " with "
                + (original.length() - compressed.length()) * 100 / original.length() + "% optimization", text(R.id.compression_details));
    }

    @Test
    public void compressWaitsForASlowCompressionAndStopsWithTheScreen() throws Exception {
        TestScheduler io = slowCompression();
        compressToPng();
        assertFalse(ShadowToast.showedToast("Sorry this image cannot be optimized under given parameters"));
        io.triggerActions();
        idle(100);
        assertTrue(text(R.id.compression_details).startsWith("Size of Compressed Image is "));
        // Turning the phone while a compression runs ends the screen that started it.
        tap(R.id.compress);
        controller.recreate();
        idle(1000);
        io.triggerActions();
        idle(100);
    }

    @Test
    public void showOpensTheCompressedImageOnlyAfterACompression() throws Exception {
        show(2);
        tap(R.id.comp);
        assertEquals("Please Compress First", ShadowToast.getTextOfLatestToast());
        File compressed = compressToPng();
        tap(R.id.comp);
        assertViewerShows(compressed, "image/png");
    }

    @Test
    public void checksTheFieldsAndTheFormatBeforeCompressing() throws Exception {
        pick();
        EditText width = view(R.id.width);
        EditText height = view(R.id.height);
        EditText quality = view(R.id.quality);
        tap(R.id.compress);
        assertEquals("It can't be empty", width.getError().toString());
        assertEquals("It can't be empty", height.getError().toString());
        assertEquals("Invalid quality value", quality.getError().toString());
        fill("100", "100", "101", 1);
        tap(R.id.compress);
        assertEquals("Quality can't be more than 100%", quality.getError().toString());
        fill("100", "100", "0", 1);
        tap(R.id.compress);
        assertEquals("Values not applicable", quality.getError().toString());
        fill("100", "100", "50", 0);
        tap(R.id.compress);
        assertEquals("Please select a format", ShadowToast.getTextOfLatestToast());
        assertEquals(0, compressed().length);
    }

    @Test
    public void hintsClearOnFocusAndComeBackAfter() throws Exception {
        show(2);
        EditText width = view(R.id.width);
        EditText quality = view(R.id.quality);
        width.requestFocus();
        assertEquals("", width.getHint().toString());
        quality.requestFocus();
        assertEquals("fill max width", width.getHint().toString());
        assertEquals("", quality.getHint().toString());
    }
}
