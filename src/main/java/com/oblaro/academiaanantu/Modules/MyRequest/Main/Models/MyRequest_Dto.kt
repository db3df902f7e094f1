package com.oblaro.academiaanantu.Modules.MyRequest.Main.Models

import com.oblaro.academiaanantu.Modules.MyRequest.Others.Models.ExecutionCertificate_Dto

/** One of the student's requests in the list: its code, type, date, status and execution. */
class MyRequest_Dto(
    val id: Int, val code: String, val requestType: String, val requestDate: Long,
    val statusId: Int, val status: String, val approverName: String, val certificateCategory: String,
    val execution: ExecutionCertificate_Dto?
)
