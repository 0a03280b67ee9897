/*
 * Settings screen: onCreate wires the title bar back button, the clear-cache row and the about
 * row, and each row click opens its own activity and logs a setting click. On every resume it
 * refreshes the shared settings state, gets this activity's SettingsViewModel and trims the cache.
 * Once trimming reports back, it starts a cache clear task and binds the cleaner's size LiveData
 * to the clear-cache row's description.
 */
package com.eltetix.videobox.settings;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.eltetix.videobox.R;
import com.eltetix.videobox.settings.cachecleaner.CacheLimitManager;
import com.eltetix.videobox.settings.cachecleaner.ClearCacheActivity;
import com.eltetix.videobox.settings.about.AboutActivity;
import com.eltetix.x.commonui.widget.NavigationTitleBar;

public class SettingsActivity extends FragmentActivity{
    static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Launches this screen from the given Context without adding any intent flags.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    SettingsItemView clearCacheItem;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        NavigationTitleBar statusBar = (NavigationTitleBar) findViewById(R.id.settings_header);
        statusBar.setTitle(R.string.settings_setting_title);
        statusBar.setOnBackClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        // Kept in a field because the size observer set up in onResume updates this row.
        clearCacheItem = (SettingsItemView) findViewById(R.id.siv_clear);
        clearCacheItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ClearCacheActivity.start(SettingsActivity.this);
                SettingsTracker.trackClick("me_clean_click");
            }
        });

        View aboutBtn = findViewById(R.id.siv_about);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                AboutActivity.start(SettingsActivity.this);
                SettingsTracker.trackClick("about");
            }
        };
        // The about row is wired only if the layout contains it, while the clear-cache row is cast
        // and used without that check.
        if (aboutBtn != null) {
            aboutBtn.setOnClickListener(onClickListener);
        }
    }

    SettingsViewModel viewModel;

    @Override protected void onResume() {
        super.onResume();
        SettingsObservable.getInstance().refreshState();

        // ViewModelProviders returns the same instance for this activity across calls, so repeated
        // resumes reuse one cacheCleaner.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getLifecycle().addObserver(viewModel);

        CacheLimitManager.Singleton.getInstance().trimCache(new CacheLimitManager.CleanCallback() {
            // Runs whether or not trimming succeeded, because isSuccess is ignored.
            @Override public void onResult(boolean isSuccess) {
                viewModel.clearCache();

                viewModel.cacheCleaner.sizeLiveData.observe(SettingsActivity.this, new Observer<Long>() {
                    @Override public void onChanged(@Nullable Long aLong) {
                        // A null size is treated as 0 before formatting.
                        final String cacheSize = CacheLimitManager.Singleton.getInstance().formatSize(aLong != null ? aLong : 0);
                        // The description is hidden when the formatted size is empty or exactly
                        // "0B", and shown otherwise.
                        boolean visible = !(TextUtils.isEmpty(cacheSize) || TextUtils.equals(cacheSize, "0B"));
                        clearCacheItem.setDescTextVisibility(visible ? View.VISIBLE : View.GONE);
                        clearCacheItem.setDesc(cacheSize);
                    }
                });
            }
        });

    }

}
