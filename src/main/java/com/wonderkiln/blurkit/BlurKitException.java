/*
 * Checked exception that only carries a message, handed straight to Exception.
 */
package com.wonderkiln.blurkit;

public class BlurKitException extends Exception {

    public BlurKitException(String msg) {
        super(msg);
    }
}
