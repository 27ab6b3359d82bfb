package tv.amm.app.data.entity

/**
 * Wraps one nullable address string, so readers must handle null.
 */
data class SwitchLive(val switchAddress: String?)
