/*
 * Its toString gives the name, which ArrayAdapter rows display as text.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Others.Models

/** A handover mode, closure reason or certificate: an id and its name. */
class Execution_Dto(val id: Int, val value: String) {
    override fun toString(): String = value
}
