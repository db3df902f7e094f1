package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.CourseTransfer.Models

/** A course to transfer from or to: its name, code and id. */
class FromToCourse_Dto(val value: String, val code: String, val id: Int)
