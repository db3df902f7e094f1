package com.oblaro.academiaanantu.Modules.Fees.Adapters

import android.content.Context
import org.json.JSONObject

/** The bill rows' layout and behaviour, over pending fee heads: name, total and total balance. */
class FeeHeadAdapter(context: Context, rows: MutableList<JSONObject>, indicesOfSelectedItems: MutableList<Int>?) :
    BillAdapter(context, rows, indicesOfSelectedItems, "feeHeadName", "totalBalanceAmount")
