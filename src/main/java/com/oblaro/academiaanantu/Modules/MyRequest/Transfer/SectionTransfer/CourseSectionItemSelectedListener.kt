/*
 * When a course section is picked in its spinner, the listener writes the section's variant id and
 * from-section id into the activity and shows its section code. For any position other than 0, it
 * then asks the activity to load the matching to-sections.
 */
package com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer

import android.view.View
import android.widget.AdapterView

import com.oblaro.academiaanantu.Modules.MyRequest.Transfer.SectionTransfer.Models.CourseSection_Dto
import com.oblaro.academiaanantu.Utils.ProjectUtils

class CourseSectionItemSelectedListener(private val activity: AddSectionTransferActivity) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        ProjectUtils.hideKeyboard(activity)
        val cSDto: CourseSection_Dto = activity.courseSectionList!![position]
        activity.courseVariantId = cSDto.id
        activity.fromSectionId = cSDto.sectionId
        activity.binding!!.tvCSFromSection.text = cSDto.sectionCode
        // At position 0 the ids and section text are still overwritten, but no to-section lookup
        // is started.
        if (position != 0) {
            activity.populateToSection("${activity.courseVariantId}")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
