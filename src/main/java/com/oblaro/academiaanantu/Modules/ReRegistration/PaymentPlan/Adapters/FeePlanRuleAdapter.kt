/*
 * Spinner adapter over FeePlanRule_Dto items that shows feePlanRuleName in both the closed view
 * and the drop-down. A null context throws at construction through the !! below.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.FeePlanRule_Dto

/** Spinner of a fee plan's rules (payment options): each row shows the rule name. */
class FeePlanRuleAdapter(context: Context?, list: ArrayList<FeePlanRule_Dto>) :
    ArrayAdapter<FeePlanRule_Dto>(context!!, android.R.layout.simple_spinner_item, list) {

    init {
        // This sets a separate platform layout for rows in the open drop-down.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        name(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        name(super.getDropDownView(position, convertView, parent), position)

    /**
     * Each ArrayAdapter row is a TextView whose default toString text is replaced here.
     */
    private fun name(view: View, position: Int): View {
        (view as TextView).text = getItem(position)!!.feePlanRuleName
        return view
    }
}
