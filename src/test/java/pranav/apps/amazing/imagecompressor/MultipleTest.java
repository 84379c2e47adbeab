package pranav.apps.amazing.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rx.schedulers.TestScheduler;

import pranav.apps.amazing.imagecompressor.AdapterElements.Multiple;

public class MultipleTest extends ScreenTest {

    private void pickTwo() throws Exception {
        show(1);
        tap(R.id.select_multiple);
        ClipData clip = ClipData.newRawUri(null, picture(1, 400, 300));
        clip.addItem(new ClipData.Item(picture(2, 300, 400)));
        Intent result = new Intent();
        result.setClipData(clip);
        Intent request = answer(result);
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        assertTrue(((Intent) request.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void chooseSeveralListsEachWithItsSize() throws Exception {
        pickTwo();
        Multiple multiple = (Multiple) screen;
        assertEquals("2 images selected", text(R.id.text_selected));
        assertEquals("The total size of all images selected is "
                + multiple.getReadableFileSize(picked(1).length() + picked(2).length()), text(R.id.total_size));
        assertEquals("", text(R.id.remove_after_selection));
        RecyclerView list = view(R.id.recycler_view);
        idle(100);
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View item = list.getChildAt(i);
            assertEquals(multiple.getReadableFileSize(picked(i + 1).length()), ((TextView) item.findViewById(R.id.size)).getText().toString());
            assertShowsPicture((ImageView) item.findViewById(R.id.thumbnail));
        }
    }

    @Test
    public void compressAllReportsTheTotalAndTheSaving() throws Exception {
        pickTwo();
        tap(R.id.compress);
        idle(1500);
        File[] compressed = {new File(activity.getCacheDir(), "compressed/1.jpeg"), new File(activity.getCacheDir(), "compressed/2.jpeg")};
        long before = picked(1).length() + picked(2).length();
        long after = compressed[0].length() + compressed[1].length();
        assertTrue(after < before);
        assertEquals("Total file size after compression is " + ((Multiple) screen).getReadableFileSize(after)
                + "\nCompressed files are stored in " + compressed[0].getParent(), text(R.id.compression_details));
        assertTrue(ShadowToast.showedToast("Images are optimized by " + (before - after) * 100 / before + "%"));
        assertEquals("2 files optimized", ShadowToast.getTextOfLatestToast());

        tap(R.id.select_multiple);
        answer(new Intent().setData(picture(3, 300, 300)));
        tap(R.id.compress);
        idle(1500);
        after += new File(activity.getCacheDir(), "compressed/3.jpeg").length();
        assertTrue(text(R.id.compression_details).startsWith("Total file size after compression is "
                + ((Multiple) screen).getReadableFileSize(after) + "\n"));
    }

    @Test
    public void compressAllWaitsForSlowCompressions() throws Exception {
        TestScheduler io = slowCompression();
        pickTwo();
        tap(R.id.compress);
        idle(1500);
        assertEquals("", text(R.id.compression_details));
        io.triggerActions();
        idle(100);
        assertEquals("2 files optimized", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureThatCannotBeCompressedIsNoSaving() throws Exception {
        show(1);
        Uri broken = Uri.parse("content://pictures/broken");
        shadowOf(activity.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        tap(R.id.select_multiple);
        answer(new Intent().setData(broken));
        tap(R.id.compress);
        idle(1500);
        assertEquals("Sorry this image cannot be optimized any more", ShadowToast.getTextOfLatestToast());
        tap(R.id.show);
        assertEquals("Please Compress First", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showOpensTheFirstCompressedImage() throws Exception {
        pickTwo();
        tap(R.id.compress);
        idle(1500);
        tap(R.id.show);
        assertViewerShows(new File(activity.getCacheDir(), "compressed/1.jpeg"), "image/jpeg");
    }

    @Test
    public void aSinglePickArrivesAsOneUri() throws Exception {
        show(1);
        tap(R.id.select_multiple);
        answer(new Intent().setData(picture(1, 400, 300)));
        assertEquals("1 images selected", text(R.id.text_selected));
        assertEquals(1, ((RecyclerView) view(R.id.recycler_view)).getAdapter().getItemCount());
        tap(R.id.select_multiple);
        Uri second = picture(2, 300, 400);
        Intent result = new Intent().setData(second);
        result.setClipData(ClipData.newRawUri(null, second));
        answer(result);
        assertEquals("2 images selected", text(R.id.text_selected));
    }
}
