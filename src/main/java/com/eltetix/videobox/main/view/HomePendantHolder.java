/*
 * Empty final class with no members or behavior.
 */
package com.eltetix.videobox.main.view;

public final class HomePendantHolder {
}
