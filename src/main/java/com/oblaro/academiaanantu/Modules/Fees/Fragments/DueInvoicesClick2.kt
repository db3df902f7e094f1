/*
 * Handles a due invoice returned as selected: it records its index in the fragment's selected
 * list, replaces that entry when a part amount is present, recomputes the grand total, and then
 * tints the row's parent layout transparent blue.
 */
package com.oblaro.academiaanantu.Modules.Fees.Fragments

import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.R
import org.json.JSONObject

class DueInvoicesClick2(
    private val feeHeadFragment: FeeHeadFragment,
    private val view: View
): FeeHeadFragment.NewJSon {
    override fun getNewJSON(jsonObject: JSONObject) {
        feeHeadFragment.position = feeHeadFragment.selectedFeeList!!.indexOf(jsonObject)
        // Without partAmount, the list keeps its existing entry and the total uses whatever that
        // entry already holds.
        if (jsonObject!!.has("partAmount")) {
            feeHeadFragment.selectedFeeList!![feeHeadFragment.position] = jsonObject
        }
        feeHeadFragment.updateGrandTotal(feeHeadFragment.selectedFeeList!!)
        view.findViewById<RelativeLayout>(R.id.rlParent).setBackgroundColor(ContextCompat.getColor(feeHeadFragment.mContext!!, R.color.colorBlueTransparent))
    }
}
