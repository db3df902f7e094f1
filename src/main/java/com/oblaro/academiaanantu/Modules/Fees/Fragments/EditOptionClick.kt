/*
 * Wraps another NewJSon callback. It first forwards the edited invoice JSON to the wrapped
 * callback, then shows or hides the part-amount label and its divider depending on whether the
 * JSON contains partAmount.
 */
package com.oblaro.academiaanantu.Modules.Fees.Fragments

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.oblaro.academiaanantu.Utils.ProjectUtils
import org.json.JSONObject

class EditOptionClick (
    private val newJson: FeeHeadFragment.NewJSon,
    private val tvDivider: TextView,
    private val tvPartAmount: TextView,
    private val currencySymbol: String,
    private val ivEdit: ImageView
): FeeHeadFragment.NewJSon {
    override fun getNewJSON(jsonObject: JSONObject) {
        newJson.getNewJSON(jsonObject)
        if (jsonObject!!.has("partAmount")) {
            // For example, with partAmount 1500.0 the label reads the currency symbol, a space,
            // and the amount as formatted by getAmountWithComma.
            val amt = jsonObject.optDouble("partAmount")
            tvDivider.visibility = View.VISIBLE
            tvPartAmount.visibility = View.VISIBLE
            tvPartAmount.text =
                currencySymbol + " " + ProjectUtils.getAmountWithComma(
                    amt
                )
            ivEdit.visibility = View.VISIBLE
        } else {
            tvDivider.visibility = View.GONE
            tvPartAmount.visibility = View.GONE
        }
    }
}
