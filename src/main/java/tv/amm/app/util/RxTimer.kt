package tv.amm.app.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * One repeating timer. Ticks are delivered on the main thread; starting it again replaces the
 * running one, and cancel() stops it.
 */
class RxTimer {
    private var disposable: Disposable? = null

    /** Calls block with 0 at once, then 1, 2, … every period ms: a countdown from n shows n - tick. */
    fun interval(period: Long = 1000, block: (Long) -> Unit) {
        cancel()
        disposable = Observable.interval(0, period, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { block(it) }
    }

    /** Repeats block at once and then every period ms while a button is held, until cancel(). */
    fun Forward(period: Long = 500, block: () -> Unit) {
        interval(period) { block() }
    }

    fun cancel() {
        disposable?.dispose()
        disposable = null
    }
}
