/*
 * Hosts the my-files center fragment and decides where leaving the screen should land. Callers
 * launch it through start with a "from" source and optional extras. onCreate turns that source
 * into the backToHome flag, reports the entry, and builds or reuses the center fragment, whose
 * arguments carry the source and the requested tab. A shared CenterPresenter links the activity,
 * the fragment and its pages. The presenter is activated on create and deactivated, with its page
 * cache cleared, on destroy.
 */
package com.eltetix.videobox.myfiles.center;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.eltetix.videobox.R;
import com.eltetix.videobox.app.ThunderApplication;
import com.eltetix.videobox.main.MainActivity;
import com.eltetix.videobox.myfiles.stats.FileReporter;
import com.eltetix.x.common.report.event.EventBuilder;
import com.eltetix.x.common.report.event.StatEvent;
import com.xl.share.ShareManager;

public class MyFilesCenterActivity extends FragmentActivity
{
	private MyFilesCenterFragment centerFragment;
	private CenterPresenter presenter = new CenterPresenter();

	public static void start(Context context, String from, Bundle data)
	{
		Intent intent = new Intent(context, MyFilesCenterActivity.class);
		// A context that is not an Activity has no task to join, so a new task is required; from
		// an Activity, CLEAR_TOP brings an existing instance forward instead of stacking another.
		if (!(context instanceof Activity))
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (data != null) {
			intent.putExtras(data);
		}
		// Set after the caller's extras so that the explicit source replaces any "from" key inside
		// data.
		intent.putExtra("from", from);
		context.startActivity(intent);
	}

	private String fromSource;

	/**
	 * Set in onCreate and read by finish to decide whether MainActivity must be started first.
	 */
	private boolean backToHome = false;

	@Override
	public void onBackPressed()
	{
		// While the current page is in edit mode, back only cancels editing and the activity stays
		// open.
		if (centerFragment != null && centerFragment.editMode) {
			MyFilesCenterFragment f = centerFragment;
			if (f.getCurrentTab() != null) {
				f.getCurrentTab().cancelEdit();
			}
			return;
		}

		// If the default back handling throws, the activity is still closed through finish.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}


	@Override
	public void finish() {
		// When this activity is both base and top of its task and ThunderApplication.ipForbidden is
		// false, MainActivity is started first, so leaving lands on the main screen.
		if (backToHome) {
			ActivityManager am = (ActivityManager) ThunderApplication.getAppContext().getSystemService(Activity.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
			if (info.baseActivity.equals(info.topActivity) && !ThunderApplication.ipForbidden) {
				MainActivity.startMainActivity(this);
			}
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Enables forwarding from the presenter for this activity's lifetime; onDestroy switches
		// it off again.
		presenter.active = true;
		presenter.centerFragment = (MyFilesCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		super.onCreate(savedInstanceState);

		fromSource = getIntent().getStringExtra("from");
		// An explicit back_to_home_page extra always wins. Otherwise any source except null,
		// "other" or "out_app_paste" sets the flag: for example from="notification" gives true,
		// while a missing from leaves it false.
		if (getIntent().hasExtra("back_to_home_page")) {
			this.backToHome = getIntent().getBooleanExtra("back_to_home_page", false);
		} else if (fromSource != null && !fromSource.equals("other") && !fromSource.equals("out_app_paste") && !this.backToHome) {
			this.backToHome = true;
		}

		setContentView(R.layout.activity_download_center);



		reportEntry(getIntent());

		// After recreation the fragment manager returns the restored fragment, so a new one is
		// built only on first creation and keeps its old arguments otherwise.
		centerFragment = (MyFilesCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		if (centerFragment == null) {
			centerFragment = new MyFilesCenterFragment();
			centerFragment.presenter = getPresenter();
			// A new fragment receives the intent extras as its arguments, plus the source and the
			// requested tab that it reads in onResume.
			Bundle args = obtainArguments(centerFragment, getIntent());
			args.putString("from", fromSource);
			args.putString("switch_tab", getIntent().getStringExtra("switch_tab"));
		}
		// Points the presenter at whichever fragment is actually shown, whether new or restored.
		presenter.centerFragment = centerFragment;

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		// commitAllowingStateLoss lets the transaction go through even if state has already been
		// saved.
		beginTransaction.replace(R.id.fragment_container, centerFragment);
		beginTransaction.commitAllowingStateLoss();

	}

	/**
	 * Returns the fragment's existing arguments unchanged. Only when it has none does it install
	 * the intent extras, or an empty Bundle if the intent carries no extras.
	 */
	private static Bundle obtainArguments(Fragment f, Intent intent) {
		Bundle args = f.getArguments();
		if (args == null) {
			args = intent.getExtras();
			if (args == null) {
				args = new Bundle(5);
			}
			f.setArguments(args);
		}
		return args;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		reportEntry(intent);

		MyFilesCenterFragment centerFragment = (MyFilesCenterFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		// Only "from" is refreshed from the new intent, and only when it is non-empty; the
		// fragment picks up the new value in its next onResume.
		Bundle args = obtainArguments(centerFragment, intent);
		String newFrom = intent.getStringExtra("from");
		if(!TextUtils.isEmpty(newFrom))
			args.putString("from", newFrom);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		// Turning the presenter off makes any later callback a no-op, so nothing is forwarded to a
		// destroyed fragment.
		presenter.active = false;
		presenter.fragments.clear();
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	private static void reportEntry(Intent intent) {
		String from = intent.getStringExtra("from");
		final StatEvent builder = EventBuilder.create("videobox_myfile", "myfile_show");
		// A launch without a source is reported as "other".
		builder.put("from", from == null ? "other" : from);
		FileReporter.report(builder);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share manager gets the result first, then the normal activity and fragment dispatch
		// runs.
		ShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final CenterPresenter getPresenter()
	{
		if (presenter != null)
		{
			return presenter;
		}
		return null;
	}
}
