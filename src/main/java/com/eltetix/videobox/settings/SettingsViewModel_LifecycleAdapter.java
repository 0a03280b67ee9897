/*
 * Dispatches lifecycle events to SettingsViewModel: ON_CREATE calls onCreate, ON_DESTROY calls
 * onDestroy, and other events are ignored.
 */
package com.eltetix.videobox.settings;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class SettingsViewModel_LifecycleAdapter implements GeneratedAdapter {
	final SettingsViewModel viewModel;

	SettingsViewModel_LifecycleAdapter(SettingsViewModel paramSettingsViewModel) {
		this.viewModel = paramSettingsViewModel;
	}
	

	@Override
	public final void callMethods(LifecycleOwner paramLifecycleOwner, Lifecycle.Event paramEvent, boolean paramBoolean, MethodCallsLogger paramMethodCallsLogger) {
		boolean bool = true;
		// bool records whether a call logger was supplied.
		if (paramMethodCallsLogger != null) {
			bool = true;
		} else {
			bool = false;
		}

		// When the boolean argument is true, the method returns before dispatching any event.
		if (paramBoolean) {
			return;
		}

		if (paramEvent == Lifecycle.Event.ON_CREATE) {
			if(!bool) {
				
			}else {
				// With a logger, approveCall decides whether the method runs for this event;
				// without one it always runs.
				if(!paramMethodCallsLogger.approveCall("onCreate", 1)) {
					return;
				}
			}
			this.viewModel.onCreate();
			return;
		}	
		
		if (paramEvent == Lifecycle.Event.ON_DESTROY) {
			if(!bool) {
				
			}else {
				if(!paramMethodCallsLogger.approveCall("onDestroy", 1)) {
					return;
				}
			}
			this.viewModel.onDestroy();
			return;
		}
	}
}
