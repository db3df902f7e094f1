package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.NameAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.ProgramTransfer.Models.FromToProgram_Dto

/** Spinner adapter of FromToProgram_Dto items, by name. */
class FromToProgramAdapter(context: Context?, list: ArrayList<FromToProgram_Dto>?) : NameAdapter<FromToProgram_Dto>(context, list, { it.value })
