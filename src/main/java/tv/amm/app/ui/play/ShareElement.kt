/*
 * An immutable value pairing an integer tag and resource id with text.
 */
package tv.amm.app.ui.play

data class ShareElement(val tag: Int, val resId: Int, val text: String) {

}
