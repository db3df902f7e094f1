package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.NameAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.Models.ScholarshipName_Dto

/** Spinner adapter of ScholarshipName_Dto items, by name. */
class ScholarshipNameAdapter(context: Context?, list: ArrayList<ScholarshipName_Dto>?) : NameAdapter<ScholarshipName_Dto>(context, list, { it.scholarshipName })
