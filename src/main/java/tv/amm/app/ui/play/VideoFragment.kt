package tv.amm.app.ui.play

/**
 * Private to this file, so only VideoFragment.kt can read this key.
 */
private const val VIDEO_DETAIL = "VIDEO_DETAIL"
