/*
 * The operations the center screen calls on a page's list, including edit actions.
 */
package com.eltetix.videobox.myfiles.center;

import com.eltetix.videobox.myfiles.listener.ActionListener;

public interface TabContent extends ActionListener
{
	public void cancelEdit();

	public void sendAction(String action);

	public int getItemCount();
}
