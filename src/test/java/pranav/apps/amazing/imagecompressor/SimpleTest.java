package pranav.apps.amazing.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rx.schedulers.TestScheduler;

import pranav.apps.amazing.imagecompressor.AdapterElements.Simple;

public class SimpleTest extends ScreenTest {

    private File pickAndCompress() throws Exception {
        show(0);
        tap(R.id.choose);
        answer(new Intent().setData(picture(1, 400, 300)));
        tap(R.id.compress);
        idle(1000);
        return picked(1);
    }

    @Test
    public void choosePreviewsThePickedImage() throws Exception {
        Simple simple = (Simple) show(0);
        assertFalse(view(R.id.compress).isEnabled());
        tap(R.id.choose);
        Intent request = answer(new Intent().setData(picture(1, 400, 300)));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        assertEquals("Size : " + simple.getReadableFileSize(picked(1).length()), text(R.id.actual_size));
        assertTrue(view(R.id.compress).isEnabled());
        assertShowsPicture((ImageView) view(R.id.actual_image));
    }

    @Test
    public void compressShowsTheSmallerImage() throws Exception {
        File picked = pickAndCompress();
        File compressed = new File(activity.getCacheDir(), "compressed/1.jpeg");
        assertTrue(compressed.length() < picked.length());
        assertEquals("Size : " + ((Simple) screen).getReadableFileSize(compressed.length()) + " and stored at "
                + compressed.getParent(), text(R.id.compressed_size));
        assertTrue(ShadowToast.showedToast("Compressed image save in " + compressed.getPath()));
        long percent = (picked.length() - compressed.length()) * 100 / picked.length();
        assertEquals("Image is optimized by " + percent + "%", ShadowToast.getTextOfLatestToast());
        assertShowsPicture((ImageView) view(R.id.compressed_image));
    }

    @Test
    public void compressWaitsForASlowCompression() throws Exception {
        TestScheduler io = slowCompression();
        pickAndCompress();
        assertEquals("", text(R.id.compressed_size));
        io.triggerActions();
        idle(100);
        assertTrue(text(R.id.compressed_size).startsWith("Size : "));
    }

    @Test
    public void showOpensTheCompressedImageInAViewer() throws Exception {
        pickAndCompress();
        tap(R.id.comp);
        assertViewerShows(new File(activity.getCacheDir(), "compressed/1.jpeg"), "image/jpeg");
    }

    @Test
    public void badPicksAndReadableSizes() throws Exception {
        Simple simple = (Simple) show(0);
        tap(R.id.choose);
        answer(null);
        assertEquals("Failed to open picture!", ShadowToast.getTextOfLatestToast());
        tap(R.id.choose);
        answer(new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.jpg"))));
        assertEquals("Failed to read picture data!", ShadowToast.getTextOfLatestToast());
        tap(R.id.compress);
        idle(1000);
        assertEquals("Sorry this image cannot be optimized any more", ShadowToast.getTextOfLatestToast());
        tap(R.id.comp);
        assertEquals("Please Compress First", ShadowToast.getTextOfLatestToast());
        assertEquals("0", simple.getReadableFileSize(0));
        assertEquals("1.5 KB", simple.getReadableFileSize(1536));
    }
}
