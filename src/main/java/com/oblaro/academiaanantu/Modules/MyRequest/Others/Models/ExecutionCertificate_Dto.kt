package com.oblaro.academiaanantu.Modules.MyRequest.Others.Models

import java.io.Serializable

/** How a request was executed: handover mode, handover date, closure reason and remark. */
class ExecutionCertificate_Dto(var remark: String, var handoverDate: Long, var modeId: Int, var closureReasonId: Int) : Serializable
