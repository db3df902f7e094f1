package com.oblaro.academiaanantu.Modules.MyRequest.Filter.Adapters

import android.content.Context
import android.widget.ArrayAdapter

/** Type-ahead of the request codes (ArrayAdapter's filter keeps the codes that start with the typed text). */
class RequestIdAdapter(context: Context?, layout: Int, list: ArrayList<String>?) :
    ArrayAdapter<String>(context!!, layout, list ?: ArrayList())
