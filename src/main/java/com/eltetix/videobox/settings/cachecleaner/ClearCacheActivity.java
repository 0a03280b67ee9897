/*
 * Lets the user pick a cache limit of 100, 300 or 500 MB and clear the cache on demand. The chosen
 * radio button is written through to CacheLimitManager, whose limit also labels the tracking
 * events. Cache size and cleaning progress come from the SettingsViewModel's cacheCleaner through
 * two LiveData streams. sizeLiveData updates the size label and the hasCache flag that gates the
 * clear button. resultLiveData drives a loading dialog and toasts by numeric state, and the
 * confirm button of the clear dialog starts a background CacheClearAndReportTask unless the stored
 * size is zero or the state is already cleaning.
 */
package com.eltetix.videobox.settings.cachecleaner;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.settings.SettingsTracker;
import com.eltetix.videobox.settings.SettingsViewModel;
import com.eltetix.videobox.settings.cachecleaner.cache.CacheCleaner;
import com.eltetix.videobox.settings.cachecleaner.cache.CacheClearAndReportTask;
import com.eltetix.x.common.executor.ThreadPools;
import com.eltetix.x.common.helper.FileSizeFormatter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.eltetix.x.commonui.dialog.CommonAlertDialog;
import com.eltetix.x.commonui.dialog.LoadingIndicatorDialog;
import com.eltetix.x.commonui.widget.NavigationTitleBar;
import com.eltetix.x.commonui.widget.ToastUtil;

public class ClearCacheActivity extends AppCompatActivity {

    static final String TAG = ClearCacheActivity.class.getSimpleName();

