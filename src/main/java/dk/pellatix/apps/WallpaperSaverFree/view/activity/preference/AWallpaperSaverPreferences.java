/*
 * Settings screen that loads two preference XML resources into one styled list, attaches a click
 * handler to each action item and reacts to changes in the default shared preferences. A purchase
 * flag in those preferences decides whether premium items get the disabled appearance and send
 * taps to MainActivity's purchase dialog, and whether the purchase item is shown at all. A
 * shared-preference listener is registered in onCreate and unregistered in onDestroy; it turns the
 * autosave toggle into scheduling or cancelling calls. Picking a new wallpaper folder goes through
 * the file picker, returns in onActivityResult and is handed to PathChangeHandler. onResume
 * re-checks Dropbox sync and unchecks its checkbox if sync cannot start.
 */
package dk.pellatix.apps.WallpaperSaverFree.view.activity.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ListView;
import android.widget.Toast;

import com.nononsenseapps.filepicker.FilePickerActivity;

import dk.pellatix.apps.WallpaperSaverFree.R;
import dk.pellatix.apps.WallpaperSaverFree.controller.JobDelegate;
import dk.pellatix.apps.WallpaperSaverFree.controller.dropbox.DropboxDelegate;
import dk.pellatix.apps.WallpaperSaverFree.controller.service.WallpaperChangedIntentService;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.ActionBarFactory;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.EmptyCallbacks;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.StorageUtils;
import dk.pellatix.apps.WallpaperSaverFree.controller.wallpaper.WallpaperScheduler;
import dk.pellatix.apps.WallpaperSaverFree.view.activity.MainActivity;
import dk.pellatix.apps.WallpaperSaverFree.view.custom.DisabledAppearanceCheckboxPreference;
import dk.pellatix.apps.WallpaperSaverFree.view.list.RateDialogHelper;
import dk.meltatec.appoverview.PlayStoreLinks;

import java.io.File;
import java.io.FileNotFoundException;

@SuppressWarnings("deprecation")
public class AWallpaperSaverPreferences extends PreferenceActivity {

