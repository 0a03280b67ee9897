/*
 * Run by the Timer that S3Uploader schedules, it cancels that uploader's transfer and reports
 * failure to the listener.
 */
package com.xl.basic.share.upload;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
	final S3Uploader owner;
	final S3Uploader.UploadListener listener;

	TimeoutTask(S3Uploader uploader, S3Uploader.UploadListener uploadListener) {
		this.owner = uploader;
		this.listener = uploadListener;
	}

	@Override
	public void run() {
		owner.cancel();
		listener.onFailed();
	}

}
