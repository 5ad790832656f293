/*
 * Hosts the app's four main tabs in a ViewPager that a bottom navigation bar drives, and shows an
 * info dialog once after each version upgrade. onCreate creates the tab fragments or recovers them
 * from the fragment manager, and hands them to the pager adapter in a fixed order. It also keeps
 * them in fields so that reloadKentekens can refresh the GeschiedenisFragment, FavorietenFragment
 * and RapportenFragment tabs after an activity returns. A swipe checks the matching bottom-bar
 * item, and a bottom-bar tap moves the pager, so both stay on the same index from 0 to 3.
 */
package org.quavalin.kentekeninfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.quavalin.kentekeninfo.activities.BaseActivity;
import org.quavalin.kentekeninfo.dialogs.InfoDialog;
import org.quavalin.kentekeninfo.fragments.FavorietenFragment;
import org.quavalin.kentekeninfo.fragments.GeschiedenisFragment;
import org.quavalin.kentekeninfo.fragments.RapportenFragment;
import org.quavalin.kentekeninfo.fragments.ZoekFragment;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    /**
     * Preferences key for the last version code the info dialog was shown for; when nothing is
     * stored, it reads as -1.
     */
    private static final String KEY_VERSION = "version";

    /**
     * These must be the same instances the pager displays, which restoredTab ensures, because
     * reloadKentekens calls into them directly.
     */
    private ZoekFragment zoekFragment;
    private GeschiedenisFragment geschiedenisFragment;
    private FavorietenFragment favorietFragment;
    private RapportenFragment rapportenFragment;

    private ViewPager viewPager;
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);

        // Create fragments, or reuse the ones restored after a rotation or process restore
        zoekFragment = restoredTab(0, new ZoekFragment());
        geschiedenisFragment = restoredTab(1, new GeschiedenisFragment());
        favorietFragment = restoredTab(2, new FavorietenFragment());
        rapportenFragment = restoredTab(3, new RapportenFragment());

        // Initialize view pager
        viewPager = findViewById(R.id.viewPager);
        viewPager.setClickable(true);
        // With four pages, a limit of 4 keeps the other three fragments alive, so refresh calls
        // reach tabs that are off screen.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new TabSwipeListener());
        // The argument order sets page positions 0 to 3. It must match the restoredTab positions
        // above and the indices in TabSelectionListener.
        viewPager.setAdapter(

                // Create pager with fragments
                new TabPagerAdapter(
                        this.getSupportFragmentManager(),
                        zoekFragment,
                        geschiedenisFragment,
                        favorietFragment,
                        rapportenFragment
                ));

        // Initialize bottom navigation view
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new TabSelectionListener());

        // Set current tab in ViewPager (if any)
        Intent intent = this.getIntent();
        // Callers can open a given tab by passing tabIndex; without it, the first tab shows.
        int currentIndex = intent.getIntExtra("tabIndex", 0);
        viewPager.setCurrentItem(currentIndex);

        // Check app version
        checkVersion();
    }

    /**
     * The pager shows a restored page under this tag and does not ask the adapter for it again.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredTab(int position, T fragment) {
        // Rebuilds the tag FragmentPagerAdapter gives each page. The position serves as the item
        // id because TabPagerAdapter keeps the default getItemId.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        // When a restored fragment exists, the fresh instance is dropped. The unchecked cast
        // relies on each position always holding the same fragment class.
        return restored != null ? (T) restored : fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after every returning activity, whatever the request or result code;
        // zoekFragment is not refreshed.
        reloadKentekens();
    }

    public void reloadKentekens() {
        Log.d(TAG, "ReloadKentekens");
        geschiedenisFragment.refresh();
        favorietFragment.refresh();
        rapportenFragment.refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_info) {
            sendEvent("app_info", "android");
            showInfo();
            return true;
        }
        else if (itemId == R.id.action_share) {
            sendEvent("app_share", "android");
            Intent intentShare = new Intent(android.content.Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text))
                    .setType("text/plain");
            startActivity(Intent.createChooser(intentShare, "Kenteken Check app delen"));
        }
        return super.onOptionsItemSelected(item);
    }

    // APP VERSION STUFF

    private int getSavedVersionCode() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // When nothing is stored, -1 is lower than any real version code, so a fresh install
        // counts as an upgrade.
        return prefs.getInt(KEY_VERSION, -1);
    }

    private int getCurrentVersionCode() {
        try {
            String packageName = getPackageName();
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fallback when the package lookup fails; with nothing saved, -1 < 1 still shows the
        // dialog.
        return 1;
    }

    private void checkVersion() {
        int savedVersionCode = getSavedVersionCode();
        int currentVersionCode = getCurrentVersionCode();
        // Example: saved 7 and installed 8 gives 7 < 8, so 8 is stored and the dialog opens. On
        // the next launch 8 < 8 fails and nothing shows. A downgrade never shows it.
        if (savedVersionCode < currentVersionCode) {
            SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            editor.putInt(KEY_VERSION, currentVersionCode);
            editor.commit();
            showInfo();
        }
    }

    private void showInfo() {
        InfoDialog infoDialog = new InfoDialog(MainActivity.this, R.string.app_info);
        infoDialog.show();
    }

    // INNER CLASSES

    private class TabPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        private TabPagerAdapter(FragmentManager fm, Fragment... fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            // FragmentPagerAdapter only calls this when no fragment with the page's tag exists
            // yet, so restored pages bypass it.
            return fragments[pos];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    private class TabSelectionListener implements BottomNavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.tab_zoek:
                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.tab_geschiedenis:
                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.tab_favorieten:
                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.tab_rapporten:
                    viewPager.setCurrentItem(3);
                    return true;
            }
            // Returning false for any other id leaves that item unselected in the bar.
            return false;
        }
    }

    private class TabSwipeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Assumes the menu item at a position belongs to the page at that position. It checks
            // the matching item so the bar follows swipes.
            MenuItem item = bottomNavigationView.getMenu().getItem(position);
            item.setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
