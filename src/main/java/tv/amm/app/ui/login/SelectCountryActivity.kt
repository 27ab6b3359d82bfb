/*
 * Shows a searchable list of countries from CountryCodes for the current locale, plus an A–Z
 * letter index beside it. Tapping a country returns its zip under the extra "code" with result
 * code 390 and closes the screen. Typing in the search box refills the shared filterList in place
 * and notifies the country adapter. Tapping a letter scrolls to the first matching entry.
 */
package tv.amm.app.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import tv.amm.app.R
import tv.amm.app.base.BaseActivity
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter
import tv.amm.app.data.entity.CountryCodes
import tv.amm.app.data.vm.NULL
import tv.amm.app.util.MyLog

class SelectCountryActivity : BaseActivity<NULL>() {
    /**
     * The same list instance is handed to CountryAdapter, so search and the letter index must
     * mutate it in place and then notify, never replace it.
     */
    val filterList : ArrayList<CountryCodes.Country> = ArrayList()
    lateinit var countryCodes : CountryCodes

    val symbols = ArrayList<Char>()
    lateinit var symbolAdapter : SingleAdapter<Char>

    override fun liveData() {

    }

    override fun getLayout() = R.layout.activity_search_comm

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {

        val locale = resources.configuration.locale

        // The configuration locale chosen above decides how CountryCodes builds its entries.
        countryCodes = CountryCodes(locale)


        filterList.addAll(countryCodes.all)
        val adapter = CountryAdapter(filterList, this)
        adapter.click(object : CountryAdapter.CountryCallback{
            override fun result(code: CountryCodes.Country) {
                val data = Intent()
                data.putExtra("code",code.zip)
                setResult(390,data)
                finish()
            }
        })

        //国家
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter


        val text = findViewById<EditText>(R.id.search)
        text.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // When s is null the list stays empty after this clear.
                filterList.clear()
                s?.let {
                    filterList.addAll(countryCodes.search(it.toString()))
                }
                // The letter index is only shown while the full list is displayed
                findViewById<RecyclerView>(R.id.symbol).visibility = if (filterList.size == countryCodes.all.size) View.VISIBLE else View.INVISIBLE

                // A full refresh is needed because the whole list contents may have changed.
                adapter.notifyDataSetChanged()
            }
            override fun afterTextChanged(s: Editable?) {

            }
        })

        //字母
        for (index in 'A' ..'Z'){
            symbols.add(index)
        }
        symbolAdapter = object : SingleAdapter<Char>(symbols, R.layout.item_symbol) {
            override fun bind(holder: RecyclerViewHolder, data: Char, position: Int) {
                holder.setText(R.id.symbol,data.toString())
            }
        }
        // return@click leaves the whole click lambda, so scanning stops at the first matching
        // entry.
        symbolAdapter.click { t: Char, i ->
            filterList.forEachIndexed { index, commCode ->
                if (index >= 6){
                    // Entries at positions 0–5 are never matched, so for 'C' with matches at index
                    // 2 and index 30 the list scrolls to 30. At each index the name is checked
                    // before the pinyin, and both sides are lowercased.
                    if ( commCode.name.lowercase(Locale.getDefault()).startsWith(t.toString().lowercase(Locale.getDefault())) ){
                        findViewById<RecyclerView>(R.id.recycler).scrollToPosition(index)
                        return@click
                    }

                    if (commCode.pinyin.lowercase(Locale.getDefault()).startsWith(t.toString().lowercase(Locale.getDefault())) ){
                        findViewById<RecyclerView>(R.id.recycler).scrollToPosition(index)
                        return@click
                    }
                }

            }

        }

        findViewById<RecyclerView>(R.id.symbol).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.symbol).adapter = symbolAdapter

        findViewById<RecyclerView>(R.id.symbol).setOnClickListener { }
    }


    /**
     * Logs the ISO3 country code of Locale.CHINA, then fields of every available locale; any
     * exception for one locale, such as a missing ISO3 code, is swallowed so the loop continues.
     */
    fun getAllCountry() {
        val locale = Locale.CHINA
        MyLog.d(this,"all -> ${locale.isO3Country}")

        val allCountry = Locale.getAvailableLocales()

        allCountry.forEachIndexed { index, locale ->
            try {
                MyLog.d(this,"index -> $index ${locale.country} isO3Country-> ${locale.isO3Country} Country -> ${locale.displayCountry} isO3Language-> ${locale.isO3Language} Language -> ${locale.displayLanguage} displayName -> ${locale.displayName}"  )
            }catch (t : Exception){

            }

        }
    }
}
