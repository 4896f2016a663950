/*
 * Backs a RecyclerView of subscription offers in which the chosen row shows a highlighted layout.
 * The choice lives in each item's mutable isSelected flag inside offerList. updateOfferList,
 * setSelectedSub and a row tap each rewrite those flags and then redraw every row with
 * notifyDataSetChanged, and getSelectedSub reads the flags back. Only a tap that changes the
 * choice reports the new SubscriptionType to the constructor's callback; the two setters do not
 * call it.
 */
package com.peldatec.chinascanandtranslate.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.peldatec.chinascanandtranslate.R
import com.peldatec.chinascanandtranslate.customview.CustomAutoFitTextView
import com.peldatec.chinascanandtranslate.customview.SaleTextView

import peldatec.com.roundbackground.RoundBackgroundLayout

class SubscriptionBannerAdapter(private val onRowChangedListener: (SubscriptionType)->Unit) : RecyclerView.Adapter<SubscriptionBannerAdapter.SubscriptionHolder>() {
    /**
     * Public and mutable; the adapter redraws only after its own methods change it.
     */
    val offerList: ArrayList<SubscriptionItem> = ArrayList()

    enum class SubscriptionType {
        TEN_DAYS, FIFTEEN_DAYS, THIRTY_DAYS;

        fun getName(context: Context): String {
            return when (this) {
                // The day count fills the placeholder in the n_days_premium string.
                TEN_DAYS -> context.getString(R.string.n_days_premium).format(10)
                FIFTEEN_DAYS -> context.getString(R.string.n_days_premium).format(15)
                THIRTY_DAYS -> context.getString(R.string._1_month_premium)
            }
        }
    }

    /**
     * A null saleValue hides the sale views, and a resId of 0 shows the trial text instead of an
     * icon.
     */
    data class SubscriptionItem(val subsType: SubscriptionType,
                                val period: String,
                                val type: String,
                                var price: String,
                                val resId: Int,
                                val saleValue: String?) {
        /**
         * Declared outside the constructor, so data-class equals, hashCode and copy ignore it.
         */
        var isSelected: Boolean = false
    }

    // Keeps the previously selected row position; selects the first row if none was selected
    fun updateOfferList(newList: ArrayList<SubscriptionItem>){
        // The position, not the item, carries over: if row 2 was chosen and the new list has 4
        // items, new row 2 is chosen; if the new list has fewer than 3 items, every flag ends up
        // false.
        val selectedPosition = offerList.indexOfLast { it.isSelected }
        offerList.clear()
        offerList.addAll(newList)
        if(selectedPosition != -1){
            for (i in 0 until offerList.size){
                offerList[i].isSelected = i == selectedPosition
            }
        } else {
            // With no earlier choice the first row is chosen, so newList must hold at least one
            // item here.
            offerList[0].isSelected = true
        }
        notifyDataSetChanged()
    }

    /**
     * Returns null when no item is flagged.
     */
    fun getSelectedSub() = offerList.lastOrNull { it.isSelected }?.subsType

    fun setSelectedSub(subsType: SubscriptionType) {
        // If no item has this type, every flag is cleared.
        offerList.forEach { it.isSelected = it.subsType == subsType }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionHolder{
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner_offer, parent, false)
        return SubscriptionHolder(view)
    }

    override fun onBindViewHolder(holder: SubscriptionHolder, position: Int) {
        val item = offerList[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int {
        return offerList.size
    }


    inner class SubscriptionHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(subscriptionItem: SubscriptionItem){
            itemView.findViewById<CustomAutoFitTextView>(R.id.period_text).text = subscriptionItem.period
            itemView.findViewById<CustomAutoFitTextView>(R.id.offer_type_text).text = subscriptionItem.type
            itemView.findViewById<CustomAutoFitTextView>(R.id.price).text = subscriptionItem.price
            subscriptionItem.saleValue?.let{ itemView.findViewById<TextView>(R.id.sale_text).text = it }
            itemView.findViewById<SaleTextView>(R.id.sale).visibility = if (subscriptionItem.saleValue != null) VISIBLE else GONE
            itemView.findViewById<TextView>(R.id.percentage).visibility = if (subscriptionItem.saleValue != null) VISIBLE else GONE

            // A resId of 0 clears the icon, and the branch below marks such rows with premium
            // styling.
            itemView.findViewById<ImageView>(R.id.trial_icon).setImageResource(subscriptionItem.resId)
            if (subscriptionItem.resId == 0){
                itemView.findViewById<CustomAutoFitTextView>(R.id.trial_text).visibility = VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.trial_text_layout).background =
                ContextCompat.getDrawable(itemView.context, R.drawable.premium_background)
            } else {
                itemView.findViewById<CustomAutoFitTextView>(R.id.trial_text).visibility = GONE
                itemView.findViewById<ConstraintLayout>(R.id.trial_text_layout).background =
                ContextCompat.getDrawable(itemView.context, R.color.colorWhite)
            }
            // This layout is the selection highlight, visible only on the chosen row.
            itemView.findViewById<RoundBackgroundLayout>(R.id.cl).visibility = if (subscriptionItem.isSelected) VISIBLE else GONE
            itemView.setOnClickListener {
                // Tapping the row that is already chosen does nothing. These comparisons use
                // data-class equality over the constructor fields, so every item equal to the
                // tapped one is flagged as well.
                if (offerList.lastOrNull { it.isSelected } != subscriptionItem) {
                    offerList.forEach { it.isSelected = it == subscriptionItem }
                    notifyDataSetChanged()
                    onRowChangedListener.invoke(subscriptionItem.subsType)
                }
            }
        }
    }
}
