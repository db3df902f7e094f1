/*
 * toString returns value, so spinners show that text rather than the id.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Filter.Models

/** A request type as the filter's spinner shows it. */
class RequestType_Dto(val id: Int, val value: String) {
    override fun toString(): String = value
}
