/*
 * Turns a tap on a dashboard module tile into navigation. The tapped item's id picks a screen, and
 * most branches start that activity with a right-to-left slide. Ids come in pairs that lead to the
 * same place, and an id with no branch does nothing. Examination and assignment taps are handed to
 * the dashboard's own setup methods instead. The re-registration id reads the dashboard's term
 * status, returning-to-school answer and term registration objects, writes seat config ids and a
 * current-term flag to shared preferences, and opens one of three registration screens.
 */
package com.oblaro.academiaanantu.Modules.Dashboard

import android.content.Intent
import android.view.View

import com.oblaro.academiaanantu.Helpers.Enums.RegistrationStatusType
import com.oblaro.academiaanantu.Helpers.Enums.RegistrationType
import com.oblaro.academiaanantu.Interfaces.OnItemClickListener
import com.oblaro.academiaanantu.Modules.AcademiaDrive.DriveMainActivity
import com.oblaro.academiaanantu.Modules.Attendance.AttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Attendance.MultipleAttendanceMainActivity
import com.oblaro.academiaanantu.Modules.Circular.CircularActivity
import com.oblaro.academiaanantu.Modules.Dashboard.Models.ModuleData
import com.oblaro.academiaanantu.Modules.Event.EventsActivity
import com.oblaro.academiaanantu.Modules.Fees.FeesMainActivity
import com.oblaro.academiaanantu.Modules.MyCourses.MyCoursesListActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationMainActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.MainScreen.RegistrationStepsActivity
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.RegistrationUpdatePaymentPlanActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Groups.GroupActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.ServiceActivity
import com.oblaro.academiaanantu.Modules.TimeTable.TimeTableViewTypeActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.ProjectUtils

import java.util.Date

/**
 * Holds the list the adapter shows and the dashboard activity that supplies context, preferences
 * and registration state to every branch.
 */
