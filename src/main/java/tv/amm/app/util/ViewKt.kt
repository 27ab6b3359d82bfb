/*
 * Click-listener extensions that keep per-view state in view tags: a double-tap trigger, a
 * one-second throttle, and a one-shot disable.
 */
package tv.amm.app.util

import android.view.View

import tv.amm.app.R

fun View.doubleClick(block: (View) -> Unit) {
    this.setOnClickListener {
        val now = System.currentTimeMillis()
        val lastClickTime = this.getTag(R.id.my_double_click)
        // A second tap within 500 ms runs block. Resetting the tag to the Int 0 makes the next "is
        // Long" check fail, so a third tap starts a new pair.
        if (now - (if (lastClickTime is Long) lastClickTime else 0L) < 500) {
            block(it)
            this.setTag(R.id.my_double_click, 0)
        } else {
            this.setTag(R.id.my_double_click, now)
        }
    }
}

fun View.fastClick(block: (View) -> Unit) {
    this.setOnClickListener {
        val now = System.currentTimeMillis()
        val lastClickTime = this.getTag(R.id.my_fast_click)
        if (now - (if (lastClickTime is Long) lastClickTime else 0L) > 1000) {
            block(it)
        }
        // The time is stored on every tap, including ignored ones, so repeated taps under one
        // second apart keep being suppressed.
        this.setTag(R.id.my_fast_click, now)
    }
}

fun View.clickOnce(changeColor: Boolean = false, block: (View) -> Unit) {
    this.setOnClickListener {
        // The view is disabled before block runs and nothing here re-enables it.
        it.isEnabled = false
        if (changeColor) {
            it.setBackgroundColor(this.resources.getColor(R.color.color9))
        }
        block(it)
    }
}
