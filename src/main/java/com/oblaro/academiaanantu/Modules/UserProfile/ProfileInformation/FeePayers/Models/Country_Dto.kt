/*
 * A country choice whose toString returns countryName, so list and spinner adapters display the
 * name.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.FeePayers.Models

/** A country of an address; "Select" with id 0 stands for no choice. */
class Country_Dto(val id: Int, val countryName: String) {
    override fun toString(): String = countryName
}
