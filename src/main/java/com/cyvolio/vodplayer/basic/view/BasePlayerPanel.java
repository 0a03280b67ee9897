package com.cyvolio.vodplayer.basic.view;

/**
 * Base of the panels that a player view hosts in its bars.
 */
public class BasePlayerPanel {
}
