/*
 * Bottom-menu callback that passes the chosen stream index to the shared VideoTouManager and then
 * asks it to switch the play URL. The Stream argument is not read.
 */
package tv.amm.app.ui.play

import tv.amm.app.MyApplication
import tv.amm.app.data.entity.Stream
import tv.amm.app.ui.play.manager.VideoTouManager

internal class VideoActivityInitView21BottomMenu1() : (Int, Stream) -> Unit {
    override fun invoke(index: Int, menu: Stream) {
        // The index must be set before switchPlayUrl, which runs right after it.
        VideoTouManager.instance(MyApplication.context)?.setItemCode(index)
        VideoTouManager.instance(MyApplication.context)?.switchPlayUrl()
    }
}
