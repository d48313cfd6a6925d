/*
 * Hosts the diary's main screen. On creation it reads the password column of profile row 1 and
 * compares it with the "password" intent extra. Unless the stored value is the text "null" or its
 * PasswordHasher.decode result matches the extra, the activity sends the user to LoginActivity and
 * finishes. Only when the activity stays does setupViews build the toolbar, navigation drawer and
 * notes fragment, so drawerLayout and fragmentManager are set only from that point. The drawer
 * menu swaps fragments in one frame layout, opens external links or kills the process. Back
 * presses close the drawer or need a second press within two seconds to leave.
 */
package com.pridazo.newdiary;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pridazo.newdiary.activities.LoginActivity;
import com.pridazo.newdiary.notes.NotesFragment;
import com.pridazo.newdiary.notes.SettingsFragment;
import com.pridazo.newdiary.utils.DiaryDbHelper;
import com.pridazo.newdiary.utils.PasswordHasher;
import com.pridazo.newdiary.utils.ProfileUtils;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so the two-second exit window is shared by every instance within the process; it
     * starts at 0, so the first press always shows the toast.
     */
    private static long lastBackPressTime;
    private DrawerLayout drawerLayout;
    private FragmentManager fragmentManager;

    /**
     * Theme and locale are applied before setContentView so the inflated layout picks them up.
     */
    private void setupViews() {
        ProfileUtils.applyThemeAndLocale(this);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_navigation_drawer);
        NavigationView navigationView = (NavigationView) findViewById(R.id.main_navigation_view);
        // The first menu entry is checked to match the NotesFragment shown at start.
        MenuItem notesMenuItem = navigationView.getMenu().getItem(0);
        notesMenuItem.setChecked(true);

        View header = navigationView.getHeaderView(0);
        ImageView navHeaderImage = (ImageView) header.findViewById(R.id.main_navigation_header);
        // Tints the header image with the profile theme color using OVERLAY blending.
        navHeaderImage.setColorFilter(ProfileUtils.getThemeColor(getApplicationContext()), PorterDuff.Mode.OVERLAY);

        // Runtime permission requests exist only from API 23; on older versions the manifest grant
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        fragmentManager = getSupportFragmentManager();
        // Uses add because the frame is empty on first setup; menu choices later use replace so
        // fragments don't stack.
        fragmentManager
                .beginTransaction()
                .add(R.id.main_frame_layout, new NotesFragment())
                .commit();
        getSupportActionBar().setTitle(R.string.menu_fragment_notes);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_home:
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.main_frame_layout, new NotesFragment())
                                .commit();
                        getSupportActionBar().setTitle(R.string.menu_fragment_notes);
                        break;

                    case R.id.menu_twitter:
                        Intent twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://profile.example/"));
                        startActivity(twitter);
                        break;

                    case R.id.menu_community:
                        Intent vk = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/"));
                        startActivity(vk);
                        break;

                    case R.id.menu_settings:
                        fragmentManager
                                .beginTransaction()
                                .replace(R.id.main_frame_layout, new SettingsFragment())
                                .commit();
                        getSupportActionBar().setTitle(R.string.menu_fragment_settings);
                        break;

                    case R.id.menu_close:
                        // Ends the whole process at once, skipping normal activity finishing.
                        Process.killProcess(Process.myPid());
                        break;
                }

                // The drawer closes for every choice, links included; returning true shows the
                // item as selected.
                drawerLayout.closeDrawers();
                return true;
            }
        });

        android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // syncState makes the toolbar's drawer indicator match the drawer's current open or closed
        // state.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press without touching the exit timer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        // Example: a press at time t shows the toast and stores t; a second press at t+1500 is
        // inside the window and finishes via super, while one at t+2500 shows a new toast and
        // restarts the cycle.
        if ((lastBackPressTime + 2000) < System.currentTimeMillis()) {
            Toast.makeText(getApplicationContext(), R.string.toast_close_repeat, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else if ((lastBackPressTime + 2000) > System.currentTimeMillis())
            super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The database and cursor are closed in finally, which also runs on the early return to
        // LoginActivity.
        SQLiteDatabase database = new DiaryDbHelper(this).getReadableDatabase();
        String selection = "_id" + " = 1";

        String[] projection = {
                "_id",
                "password"
        };
        Cursor cursor = database.query("profile", projection, selection, null, null, null, null);
        cursor.moveToFirst();
        try {
            /* Проверка пароля */
            String codeFromIntent = getIntent().getStringExtra("password");
            // The stored text "null" marks a profile without a password and lets the user in; a
            // missing extra makes equals return false, so the user is redirected.
            if (!cursor.getString(cursor.getColumnIndex("password")).equals("null") &&
                    !PasswordHasher.decode(cursor.getString(cursor.getColumnIndex("password"))).equals(codeFromIntent)) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
                return;
            } /* Если не совпало - иди на LoginActivity и закрой себя */
        } catch (NullPointerException e) {
            // A NullPointerException during the check is only logged, and execution then falls
            // through to setupViews.
            e.printStackTrace();
        } finally {
            cursor.close();
            database.close();
        }

        // Reached only if no redirect happened.
        setupViews();
    }
}
