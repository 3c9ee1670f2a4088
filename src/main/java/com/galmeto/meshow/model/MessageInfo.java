/*
 * Mutable message record whose prefix and suffix start as empty strings, not null.
 */
package com.galmeto.meshow.model;

public final class MessageInfo {
    public int kind;
    public String prefix = "";
    public String suffix = "";
    public String text;
    public int count;
    public long time;
}
