/*
 * Callback that locates a returned due-invoice JSON in the fragment's selected list, stores it
 * there only when it carries partAmount, then recomputes the grand total.
 */
package com.oblaro.academiaanantu.Modules.Fees.Fragments

import org.json.JSONObject

class DueInvoicesClick1(
    private val feeHeadFragment: FeeHeadFragment
): FeeHeadFragment.NewJSon {
    override fun getNewJSON(jsonObject: JSONObject) {
        feeHeadFragment.position = feeHeadFragment.selectedFeeList!!.indexOf(jsonObject)
        if (jsonObject!!.has("partAmount")) {
            feeHeadFragment.selectedFeeList!![feeHeadFragment.position] = jsonObject
        }
        feeHeadFragment.updateGrandTotal(feeHeadFragment.selectedFeeList!!)
    }
}