    /**
     * Extra key put on the intent that reopens MainActivity from the purchase item.
     */
    public static String openIabExtra = "OPEN_IAB";
    /**
     * Created with the activity and kept for its lifetime; it runs the folder move once the picker
     * returns a result.
     */
    private final PathChangeHandler pathChangeHandler = new PathChangeHandler(this);
    /**
     * Assigned in setupPreferenceListeners and read again in onResume, where it is unchecked if
     * Dropbox cannot initialize.
     */
    private DisabledAppearanceCheckboxPreference dropboxSyncPreference;
    private SharedPreferences preferences;
    /**
     * Kept in a field so the same instance can be unregistered in onDestroy; SharedPreferences
     * holds listeners only weakly, so without this field the anonymous listener could be
     * collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both resources are appended to one hierarchy, so findPreference below finds keys from
        // either file.
        addPreferencesFromResource(R.xml.wallpaper_saver_settings);
        addPreferencesFromResource(R.xml.debug_preferences);
        setupListView();

        registerPreferenceChangeListener();
        setupPreferenceListeners();
    }

    private void setupPreferenceListeners() {
        // Applies the disabled appearance to the premium items when needed and returns the Dropbox
        // checkbox, which is stored for onResume.
        dropboxSyncPreference = setupPremiumPreferences();

        dropboxSyncPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {

                // Read again on every click, so a purchase made after the screen opened takes
                // effect without recreating it. Without premium the tap opens the purchase dialog;
                // with premium it connects or disconnects Dropbox.
                final boolean premiumEnabled = preferences.getBoolean(getString(R.string.iab_bought_unlockable_features_key), false);
                if (!premiumEnabled) {
                    openMainWithIabDialog();
                } else {
                    toggleDropboxSync();
                }
                return false;
            }
        });

        // findPreference returns null for a key that is in neither XML file, so every key used in
        // this method must be declared there.
        findPreference("rateapp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                RateDialogHelper.showRateDialog(AWallpaperSaverPreferences.this);
                return false;
            }
        });
        findPreference("marketing").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                PlayStoreLinks.openDeveloperPage(AWallpaperSaverPreferences.this);
                EmptyCallbacks.onStop(AWallpaperSaverPreferences.this);
                return false;
            }
        });
        findPreference("faq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                EmptyCallbacks.onResume(AWallpaperSaverPreferences.this);
                return false;
            }
        });

        final Preference plusPreference = findPreference("pluscommunity");
        plusPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference arg0) {
                EmptyCallbacks.onStart(AWallpaperSaverPreferences.this);
                return false;
            }
        });
        final Preference shareAppPreference = findPreference("shareapp");

        shareAppPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference arg0) {
                EmptyCallbacks.onPause(AWallpaperSaverPreferences.this);
                final String appLink = "http://play.google.com/store/apps/details?id=" + getPackageName();

                // The shared text is the localized message, a newline, and a store link built from
                // this app's package name.
                final String shareContent = getString(R.string.share_content) + "\n" + appLink;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);

                // createChooser makes the system show the app picker each time instead of using a
                // remembered default.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_title)));
                return false;
            }
        });

        findPreference("getFolderPathPref").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference arg0) {
                EmptyCallbacks.onCreate(AWallpaperSaverPreferences.this);
                try {
                    // If getWallpaperPath throws FileNotFoundException, no dialog opens and a
                    // short toast is shown instead.
                    final String folderPath = StorageUtils.getWallpaperPath(AWallpaperSaverPreferences.this);
                    showFolderPathDialog(folderPath);
                } catch (final FileNotFoundException e1) {
                    e1.printStackTrace();
                    Toast.makeText(AWallpaperSaverPreferences.this, "Folder path was not found.", Toast.LENGTH_SHORT).show();
                }

                // Returning true marks the click as handled.
                return true;
            }
        });

        final Preference purchasePreference = findPreference("purchaseApp");
        // Read only once, at creation, so whether the purchase item gets a listener or is removed
        // stays fixed until the activity is created again.
        final boolean premiumFeaturesEnabled = preferences.getBoolean(getString(R.string.iab_bought_unlockable_features_key),
                false);

        if (!premiumFeaturesEnabled) {
            purchasePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Intent newIntent = new Intent(AWallpaperSaverPreferences.this, MainActivity.class);
                    newIntent.putExtra(openIabExtra, true);
                    startActivity(newIntent);
                    // finish removes this screen, so the next visit builds it afresh and reads the
                    // purchase flag again.
                    finish();
                    return true;
                }
            });
        } else { // remove premium item
            // removePreference only removes direct children, so the purchase item must sit
            // directly under the screen keyed wall_saver_settings.
            final PreferenceScreen settingsScreen = (PreferenceScreen) findPreference("wall_saver_settings");
            settingsScreen.removePreference(purchasePreference);
        }
    }

    // Returns the Dropbox sync preference
    private DisabledAppearanceCheckboxPreference setupPremiumPreferences() {
        // Both keys must be declared as DisabledAppearanceCheckboxPreference in the XML; any other
        // type makes these casts throw ClassCastException.
        final DisabledAppearanceCheckboxPreference enableDropboxSync = (DisabledAppearanceCheckboxPreference) findPreference("enableDropboxSync");
        final DisabledAppearanceCheckboxPreference enableHeartItem = (DisabledAppearanceCheckboxPreference) findPreference("enableHeartItem");

        final boolean premiumFeaturesEnabled = preferences.getBoolean(getString(R.string.iab_bought_unlockable_features_key),
                false);
        if (!premiumFeaturesEnabled) {
            // Only the appearance is changed and setEnabled is never called, so both items still
            // get clicks and their listeners can send the user to the purchase dialog.
            enableDropboxSync.setAppearanceEnabled(false);
            enableHeartItem.setAppearanceEnabled(false);
        }

        enableHeartItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {

                final boolean premiumEnabled = preferences.getBoolean(getString(R.string.iab_bought_unlockable_features_key), false);
                if (!premiumEnabled) {
                    openMainWithIabDialog();
                }

                // With premium nothing more happens here; the stored toggle reaches the
                // shared-preference listener below.
                return false;
            }
        });
        return enableDropboxSync;
    }

    private void registerPreferenceChangeListener() {
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
                Log.d("Preferences", "preference: " + key + "was clicked");

                if (key.equals("autosave")) {
                    final SharedPreferences.Editor editor = preferences.edit();
                    // Stores the inverse of autosave. For example, autosave true stores false, and
                    // a missing autosave (default true) also stores false.
                    editor.putBoolean(getString(R.string.KEY_DISABLE_AUTO_SAVE_BOOL), !preferences.getBoolean(key, true));
                    editor.apply();
                    EmptyCallbacks.setLightStatusBar(AWallpaperSaverPreferences.this, preferences.getBoolean(key, false));

                    // Turning autosave on schedules saving through JobDelegate on API 24 (N) and
                    // above, or through WallpaperScheduler below that, then queues one immediate
                    // run with startedManually set. Turning it off cancels, using the same API
                    // split.
                    if (preferences.getBoolean(key, true)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            JobDelegate.scheduleAutoSave();
                        } else {
                            WallpaperScheduler.schedule(AWallpaperSaverPreferences.this);
                        }
                        final Intent intent = new Intent();
                        intent.putExtra("startedManually", true);
                        WallpaperChangedIntentService.enqueueWallpaperChanged(AWallpaperSaverPreferences.this, intent);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            JobDelegate.cancelAutoSave();
                        } else {
                            WallpaperScheduler.unschedule(AWallpaperSaverPreferences.this);
                        }
                    }
                }
                if (key.equals("showNotifications")) {
                    final SharedPreferences.Editor editor = preferences.edit();
                    // With the default true, a missing "showNotifications" stores
                    // disableNotifications=false. No branch here handles "disableNotifications",
                    // so this write triggers nothing further.
                    editor.putBoolean("disableNotifications", !preferences.getBoolean("showNotifications", true));
                    editor.apply();
                    EmptyCallbacks.setTransparent(AWallpaperSaverPreferences.this, preferences.getBoolean(key, false));
                }
                if (key.equals("enableHeartItem")) {
                    EmptyCallbacks.setNavBarHidden(AWallpaperSaverPreferences.this, preferences.getBoolean(key, false));
                }
                if (key.equals("googleAnalyticsOptOut")) {
                    EmptyCallbacks.setStatusBarHidden(AWallpaperSaverPreferences.this, preferences.getBoolean(key, false));
                }
            }
        };
        // PreferenceActivity saves its items to these same default preferences, so every toggle on
        // this screen reaches the listener.
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @SuppressWarnings("deprecation")
    private void setupListView() {
        // fitsSystemWindows makes the list take the system bar insets as padding.
        findViewById(android.R.id.list).setFitsSystemWindows(true);
        findViewById(android.R.id.list).setBackgroundColor(Color.WHITE);

        final ListView listView = (ListView) this.findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(Color.WHITE));
        listView.getRootView().setBackgroundColor(Color.WHITE);

        // On API 15 and below, the list gets top padding equal to the theme's action bar height.
        // If the attribute is missing, getDimension falls back to 0 and no padding is added.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            final int[] abSzAttr = new int[]
                    {android.R.attr.actionBarSize};
            final TypedArray a = getTheme().obtainStyledAttributes(abSzAttr);
            final int actionBarSize = (int) a.getDimension(0, 0);
            // recycle returns the TypedArray to the pool, so it must come after the dimension has
            // been read.
            a.recycle();
            getListView().setPadding(0, actionBarSize, 0, 0);
        }
        ActionBarFactory.createTintManager(this);
    }

    private void copyPathToClipboard(final String path) {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("Saved wallpapers path", path);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(this, "Copied path to clipboard.", Toast.LENGTH_LONG).show();
    }

    private void showFolderPathDialog(final String path) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialThemeDialog));
        builder.setTitle("Folder path");
        builder.setMessage(path);

        builder.setNeutralButton("Change", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface di, final int which) {
                // Let the user pick a single folder, allowing new folders to be created
                final Intent i = new Intent(AWallpaperSaverPreferences.this, FilePickerActivity.class);
                i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
                i.putExtra("nononsense.intent.MODE", 1);

                // Request code 12345 is matched in onActivityResult, which starts the move, so
                // both places must use the same value.
                startActivityForResult(i, 12345);

            }

        });
        builder.setPositiveButton("Copy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                copyPathToClipboard(path);
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void openMainWithIabDialog() {
        final Intent newIntent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it, this
        // screen included, are closed.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newIntent.putExtra("showIABDialog", true);
        startActivity(newIntent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //If the file selection was successful
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            // The folder chosen in the picker comes back as the result Uri, and its path part
            // becomes the destination.
            final Uri uri = data.getData();
            String currentPath = null;
            try {
                // If the current folder cannot be resolved, currentPath stays null and is passed
                // on unchanged.
                currentPath = StorageUtils.getWallpaperPath(this);
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            }
            // The listing decides what moveWallpapers does: a null array shows the path error,
            // anything else is moved with a progress dialog.
            final File[] filesInFolder = StorageUtils.listWallpaperFiles(currentPath);
            pathChangeHandler.moveWallpapers(currentPath, uri.getPath(), filesInFolder);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void toggleDropboxSync() {
        // The checkbox toggles and saves before its click listener runs, so this reads the value
        // the user just chose.
        final boolean newPreferenceValue = preferences.getBoolean("enableDropboxSync", false);
        final DropboxDelegate dropboxDelegate = DropboxDelegate.getInstance();
        if (newPreferenceValue) {
            // If Dropbox cannot initialize from its stored state, authentication starts, and
            // onResume picks up the result when the user comes back.
            final boolean initDone = dropboxDelegate.initialize();
            if (!initDone) {
                dropboxDelegate.startAuth(this);
            }
        } else {
            dropboxDelegate.logout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from the Dropbox auth screen started in
        // toggleDropboxSync. If sync is on but initialize fails, sync is disabled and the checkbox
        // is unchecked so the screen matches the real state. dropboxSyncPreference is always set in
        // onCreate before this runs.
        final boolean syncEnabled = DropboxDelegate.getInstance().isSyncEnabled();
        if (syncEnabled) {
            final DropboxDelegate dropboxDelegate = DropboxDelegate.getInstance();
            final boolean initSucceeded = dropboxDelegate.initialize();
            if (initSucceeded) {
                dropboxDelegate.startSync(this);
            } else {
                dropboxDelegate.disableSync();
                dropboxSyncPreference.setChecked(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so the listener gets no more changes once the activity is
        // being destroyed.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }
}
