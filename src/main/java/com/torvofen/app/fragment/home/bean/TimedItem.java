/*
 * Base type for items that expose a creation time as a long.
 */
package com.torvofen.app.fragment.home.bean;

public abstract class TimedItem{
    public abstract long getCreateTime();
}
