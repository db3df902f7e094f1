/*
 * An id and value pair whose toString lets adapters display the value.
 */
package com.oblaro.academiaanantu.Modules.UserProfile.ProfileInformation.PersonalDetails.Models

/** A profile choice such as a salutation (Mr, Ms...): its id and display value. */
class Profile_Dto(val id: Int, val value: String) {
    override fun toString(): String = value
}
