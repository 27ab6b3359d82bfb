package tv.amm.app.data.vm

import kotlinx.coroutines.CoroutineScope
import tv.amm.app.base.MyViewModel

/**
 * Adds no members; only what MyViewModel provides with the given scope.
 */
class NULL(scope: CoroutineScope): MyViewModel(scope) {

}
