package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.Adapters

import android.content.Context
import com.oblaro.academiaanantu.Modules.MyRequest.Others.Adapters.NameAdapter
import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SchoolLeaving.Models.NoticeTerm_Dto

/** Spinner adapter of NoticeTerm_Dto items, by name. */
class NoticeTermAdapter(context: Context?, list: ArrayList<NoticeTerm_Dto>?) : NameAdapter<NoticeTerm_Dto>(context, list, { it.value })
