/*
 * Marks a due invoice as selected. It finds the invoice's position in the fragment's selected
 * list, stores the returned JSON when it has a part amount, and recomputes the grand total. It
 * then tints the row transparent blue and gives the adapter the fragment's collection of selected
 * indices.
 */
package com.oblaro.academiaanantu.Modules.Fees.Fragments

import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.R
import org.json.JSONObject

class DueInvoicesClick4(
    private val feeHeadFragment: FeeHeadFragment,
    private val view: View
): FeeHeadFragment.NewJSon {
    override fun getNewJSON(jsonObject: JSONObject) {
        feeHeadFragment.position = feeHeadFragment.selectedFeeList!!.indexOf(jsonObject)
        // Without partAmount, the entry at that position is left unchanged before the total is
        // recomputed.
        if (jsonObject!!.has("partAmount")) {
            feeHeadFragment.selectedFeeList!![feeHeadFragment.position] = jsonObject
        }
        feeHeadFragment.updateGrandTotal(feeHeadFragment.selectedFeeList!!)
        view.findViewById<RelativeLayout>(R.id.rlParent)
            .setBackgroundColor(
                ContextCompat.getColor(
                    feeHeadFragment.mContext!!,
                    R.color.colorBlueTransparent
                )
            )

        // The adapter's field is pointed at the fragment's collection, so both read the same index
        // set.
        feeHeadFragment.feeHeadAdapter!!.indicesOfSelectedItems =
            feeHeadFragment.indicesOfDueInvoicesSelectedForPayments
    }
}
