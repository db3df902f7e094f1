/*
 * color is the one mutable field, because DashboardSort.sortColors assigns it after the tile is
 * built.
 */
package com.oblaro.academiaanantu.Modules.Dashboard.Models

/** One dashboard tile: the module's privilege code (id), tile colour, icon and title. */
class ModuleData(val id: Int, var color: Int, val icon: Int, val title: String) {
    companion object {
        /** Orders tiles by module id, ascending. */
        @JvmField
        val sortModuleId: Comparator<ModuleData> = Comparator { a, b -> a.id.compareTo(b.id) }
    }
}
