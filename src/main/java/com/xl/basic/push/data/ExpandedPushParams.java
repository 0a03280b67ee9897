/*
 * Push parameters for type 6 that add a category string.
 */
package com.xl.basic.push.data;

public final class ExpandedPushParams extends PushParams {

    public String category;

    public ExpandedPushParams() {
        super(6);
    }
}
