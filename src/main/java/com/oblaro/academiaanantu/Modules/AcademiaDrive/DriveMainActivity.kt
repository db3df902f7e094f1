package com.oblaro.academiaanantu.Modules.AcademiaDrive

import android.os.Bundle
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.HubActivity

/** Academia Drive home. Its albums join when the drive screens come into the build. */
class DriveMainActivity : HubActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showHub(translationManager.ACADEMIA_DRIVE_KEY, R.color.colorDrive, listOf())
    }
}
