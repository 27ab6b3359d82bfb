// Stand-in for AndroidAutoSize, written for this app.
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE, PT, IN, MM
}
