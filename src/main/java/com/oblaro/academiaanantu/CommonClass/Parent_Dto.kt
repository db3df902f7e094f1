package com.oblaro.academiaanantu.CommonClass

/** An id and its display value, the row of most dropdowns; "Select" with id 0 stands for no choice. */
data class Parent_Dto(val id: Int, val value: String) {
    override fun toString(): String = value
}
