/*
 * Single callback that PlayerEventHub.notifyListener passes action codes to.
 */
package com.cyvolio.vodplayer.basic;

public interface StateCallback {

    void onStateChanged(int state);
}
