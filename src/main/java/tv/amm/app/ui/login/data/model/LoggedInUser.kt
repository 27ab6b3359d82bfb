/*
 * Holds a signed-in user's identifier and display name as an immutable value.
 */
package tv.amm.app.ui.login.data.model

data class LoggedInUser(val userId: String, val displayName: String)