class ModuleItemClickListener(private val moduleList: ArrayList<ModuleData>?, private val activity: DashboardActivity) : OnItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        ProjectUtils.preventTwoClick(view)

        // moduleList is force-unwrapped, so a null list or a position outside it throws here, and
        // position must follow the same order as the list the adapter shows.
        when(moduleList!![position].id){

            9020,9039->{
                // Exactly one configured attendance type opens the single screen, and any other
                // count, including zero, opens the multi-type screen.
                if (activity.sharedPrefrenceManager.getAttendanceTypeCountFromKey() == 1) {
                    activity.startActivity(Intent(activity.mContext, AttendanceMainActivity::class.java))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else {
                    activity.startActivity(Intent(activity.mContext, MultipleAttendanceMainActivity::class.java))
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }
            9558,9559->{
                activity.startActivity(Intent(activity.mContext, MyCoursesListActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            9033,9052->{
                // No activity is started in this branch; the dashboard method decides what happens
                // next.
                activity.permissionSetupExamination()

            }
            9029,9048->{
                activity.permissionSetupAssignment()
            }
            9037,9056->{
                activity.startActivity(Intent(activity.mContext, DriveMainActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            9036,9055->{
                activity.startActivity(Intent(activity.mContext, CircularActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

            }
            9035,9054->{
                activity.startActivity(Intent(activity.mContext, TimeTableViewTypeActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

            }
            9034,9053->{
                activity.startActivity(Intent(activity.mContext, EventsActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

            }
            9021,9040->{
                activity.startActivity(Intent(activity.mContext, FeesMainActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            }
            10757->{
                // Re-registration: a pending registration opens the registration flow, otherwise the payment plan update
                val currentTime = System.currentTimeMillis()
                // Captured once, so both non-pending window checks below compare against the same
                // tap time.
                val currentDate = Date(currentTime)

                // Pending status leads into the registration flow; any other status leads to the
                // payment plan update, which opens with a slide-from-bottom animation.
                if(activity.overallRegistrationStatus == RegistrationStatusType.PENDING) {
                    if(activity.executingRegistrationFor == RegistrationType.NEXT){

                        // The comparison ignores case, so "no" or "TRANSFERRING" also block
                        // next-term registration: only a toast is shown, nothing is saved and no
                        // screen opens.
                        if(activity.isReturningToSchool.equals("No",true) || activity.isReturningToSchool.equals("Transferring",true)){
                            ProjectUtils.showLong(activity.mContext,activity.getString(R.string.registration_error_msg))
                        }else {
                            // When the next-term object is null, whatever seat config ids were
                            // stored earlier stay in preferences and the screen still opens.
                            if (activity.nextTermRegistrationObject != null) {
                                val succeedingProgramBatchSeatTypeID = activity.nextTermRegistrationObject!!.getInt("succeedingProgramBatchSeatConfigId")
                                activity.sharedPrefrenceManager.succeedingProgramBatchSeatTypeConfigId = succeedingProgramBatchSeatTypeID

                                val programBatchSeatTypeID = activity.nextTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                                activity.sharedPrefrenceManager.nextProgramBatchSeatTypeConfigId = programBatchSeatTypeID
                            }
                            // Records that this run targets the next term; the current-term branch
                            // below writes true instead before opening its own screen.
                            activity.sharedPrefrenceManager.setBooleanValue("IsCurrentTerm", false)
                            val intent = Intent(activity.mContext, RegistrationMainActivity::class.java)
                            activity.startActivity(intent)
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        }
                    }
                    else {
                        if (activity.currentTermRegistrationObject != null) {
                            val succeedingProgramBatchSeatTypeID = activity.currentTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                            activity.sharedPrefrenceManager.succeedingProgramBatchSeatTypeConfigId = succeedingProgramBatchSeatTypeID

                            val programBatchSeatTypeID = activity.currentTermRegistrationObject!!.getInt("programBatchSeatConfigId")
                            activity.sharedPrefrenceManager.nextProgramBatchSeatTypeConfigId = programBatchSeatTypeID
                        }
                        // Set to true here, the opposite of the next-term branch, before the
                        // step-based screen is opened.
                        activity.sharedPrefrenceManager.setBooleanValue("IsCurrentTerm", true)
                        val intent = Intent(activity.mContext, RegistrationStepsActivity::class.java)
                        activity.startActivity(intent)
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    }
                }
                else{
                    if(activity.executingRegistrationFor == RegistrationType.NEXT){
                        if(activity.isReturningToSchool.equals("No",true) || activity.isReturningToSchool.equals("Transferring",true)){
                            ProjectUtils.showLong(activity.mContext,activity.getString(R.string.registration_error_msg))
                        }
                        else {
                            // The next-term object is force-unwrapped here, unlike in the pending
                            // branch, so it must be set once status is no longer pending; the
                            // field is read as epoch milliseconds.
                            val endDate = Date(activity.nextTermRegistrationObject!!.getLong("changingCurrentTermEndDate"))
                            // The check is strict: with an end of 1000 ms, a tap at 999 ms gives
                            // true and a tap at 1000 ms gives false.
                            val value = currentDate.before(endDate)
                            // The result is stored on the dashboard and then read back into the
                            // extra below, so the field and the extra agree.
                            activity.isRegistrationUpdateAvailable = value
                            val intent = Intent(activity.mContext, RegistrationUpdatePaymentPlanActivity::class.java)
                            intent.putExtra("Type", "Next")
                            // These ids come from the dashboard's own fields, not from the
                            // preference values written in the pending branches.
                            intent.putExtra("succeedingProgramBatchSeatTypeID", activity.succeedingProgramBatchSeatTypeID)
                            intent.putExtra("programBatchSeatTypeID", activity.programBatchSeatTypeID)
                            intent.putExtra("isRegistrationUpdateAvailable", activity.isRegistrationUpdateAvailable)
                            activity.startActivity(intent)
                            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                        }
                    }
                    else{
                        // This is the same window check as the next-term case, but read from the
                        // current-term object, which must not be null here.
                        val endDate = Date(activity.currentTermRegistrationObject!!.getLong("changingCurrentTermEndDate"))
                        val value = currentDate.before(endDate)
                        activity.isRegistrationUpdateAvailable = value
                        val intent = Intent(activity.mContext, RegistrationUpdatePaymentPlanActivity::class.java)
                        // The Type extra is "Current" here and "Next" above; the other three
                        // extras are built the same way.
                        intent.putExtra("Type", "Current")
                        intent.putExtra("succeedingProgramBatchSeatTypeID", activity.succeedingProgramBatchSeatTypeID)
                        intent.putExtra("programBatchSeatTypeID", activity.programBatchSeatTypeID)
                        intent.putExtra("isRegistrationUpdateAvailable", activity.isRegistrationUpdateAvailable)
                        activity.startActivity(intent)
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                    }
                }

            }
            10248, 10250 ->{
                activity.startActivity(Intent(activity.mContext, ServiceActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

            }
            10249, 10251 ->{
                activity.startActivity(Intent(activity.mContext, GroupActivity::class.java))
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

            }
        }
    }
}
