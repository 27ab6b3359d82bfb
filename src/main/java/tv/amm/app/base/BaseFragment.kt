/*
 * Base fragment that builds its view model, layout and data loading in a fixed lifecycle order.
 * onCreate calls args, whose default creates mViewModel scoped to this fragment; the layout from
 * getLayout is inflated in onCreateSuperView, initView runs in onViewCreated, liveData in
 * onActivityCreated, and loadData in the first onResume only. Subclasses that override args
 * without calling super must call shareViewModel, or mViewModel stays unset. Coroutines started on
 * the fragment's scope are cancelled in onDestroy.
 */
package tv.amm.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import tv.amm.app.network.genericClass
import tv.amm.app.network.genericInstance

abstract class BaseFragment<X : MyViewModel> : RootFragment(),
	CoroutineScope by MainScope() {
	lateinit var mViewModel: X
		protected set

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		args()
	}

	abstract fun getLayout(): Int

	abstract fun initView(view: View)

	abstract fun liveData()

	abstract fun loadData()

	override fun onCreateSuperView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(getLayout(), container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initView(view)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		liveData()
	}

	override fun onDestroy() {
		cancel()
		super.onDestroy()
	}

	/**
	 * Kept per fragment instance, so recreating only the view does not reload; a new instance
	 * loads again.
	 */
	private var loaded = false
	override fun onResume() {
		super.onResume()
		if (!loaded) {
			loadData()
			loaded = true
		}
	}

	protected open fun args() {
		mViewModel = ViewModelProvider(this,
			object : ViewModelProvider.Factory {
				override fun <T : ViewModel> create(modelClass: Class<T>): T {
					return genericInstance(
						this@BaseFragment, this@BaseFragment
					)
				}
			}).get(genericClass(this))
	}

	/**
	 * Scoped to the activity, so fragments of the same activity asking for the same class get one
	 * instance; it receives a fresh MainScope, not this fragment, which onDestroy here never
	 * cancels.
	 */
	protected fun shareViewModel() {
		mViewModel = ViewModelProvider(requireActivity(),
			object : ViewModelProvider.Factory {
				override fun <T : ViewModel> create(modelClass: Class<T>): T {
					return genericInstance(
						this@BaseFragment, MainScope()
					)
				}
			}).get(genericClass(this))
	}

	/**
	 * Same precondition as the activity version: a non-SimpleItemAnimator or null itemAnimator
	 * makes the cast throw.
	 */
	open fun androidx.recyclerview.widget.RecyclerView.cancelFlashing() {

		(itemAnimator as androidx.recyclerview.widget.SimpleItemAnimator).supportsChangeAnimations = false

		itemAnimator = null

	}

}
