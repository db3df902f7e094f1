package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.AddCourseTransferActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddCourseTransferActivity. */
class CTVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddCourseTransferActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
