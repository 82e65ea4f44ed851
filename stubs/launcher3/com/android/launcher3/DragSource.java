// Plain stand-in for Launcher3's DragSource, written for this project: a view that items are dragged out of.
package com.android.launcher3;

public interface DragSource {
}
