/*
 * Stand-in for the SmoothBottomBar library (me.ibrahimsn.lib, not served here): told which item was
 * tapped; returning false keeps the previous item active.
 */
package me.ibrahimsn.lib;

public interface OnItemSelectedListener {
    boolean onItemSelect(int position);
}
