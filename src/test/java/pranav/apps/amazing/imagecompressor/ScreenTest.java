package pranav.apps.amazing.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * Starts MainActivity as the launcher does and drives a page of it as a user does: taps, picker
 * answers made of real images, and time on the main looper. Native graphics: in the legacy mode,
 * decoding the bounds reads past the mark that Picasso goes back to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected Fragment screen;

    @Before
    public void start() {
        // Compression then runs at the tap, and its file reaches the screen before the delayed
        // summary does.
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() throws ReflectiveOperationException {
        RxJavaHooks.reset();
        // FileProvider keeps the folders that it first found for good, and each test has its own.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    protected Fragment show(int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        idle(0);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                screen = fragment;
            }
        }
        return screen;
    }

    /** Holds each compression back until the test runs it, as on a slow device. */
    protected TestScheduler slowCompression() {
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        return io;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) screen.getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void tap(int id) {
        view(id).performClick();
        idle(0);
    }

    /** A photo-like picture of the given size on a content Uri, as a gallery picker returns it. */
    protected Uri picture(int number, int width, int height) throws IOException {
        Random random = new Random(number);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | (i % width * 255 / width) << 16 | random.nextInt(0x10000);
        }
        final File file = new File(activity.getFilesDir(), number + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Uri uri = Uri.parse("content://pictures/" + number);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /** Answers the picker that the last tap opened, and returns what it was asked. */
    protected Intent answer(Intent result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle(0);
        return request;
    }

    /**
     * Waits for Picasso, which loads on threads of its own, to fill the view; its dispatcher
     * batches on the clock that the main looper moves.
     */
    protected void assertShowsPicture(ImageView image) throws InterruptedException {
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertNotNull(image.getDrawable());
    }

    /** The app's own copy of the picture with that number, as FileUtil makes it. */
    protected File picked(int number) {
        return new File(activity.getCacheDir(), String.valueOf(number));
    }

    protected File[] compressed() {
        File[] files = new File(activity.getCacheDir(), "compressed").listFiles();
        return files == null ? new File[0] : files;
    }

    /** The viewer that the last tap opened may read file, and shows it as type. */
    protected void assertViewerShows(File file, String type) throws IOException {
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try (ParcelFileDescriptor opened = activity.getContentResolver().openFileDescriptor(viewer.getData(), "r")) {
            assertEquals(file.length(), opened.getStatSize());
        }
        assertEquals(type, viewer.getType());
    }
}
