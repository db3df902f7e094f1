package com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Others.LeaveRequest.AddLeaveRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddLeaveRequestActivity. */
class LVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddLeaveRequestActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
