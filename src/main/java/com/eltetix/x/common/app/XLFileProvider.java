/*
 * Declares a FileProvider subclass that adds no behavior of its own.
 */
package com.eltetix.x.common.app;

import android.support.v4.content.FileProvider;

public class XLFileProvider extends FileProvider {
}
