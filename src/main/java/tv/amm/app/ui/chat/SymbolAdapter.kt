/*
 * Shows each index character as the text of the symbol view in an item_symbol row.
 */
package tv.amm.app.ui.chat

import tv.amm.app.R
import tv.amm.app.base.RecyclerViewHolder
import tv.amm.app.base.SingleAdapter

class SymbolAdapter(list:ArrayList<Char>) : SingleAdapter<Char>(list,R.layout.item_symbol) {
    override fun bind(holder: RecyclerViewHolder, data: Char, position: Int) {

        holder.setText(R.id.symbol,data.toString())

    }
}
