package pranav.apps.amazing.imagecompressor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import pranav.apps.amazing.imagecompressor.AdapterElements.Custom;
import pranav.apps.amazing.imagecompressor.AdapterElements.Multiple;
import pranav.apps.amazing.imagecompressor.AdapterElements.Simple;

/**
 * Launcher activity: the Simple, Multiple and Custom screens as titled pages of a ViewPager.
 */
public class MainActivity extends FragmentActivity {

    private static final String[] TITLES = {"Simple", "Multiple", "Custom"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new Simple();
                    case 1:
                        return new Multiple();
                    default:
                        return new Custom();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    /**
     * The screens ask through ActivityCompat with the activity, so the answer comes here and not
     * to them; it is handed on to the screen on show, the one the pager marks visible.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint()) {
                page.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
