/*
 * Lifecycle ViewModel subclass whose instances outlive configuration changes when obtained via
 * ViewModelProvider.
 */
package tv.amm.app.data.entity

import androidx.lifecycle.ViewModel

class TVHomeVM:ViewModel() {

    fun getTag(){

    }

    fun getContent(){

    }
}
