package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ScholarshipRequest.AddScholarshipRequestActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddScholarshipRequestActivity. */
class SRVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddScholarshipRequestActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
