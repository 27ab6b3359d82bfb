/*
 * Callable that joins the IM group whose id is the model's liveId as text.
 */
package tv.amm.app.data.vm

import tv.amm.app.im.IMTool

internal class ImAccountJoinGroup(private val model: LiveViewModel) : () -> Unit {
    override fun invoke() {
        IMTool.joinGroup(model.liveId.toString())
    }
}