    private RadioGroup limitGroup;
    TextView cacheSizeText;
    LoadingIndicatorDialog cleanDialog;
    /**
     * Bound to the main looper, so the delayed dismissal of the success dialog runs on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    long cacheSize;
    /**
     * Set only by the size observer and false until the first size arrives, so a click before then
     * shows the no-cache toast.
     */
    boolean hasCache;
    SettingsViewModel viewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ClearCacheActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache);

        NavigationTitleBar titleBar = findViewById(R.id.clear_cache_header);
        titleBar.setTitle(R.string.settings_clear_cache_title);
        titleBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cleanDialog = new LoadingIndicatorDialog(this);
        cacheSizeText = findViewById(R.id.tv_cache_size);
        findViewById(R.id.clear_cache_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasCache) {
                    ToastUtil.showResId(getApplicationContext(), R.string.cache_clean_toast_no_cache);
                    return;
                }

                CommonAlertDialog dialog = new CommonAlertDialog(ClearCacheActivity.this);
                dialog.setTitle(R.string.cache_clean_dlg_title);
                dialog.setMessage(R.string.cache_clean_dlg_desc);
                dialog.setConfirmTextRes(R.string.cache_clean_dlg_confirm);
                dialog.setCancelText(R.string.cache_clean_dlg_cancel);
                dialog.confirmListener = new DialogInterface.OnClickListener() {
                    @RequiresApi
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CacheCleaner cleaner = viewModel.cacheCleaner;
                        // The state codes match the result observer below: 1 cleaning, 2 success,
                        // 3 failure, 4 no cache. A zero size short-circuits to 4. A clean that is
                        // already running just republishes 1, which shows the progress dialog
                        // again without starting a second task.
                        if (cleaner.cacheSize == 0L) {
                            // nothing to clean
                            cleaner.result.state = 4;
                            cleaner.resultLiveData.setValue(cleaner.result);
                        } else if (cleaner.result.state == 1) {
                            // cleaning is already running
                            cleaner.result.state = 1;
                            cleaner.resultLiveData.setValue(cleaner.result);
                        } else {
                            // The cleaning state is published before the task is queued, so the
                            // progress dialog is up before any result can arrive.
                            cleaner.result.state = 1;
                            cleaner.resultLiveData.setValue(cleaner.result);
                            ThreadPools.execute(new CacheClearAndReportTask(cleaner));
                        }

                        // Integer division by 1048576 (1024 × 1024) turns the limit into whole
                        // megabytes, so 314572800 bytes becomes "300MB".
                        String type = CacheLimitManager.Singleton.getInstance().limitBytes / 1048576L + "MB";
                        StatEvent trackEvent = EventBuilder.create("videobox_setting", "clean");
                        trackEvent.put("type", type);
                        SettingsTracker.sendEvent(trackEvent);
                    }
                };
                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

                // Sent on every click that reaches the dialog, even if the user then cancels; the
                // "clean" event above is sent only on confirm.
                String type = CacheLimitManager.Singleton.getInstance().limitBytes / 1048576L + "MB";
                StatEvent trackEvent = EventBuilder.create("videobox_setting", "clear_cache_click");
                trackEvent.put("type", type);
                SettingsTracker.sendEvent(trackEvent);
            }
        });

        limitGroup = findViewById(R.id.rg_cache_limit);
        // Registered before the initial check below, so restoring the saved selection also goes
        // through setLimit and writes the same value back to the preferences.
        limitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_limit1:
                        CacheLimitManager.Singleton.getInstance().setLimit(CacheLimitManager.CacheLimitSize.SIZE_100M);
                        break;
                    case R.id.rb_limit2:
                        CacheLimitManager.Singleton.getInstance().setLimit(CacheLimitManager.CacheLimitSize.SIZE_300M);
                        break;
                    case R.id.rb_limit3:
                        CacheLimitManager.Singleton.getInstance().setLimit(CacheLimitManager.CacheLimitSize.SIZE_500M);
                        break;
                }
            }
        });
        // A stored limit that matches none of the three sizes leaves every button unchecked.
        final long limitBytes = CacheLimitManager.Singleton.getInstance().limitBytes;
        if (limitBytes == CacheLimitManager.CacheLimitSize.SIZE_100M) {
            limitGroup.check(R.id.rb_limit1);
        } else if (limitBytes == CacheLimitManager.CacheLimitSize.SIZE_300M) {
            limitGroup.check(R.id.rb_limit2);
        } else if (limitBytes == CacheLimitManager.CacheLimitSize.SIZE_500M) {
            limitGroup.check(R.id.rb_limit3);
        }

        // The ViewModel is added as a lifecycle observer of this activity before clearCache is
        // called on it.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.clearCache();

        // Both observers are tied to this activity's lifecycle, so updates are delivered only
        // while it is started and stop once it is destroyed.
        viewModel.cacheCleaner.sizeLiveData.observe(this, new Observer<Long>() {
            // A null size counts as zero. hasCache is judged from the formatted text: an empty
            // string or "0B" means there is no cache, and because formatSize caps the value, the
            // label never shows more than the limit.
            @Override
            public void onChanged(@Nullable Long cacheSizeCalced) {
                // 原始数据
                cacheSize = cacheSizeCalced == null ? 0 : cacheSizeCalced;
                // 格式化
                String formattedCacheSize = CacheLimitManager.Singleton.getInstance().formatSize(cacheSize);
                // Check whether cache exist
                hasCache = !TextUtils.isEmpty(formattedCacheSize) && !TextUtils.equals(formattedCacheSize, "0B");
                // update UI
                cacheSizeText.setText(formattedCacheSize);
            }
        });

        viewModel.cacheCleaner.resultLiveData.observe(this, new Observer<CacheCleaner.CleanResult>() {
            @Override
            public void onChanged(@Nullable CacheCleaner.CleanResult cleanResult) {
                // A null result is ignored and leaves the dialog as it is.
                if (cleanResult == null) {
                    return;
                }

                switch (cleanResult.state) {
                    case 1: // cleaning
                        cleanDialog.showProgress();
                        cleanDialog.setMessage(getString(R.string.cache_cleaning_tips));
                        cleanDialog.setCancelable(true);
                        cleanDialog.show();
                        break;
                    // On success the dialog switches to its completed icon with the freed size
                    // formatted in the message, then closes itself 1000 ms later through the
                    // main-thread handler.
                    case 2: // success
                        long cleanSize = cleanResult.freedSize;
                        cleanDialog.showIcon();
                        cleanDialog.showComplete();
                        cleanDialog.setMessage(getString(R.string.cache_clean_success_tips,
                                FileSizeFormatter.format(cleanSize, 0)));
                        cleanDialog.setCancelable(true);
                        cleanDialog.show();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cleanDialog.dismiss();
                            }
                        }, 1000);
                        break;
                    // Failure closes any open progress dialog before the toast; the no-cache case
                    // only shows a toast, because no dialog was opened for it. Both toasts use the
                    // application context.
                    case 3: // failure
                        cleanDialog.dismiss();
                        ToastUtil.showText(ThunderApplication.getAppContext(), getString(R.string.cache_clean_fail_tips));
                        break;
                    case 4: // no cache
                        ToastUtil.showText(ThunderApplication.getAppContext(), getString(R.string.cache_clean_no_cache_tips));
                        break;
                }
            }
        });
    }

}
