/*
 * Shows one row per sibling record, reusing a recycled row through its binding when there is one,
 * and ticks the row whose studentId equals the stored user id.
 */
package com.oblaro.academiaanantu.Modules.Dashboard.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.oblaro.academiaanantu.Manager.SharedPrefrenceManager
import com.oblaro.academiaanantu.databinding.SwitchStudentItemBinding
import org.json.JSONObject

/**
 * The parent's children in the switch-student dialog (getAssociatedSibling rows): name and code,
 * with a tick on the student shown now.
 */
class SwitchStudentAdapter(context: Context, private val students: ArrayList<JSONObject>) :
    ArrayAdapter<JSONObject>(context, 0, students) {

    private val sharedPrefrenceManager = SharedPrefrenceManager(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val b = if (convertView == null) SwitchStudentItemBinding.inflate(LayoutInflater.from(context), parent, false)
            else SwitchStudentItemBinding.bind(convertView)
        val student = students[position]
        b.tvStudentName.text = student.optString("studentName")
        b.tvStudentCode.text = student.optString("studentCode")
        // A record without studentId reads as 0, so it is ticked only if the stored id is also 0.
        val current = student.optInt("studentId") == sharedPrefrenceManager.userIDFromKey
        // INVISIBLE rather than GONE keeps the tick's space, so every row lays out alike.
        b.greenTick.visibility = if (current) View.VISIBLE else View.INVISIBLE
        return b.root
    }
}
