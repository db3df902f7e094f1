/*
 * Handles a tap in the campus picker list: it closes the dialog, saves the chosen campus id and
 * name to shared preferences, then has the dashboard reload its logo and programs.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.app.Dialog
import android.view.View
import android.widget.AdapterView

import java.util.ArrayList

import org.json.JSONObject

class SwitchBrandCampusItemClickListener(
    private val alertDialog: Dialog,
    private val campusList: ArrayList<JSONObject>,
    private val activity: DashboardActivity
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        alertDialog.dismiss()
        // Position indexes campusList directly, so the dialog's adapter must list campuses in this
        // same order.
        val campus = campusList[position]
        val campusId = campus.optInt("id")
        val value = campus.optString("value")
        activity.sharedPrefrenceManager.academyLocationIDInSP=campusId
        activity.sharedPrefrenceManager.academyLocationNameInSP=value
        activity.populateAcademyLogo()
        activity.populatePrograms()

    }
}
