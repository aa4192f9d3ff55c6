/*
 * Base activity for screens that share a toolbar, an optional two-sided navigation drawer, an
 * options menu and a sleep-timer dialog. A subclass must call initializeToolbar at the end of its
 * onCreate, because onStart throws if the toolbar flag was never set. A choice in the left drawer
 * is only recorded by the navigation listener; the drawer listener performs the action once the
 * drawer has closed. While the activity is resumed, a back-stack listener keeps the toolbar's home
 * button in step with the fragment back stack, showing the drawer icon on an empty stack and an up
 * arrow otherwise. The sleep timer stores its length in milliseconds under "sleepTime" in
 * PrefStore and sends SET_ALARM, RESET_ALARM and EXIT actions to MusicService.
 */
package com.quavelix.puradsifm;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.quavelix.puradsifm.customViews.SeekArc;
import com.quavelix.puradsifm.service.MusicService;
import com.quavelix.puradsifm.utils.Constants;
import com.quavelix.puradsifm.utils.PrefStore;

public abstract class ActionBarCastActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    public Toolbar mToolbar;
    /**
     * Set only on the last line of initializeToolbar, so it stays false if that method throws on a
     * missing view; onStart relies on it.
     */
    private boolean mToolbarInitialized;
    private PrefStore prefStore;
    /**
     * Item id waiting for the drawer to close; -1 means none, and real ids are expected to be
     * non-negative.
     */
    private int mItemToOpenWhenDrawerCloses = -1;
    /**
     * Forwards every drawer event to the toggle so its icon animates with the drawer; the toggle
     * is null whenever the layout has no drawer.
     */
    private final DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerStateChanged(newState);
            }
        }

        @Override
        public void onDrawerSlide(View view, float slideOffset) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerSlide(view, slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View view) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerOpened(view);
            }
            // While a drawer is open the title shows the app name.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.app_name);
            }
        }

        @Override
        public void onDrawerClosed(View view) {
            if (mDrawerToggle != null) {
                mDrawerToggle.onDrawerClosed(view);
            }
            // The navigation listener only records the chosen item id and closes the drawers. The
            // matching action runs here, after the drawer has finished closing, and only once: the
            // id goes back to -1, which means nothing was chosen.
            if (mItemToOpenWhenDrawerCloses >= 0) {
                int itemId = mItemToOpenWhenDrawerCloses;
                mItemToOpenWhenDrawerCloses = -1;
                switch (itemId) {
                    case R.id.action_contact_us:
                        // ACTION_SEND with the message/rfc822 type limits the chooser to apps that
                        // accept that MIME type, and EXTRA_EMAIL must be a String array, even for
                        // one address.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        intent.setType("message/rfc822");
                        startActivity(Intent.createChooser(intent, "Send Feedback Via"));
                        return;
                    case R.id.action_facebook:
                        open(Uri.parse(getResources().getString(R.string.facebook)));
                        return;
                    case R.id.action_official_app:
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quavelix")));
                        return;
                    case R.id.action_privacy_policy:
                        open(Uri.parse(getResources().getString(R.string.privacy_policy)));
                        return;
                    case R.id.action_rate_me:
                        // The store link is built from getPackageName, so it follows whichever
                        // package is actually running.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                        return;
                    case R.id.action_share:
                        try {
                            String appLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                            // info_share_app is a format string whose two arguments are the app
                            // name and the store link, in that order.
                            String shareText = getString(R.string.info_share_app, getResources().getString(R.string.app_name), appLink);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(Intent.createChooser(shareIntent, "choose one"));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    case R.id.action_twitter:
                        open(Uri.parse(getResources().getString(R.string.twitter)));
                        return;
                    case R.id.action_website:
                        open(Uri.parse(getResources().getString(R.string.website)));
                        return;
                    default:
                        return;
                }
            }
        }
    };
    /**
     * Runs updateDrawerToggle on every push or pop of the fragment back stack.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            updateDrawerToggle();
        }
    };

    private class OnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
        private OnNavigationItemSelectedListener() {
        }

        /**
         * Returning true keeps the item shown as checked; the navigation itself waits for
         * onDrawerClosed.
         */
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            menuItem.setChecked(true);
            mItemToOpenWhenDrawerCloses = menuItem.getItemId();
            mDrawerLayout.closeDrawers();
            return true;
        }
    }

    /**
     * resolveActivity returns null when no installed app handles the URI, so the link is then
     * silently ignored instead of throwing ActivityNotFoundException.
     */
    private void open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // prefStore must exist before showSeekDialog can run; it reads it straight away.
        this.prefStore = PrefStore.with(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!this.mToolbarInitialized) {
            throw new IllegalStateException("You must run super.initializeToolbar at the end of your onCreate method");
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Called after the framework has restored state, so the drawer indicator matches whether
        // the drawer came back open or closed.
        if (this.mDrawerToggle != null) {
            this.mDrawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause; the two must stay paired, or each resume would add
        // the same listener again.
        getFragmentManager().addOnBackStackChangedListener(this.mBackStackChangedListener);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Lets the toggle reload its layout-dependent state after a rotation or similar change.
        if (this.mDrawerToggle != null) {
            this.mDrawerToggle.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getFragmentManager().removeOnBackStackChangedListener(this.mBackStackChangedListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Exit, list and timer are handled first; any other item goes to the drawer toggle, then
        // to the home check, then to the superclass.
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_exit) {
            if (itemId != R.id.action_list) {
                if (itemId != R.id.action_timer) {
                    // The drawer toggle gets the first chance at the item. Home, with the up
                    // arrow, acts as back.
                    if (this.mDrawerToggle == null || !this.mDrawerToggle.onOptionsItemSelected(menuItem)) {
                        if (menuItem.getItemId() == android.R.id.home) {
                            onBackPressed();
                            return true;
                        }
                        return super.onOptionsItemSelected(menuItem);
                    }
                    return true;
                }
                showSeekDialog();
                return true;
            }
            openCloseDrawer();
            return true;
        }
        // Exit does not finish this activity; it resets the shared screen state and asks
        // MusicService to handle the EXIT action.
        Constants.currentScreen = Constants.CurrentScreen.NONE;
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("EXIT");
        startService(intent);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then pops one fragment entry, and only with an empty
        // stack falls through to the default behaviour.
        if (this.mDrawerLayout == null || !this.mDrawerLayout.isDrawerOpen(Gravity.START) && !this.mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                return;
            } else {
                super.onBackPressed();
                return;
            }
        }
        this.mDrawerLayout.closeDrawers();
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        super.setTitle(charSequence);
        // Uses mToolbar directly, so either setTitle may only be called after initializeToolbar
        // has set it.
        this.mToolbar.setTitle(charSequence);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        this.mToolbar.setTitle(titleId);
    }

    public void setVisibility(boolean visible) {
        // GONE also frees the toolbar's layout space.
        if (visible) {
            this.mToolbar.setVisibility(View.VISIBLE);
        } else {
            this.mToolbar.setVisibility(View.GONE);
        }
    }

    protected void initializeToolbar() {
        // The lookups require the content view to be set already, which is why this runs at the
        // end of the subclass's onCreate.
        this.mToolbar = findViewById(R.id.toolbar);
        if (this.mToolbar == null) {
            throw new IllegalStateException("Layout is required to include a Toolbar with id 'toolbar'");
        }
        // The menu is inflated into the toolbar here, before setSupportActionBar hands the toolbar
        // to the activity.
        this.mToolbar.inflateMenu(R.menu.sample_chooser_menu);
        this.mDrawerLayout = findViewById(R.id.activity_main);
        if (this.mDrawerLayout != null) {
            NavigationView navigationView = findViewById(R.id.nav_view);
            NavigationView navigationViewRight = findViewById(R.id.nav_viewRight);
            if (navigationView == null) {
                throw new IllegalStateException("Layout requires a NavigationView with id 'nav_view'");
            }
            // The two strings are the accessibility descriptions the toggle uses for the open and
            // closed states.
            this.mDrawerToggle = new ActionBarDrawerToggle(this, this.mDrawerLayout, this.mToolbar, R.string.open_content_drawer, R.string.close_content_drawer);
            this.mDrawerLayout.addDrawerListener(this.mDrawerListener);
            populateDrawerItems(navigationView);
            // Must come before updateDrawerToggle, which reads getSupportActionBar and would skip
            // the home settings if it were still null.
            setSupportActionBar(this.mToolbar);
            updateDrawerToggle();
        } else {
            setSupportActionBar(this.mToolbar);
        }
        this.mToolbarInitialized = true;
    }

    private void populateDrawerItems(NavigationView navigationView) {
        // Only the left-hand nav_view gets a listener; items in the right drawer are not routed
        // through mItemToOpenWhenDrawerCloses.
        navigationView.setNavigationItemSelectedListener(new OnNavigationItemSelectedListener());
    }

    /**
     * Does nothing without a drawer. With 0 entries the drawer icon shows and home-as-up is off;
     * with 1 or more the toggle hides its icon and the up arrow appears. A tap on it then goes
     * unclaimed by the toggle, reaches the android.R.id.home branch in onOptionsItemSelected and
     * pops one entry through onBackPressed.
     */
    protected void updateDrawerToggle() {
        if (this.mDrawerToggle == null) {
            return;
        }
        boolean isBackStackEmpty = getFragmentManager().getBackStackEntryCount() == 0;
        this.mDrawerToggle.setDrawerIndicatorEnabled(isBackStackEmpty);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(!isBackStackEmpty);
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isBackStackEmpty);
            getSupportActionBar().setHomeButtonEnabled(!isBackStackEmpty);
        }
        if (isBackStackEmpty) {
            // Redraws the drawer icon at the drawer's current position after the up arrow was
            // showing.
            this.mDrawerToggle.syncState();
        }
    }

    public void openCloseDrawer() {
        // This toggles the right-edge drawer. It needs mDrawerLayout, which is null when the
        // layout has no drawer.
        if (this.mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            this.mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            this.mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Unlike openCloseDrawer this only closes the right drawer, and it does nothing if that drawer
     * is already closed.
     */
    public void closeNavigationDrawer() {
        if (this.mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            this.mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    public void showSeekDialog() {
        // The stored value is a duration in milliseconds, and 0, the default, means no timer. For
        // example, 1800000 ms / 1000 = 1800 s, and / 60 = 30 minutes for the arc.
        int sleepTime = this.prefStore.getIntegerData("sleepTime", 0);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View dialogView = getLayoutInflater().inflate(R.layout.custom_seekbar, null);
        final SeekArc seekArc = dialogView.findViewById(R.id.seekArc);
        findViewById(R.id.seekArc);
        final TextView textView = dialogView.findViewById(R.id.tv_sleepValue);
        Button setButton = dialogView.findViewById(R.id.but_setSleepTime);
        Button cancelButton = dialogView.findViewById(R.id.but_cancelSleepTime);
        Button resetButton = dialogView.findViewById(R.id.but_reset);
        // With no stored timer the arc keeps its layout default and the label keeps its layout
        // text.
        if (sleepTime > 0) {
            int minutes = (sleepTime / 1000) / 60;
            seekArc.setProgress(minutes);
            textView.setText("" + minutes);
        }
        dialog.setView(dialogView);
        // The dialog is shown before the click listeners are attached; this is safe because clicks
        // are delivered on the same main thread only after this method returns.
        dialog.show();
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arc counts minutes, so 30 becomes 1800000 ms. The alarm is sent as an
                // absolute wall-clock time, which is now plus that amount.
                int progress = seekArc.getProgress() * 60000;
                long alarmTime = System.currentTimeMillis() + progress;
                Intent intent = new Intent(ActionBarCastActivity.this, MusicService.class);
                intent.setAction("SET_ALARM");
                intent.putExtra("TIME", alarmTime);
                startService(intent);
                // The saved value is the chosen length, not the end time, so reopening the dialog
                // shows the length that was picked rather than the time left.
                prefStore.setIntegerData("sleepTime", seekArc.getProgress() * 60000);
                Toast.makeText(ActionBarCastActivity.this, "Sleep Timer has been set", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Writing 0 makes the next dialog open without a preset, matching the sleepTime check
        // above. The toast is shown before the try block, so it appears even if sending
        // RESET_ALARM fails.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ActionBarCastActivity.this, "Sleep Timer Cancelled", Toast.LENGTH_SHORT).show();
                try {
                    prefStore.setIntegerData("sleepTime", 0);
                    Intent intent = new Intent(ActionBarCastActivity.this, MusicService.class);
                    intent.setAction("RESET_ALARM");
                    startService(intent);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Keeps the minute label in step with the arc as it is dragged, whether the change comes
        // from the user or from code.
        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc arc, int progress, boolean fromUser) {
                textView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekArc arc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc arc) {
            }
        });
    }
}
