package com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Others.HostelLeaveRequest.AddHostelLeaveRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddHostelLeaveRequestActivity. */
class HLVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddHostelLeaveRequestActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
