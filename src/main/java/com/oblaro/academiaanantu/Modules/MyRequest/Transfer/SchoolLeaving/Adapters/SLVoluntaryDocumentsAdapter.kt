package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.AddSchoolLeavingActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddSchoolLeavingActivity. */
class SLVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddSchoolLeavingActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
