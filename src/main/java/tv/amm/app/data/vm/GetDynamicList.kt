/*
 * Suspending pass-through to api.getDynamicList that forwards account, which may be null, and
 * index unchanged.
 */
package tv.amm.app.data.vm

import tv.amm.app.network.api

suspend fun getDynamicList(account: String?, index: Int) =
    api.getDynamicList(
        account = account, index = index
    )
