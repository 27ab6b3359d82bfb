/*
 * Groups two TextView references; playerLoca is a var, so it can be replaced later.
 */
package tv.amm.app.data.entity

import android.widget.TextView

data class PlayerViewContainer(val playerName: TextView, var playerLoca: TextView)
