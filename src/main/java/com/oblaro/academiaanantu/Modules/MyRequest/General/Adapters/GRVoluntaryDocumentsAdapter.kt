package com.oblaro.academiaanantu.Modules.MyRequest.General.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.General.AddGeneralRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddGeneralRequestActivity. */
class GRVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddGeneralRequestActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
