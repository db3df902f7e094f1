package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.AddProgramTransferActivity
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.VoluntaryDocumentsAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.VoluntaryDocument_Dto

/** The voluntary documents of AddProgramTransferActivity. */
class PTVoluntaryDocumentsAdapter(context: Context?, list: ArrayList<VoluntaryDocument_Dto>?, activity: AddProgramTransferActivity) :
    VoluntaryDocumentsAdapter(context, list, activity::updateIcon)
