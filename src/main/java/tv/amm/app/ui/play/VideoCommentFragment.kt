package tv.amm.app.ui.play

/**
 * A file-private key whose text is the same as its name.
 */
private const val VIDEO_DETAIL = "VIDEO_DETAIL"
