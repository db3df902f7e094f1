/*
 * Deselects a due invoice. It removes its JSON from the fragment's selected list, unchecks
 * select-all, recomputes the total from the remaining entries, paints the row white, and assigns
 * the fragment's selected-index collection to the adapter.
 */
package com.oblaro.academiaanantu.Modules.Fees.Fragments

import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.R
import org.json.JSONObject

class DueInvoicesClick3(
    private val feeHeadFragment: FeeHeadFragment,
    private val view: View
): FeeHeadFragment.NewJSon {
    override fun getNewJSON(jsonObject: JSONObject) {
        feeHeadFragment.selectedFeeList!!.remove(jsonObject)
        // Once any invoice is removed, not every invoice is selected, so the select-all box must
        // be cleared.
        if(feeHeadFragment.binding!!.cbForSelectAll.isChecked)
            feeHeadFragment.binding!!.cbForSelectAll.isChecked = false
        feeHeadFragment.updateGrandTotal(feeHeadFragment.selectedFeeList!!)
        view.findViewById<RelativeLayout>(R.id.rlParent).setBackgroundColor(ContextCompat.getColor(feeHeadFragment.mContext!!, R.color.colorWhite))

        // Assignment, not a merge: the adapter's field now refers to the fragment's collection.
        feeHeadFragment.feeHeadAdapter!!.indicesOfSelectedItems =
            feeHeadFragment.indicesOfDueInvoicesSelectedForPayments
    }
}
