package com.oblaro.academiaanantu.Modules.MyRequest.Main.Models

import java.io.Serializable

/** One filter of the request list: a search parameter code (REQUEST_ID, STATUS, ...) and its values. */
class RequestFilter_Dto(val name: String, val values: ArrayList<*>, val type: Int) : Serializable
