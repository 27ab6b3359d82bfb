// Stand-in for AndroidAutoSize, written for this app: marks an activity that keeps the system's own sizes.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
