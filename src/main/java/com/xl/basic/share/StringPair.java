/*
 * A mutable holder for two public strings, both set by the constructor.
 */
package com.xl.basic.share;

public final class StringPair {
    
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
