package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawCourse.AddWithdrawCourseActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddWithdrawCourseActivity. */
class WCVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddWithdrawCourseActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
