package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawProgram.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.WithdrawProgram.AddWithdrawProgramActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddWithdrawProgramActivity. */
class WPVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddWithdrawProgramActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
