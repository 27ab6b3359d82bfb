package tv.amm.app.ui.login

import android.content.Context
import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.CountryCodes

/**
 * The area-code rows of SelectCountryActivity (name and +code). The list is read in place, so the
 * caller may refill it and notify. A tap hands the row's country to the callback.
 */
class CountryAdapter(list: ArrayList<CountryCodes.Country>, ctx: Context) :
    SingleAdapter<CountryCodes.Country>(list, R.layout.item_country_code) {

    interface CountryCallback {
        fun result(code: CountryCodes.Country)
    }

    init {
        context = ctx
    }

    override fun bind(holder: RecyclerViewHolder, data: CountryCodes.Country, position: Int) {
        holder.setText(R.id.name, data.name)
        holder.setText(R.id.code, "+${data.zip}")
    }

    fun click(callback: CountryCallback) = click { country, _ -> callback.result(country) }
}
