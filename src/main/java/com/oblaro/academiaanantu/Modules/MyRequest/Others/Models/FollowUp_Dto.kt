package com.oblaro.academiaanantu.Modules.MyRequest.Others.Models

/** One follow-up of a request: its planned, actual and next dates, who made it, the remarks and where. */
class FollowUp_Dto(val planned: Long, val actual: Long, val next: Long, val user: String, val remarks: String, val location: String)
