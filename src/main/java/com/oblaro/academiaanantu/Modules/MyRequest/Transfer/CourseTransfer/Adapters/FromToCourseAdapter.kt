package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.NameAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.Models.FromToCourse_Dto

/** Spinner adapter of FromToCourse_Dto items, by name. */
class FromToCourseAdapter(context: Context?, list: ArrayList<FromToCourse_Dto>?) : NameAdapter<FromToCourse_Dto>(context, list, { it.value })
