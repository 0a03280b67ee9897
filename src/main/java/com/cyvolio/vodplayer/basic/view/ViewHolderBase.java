package com.cyvolio.vodplayer.basic.view;

/**
 * Progress values a player view shows: duration, position, buffered position (ms) and the type of
 * the item on screen.
 */
public class ViewHolderBase {
    public int duration;
    public int currentPosition;
    public int secondaryPosition;
    public int type;
}
