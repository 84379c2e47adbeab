package pranav.apps.amazing.imagecompressor;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pranav.apps.amazing.imagecompressor.AdapterElements.Custom;
import pranav.apps.amazing.imagecompressor.AdapterElements.Multiple;
import pranav.apps.amazing.imagecompressor.AdapterElements.Simple;

public class MainActivityTest extends ScreenTest {

    @Test
    public void showsTheThreeScreensAndHandsThePermissionAnswerToTheOneOnShow() {
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals("Simple", pages.getPageTitle(0));
        assertEquals("Multiple", pages.getPageTitle(1));
        assertEquals("Custom", pages.getPageTitle(2));
        assertTrue(show(1) instanceof Multiple);
        assertTrue(show(2) instanceof Custom);
        assertTrue(show(0) instanceof Simple);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        int toasts = ShadowToast.shownToastCount();
        activity.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Access Granted", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }
}
