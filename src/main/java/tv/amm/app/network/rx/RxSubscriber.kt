/*
 * A DisposableSubscriber base that turns stream callbacks into onSuccess and onFailure calls.
 * onStart checks the network first. Without a connection it cancels the subscription and reports
 * code -1. Any error is reported as code -22 with an empty message, and the throwable itself is
 * dropped. The key is an opaque tag that callers may store and read back.
 */
package tv.amm.app.network.rx

import io.reactivex.subscribers.DisposableSubscriber

import tv.amm.app.util.NetworkUtils

@Suppress("UNUSED_PARAMETER")
abstract class RxSubscriber<T> : DisposableSubscriber<T> {
    private var key: Any? = null

    constructor() : super()

    constructor(key: Any?) : super() {
        this.key = key
    }

    override fun onStart() {
        super.onStart()
        showLoading()
        // The network check follows super.onStart(), which already requests items. cancel() then
        // stops the stream before the failure is reported.
        if (!NetworkUtils.isNetworkAvailable()) {
            onNoNetWork()
            cancel()
            onFailure(code = -1, msg = "")
        }
    }

    fun getKey(): Any? {
        return key
    }

    /**
     * Returns the subscriber itself so the call can be chained.
     */
    fun setKey(key: Any?): RxSubscriber<*> {
        this.key = key
        return this
    }

    protected fun showLoading() {}

    protected fun showProgress() {}

    abstract fun onSuccess(t: T)

    abstract fun onFailure(msg: String?, code: Int)

    protected fun onNoNetWork() {}


    override fun onError(e: Throwable) {
        onFailure("", -22)
    }

    override fun onComplete() {

    }

    override fun onNext(t: T) {
        onSuccess(t)
    }
}
