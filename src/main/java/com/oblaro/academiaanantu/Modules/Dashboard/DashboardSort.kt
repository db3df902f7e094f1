/*
 * Works on tile lists in two steps: one orders the granted tiles by where their ids sit in the
 * full list, the other stamps each tile with a palette colour by its position.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.content.Context
import androidx.core.content.ContextCompat
import com.oblaro.academiaanantu.Modules.Dashboard.Models.ModuleData
import com.oblaro.academiaanantu.R

/** Puts the granted tiles in the dashboard's order and gives them their colours. */
object DashboardSort {
    /** The tile colours, in the order the dashboard defines its tiles. */
    private val palette = intArrayOf(R.color.colorMyCourse, R.color.colorAttendance, R.color.colorFees,
        R.color.colorAssignment, R.color.colorResults, R.color.colorEvents, R.color.colorTimetable,
        R.color.colorCircular, R.color.colorDrive, R.color.colorServices, R.color.colorGroups)

    /** The granted tiles, in the order of the full tile list. */
    @JvmStatic
    fun sortColors(context: Context, all: ArrayList<ModuleData>?, granted: ArrayList<ModuleData>?): ArrayList<ModuleData> {
        val order = all ?: ArrayList()
        // A granted tile missing from the full list gets index -1 and goes first; the sort is
        // stable, so ties keep their order.
        return ArrayList((granted ?: ArrayList()).sortedBy { tile -> order.indexOfFirst { it.id == tile.id } })
    }

    /** Colours the tiles in palette order, so the tiles shown run through the colours in turn. */
    @JvmStatic
    fun sortColors(context: Context, tiles: ArrayList<ModuleData>?): ArrayList<ModuleData> {
        val list = tiles ?: ArrayList()
        // Colours repeat every 11 tiles, so the twelfth tile gets the first colour again; the
        // tiles are changed in place and the same list is returned.
        list.forEachIndexed { i, tile -> tile.color = ContextCompat.getColor(context, palette[i % palette.size]) }
        return list
    }
}
