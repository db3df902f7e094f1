/*
 * toString returns value, so spinners show that text, not the id or code.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Filter.Models

/** A request status as the filter's spinner shows it. */
class RequestStatus_Dto(val id: Int, val value: String, val code: String) {
    override fun toString(): String = value
}
