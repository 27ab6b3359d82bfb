/*
 * Casts each observed value to Int? and does nothing further with it.
 */
package tv.amm.app.ui.live

import androidx.lifecycle.Observer

class LiveFragmentObserver<T> : Observer<T>{

  override fun onChanged(t: T) {
    t as Int?
  }
}
