/*
 * Builds the services hub from the module permission list stored in preferences. Each row carries
 * two permission ids and is kept when either one is granted; for example, a stored list holding
 * only 10255 still shows Hostel details. The kept rows become title and screen pairs for showHub,
 * in the order written here, and each opening is logged as the event SERVICES.
 */
package com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services

import android.os.Bundle
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.HostelDetails.HostelDetailsListActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.MyServices.MyServicesActivity
import com.oblaro.academiaanantu.Modules.ServiceAndCommunities.Services.TransportDetails.TransportListActivity
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/**
 * Services home, the twin of GroupActivity: My services, Hostel details and Transport details,
 * each offered when the stored module permissions hold its student or parent id.
 */
class ServiceActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val granted = sharedPrefrenceManager.getModulePermissionList("module_permission")
        // When nothing is granted, the filter leaves an empty list and showHub gets no rows.
        val rows = listOf(
            Triple(listOf(10252, 10253), translationManager.MY_SERVICES_KEY, MyServicesActivity::class.java),
            Triple(listOf(10254, 10255), translationManager.HOSTEL_DETAILS_KEY, HostelDetailsListActivity::class.java),
            Triple(listOf(10256, 10257), translationManager.TRANSPORT_DETAILS_KEY, TransportListActivity::class.java)
        ).filter { row -> row.first.any { it in granted } }.map { it.second to it.third }
        showHub(translationManager.SERVICES_KEY, R.color.colorServices, rows)
        firebaseEventLog("SERVICES")
    }
}
