/*
 * A ViewModel that is itself a CoroutineScope using the given scope's context, so its coroutines
 * are cancelled when the ViewModel is cleared.
 */
package tv.amm.app.base

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

open class MyViewModel(val scope: CoroutineScope) : ViewModel(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }

}
