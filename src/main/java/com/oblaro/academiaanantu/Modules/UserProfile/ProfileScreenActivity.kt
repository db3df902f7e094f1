/*
 * Base for profile screens: hides the refresh menu item and routes the up arrow through
 * onBackPressed, so both ways out play the same slide.
 */
package com.oblaro.academiaanantu.Modules.UserProfile

import android.view.Menu
import android.view.MenuItem
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.Utils.BaseActivity

/** A profile detail screen: the toolbar menu without refresh; up and back slide back to the profile. */
open class ProfileScreenActivity : BaseActivity() {

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        // Relies on the menu filled by super.onCreateOptionsMenu containing R.id.refresh; a null
        // item would throw here.
        menu.findItem(R.id.refresh).isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
