/*
 * Entry points through which integer action codes and mode changes reach the player.
 */
package com.cyvolio.vodplayer.basic;

import android.os.Bundle;

public interface PlayerCommands {

    void onAction(int action);

    void onModeChanged(int mode);

    void onActionWithArgs(int action, int position, Bundle bundle);
}
