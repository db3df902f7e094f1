/*
 * Shows a list of drive images full screen in a ViewPager, one page per DriveFile_Dto, and keeps
 * the toolbar title on the current image's name. onCreate reads the serialized "list" extra and
 * installs an adapter that builds an ImageView for each page, which Glide fills from the upload
 * base plus the file's path. It then attaches a page listener and jumps to "position". The list is
 * read once and shared by the adapter, the listener and the initial title, so all three stay in
 * step by index.
 */
package com.oblaro.academiaanantu.Modules.AcademiaDrive

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.oblaro.academiaanantu.Modules.AcademiaDrive.Models.DriveFile_Dto
import com.oblaro.academiaanantu.R
import com.oblaro.academiaanantu.databinding.MediaViewActivityBinding
import com.oblaro.academiaanantu.Utils.BaseActivity

/** An album's images full screen ("list"), from "position" on; a swipe shows the next one. */
class MediaViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MediaViewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra("list") as ArrayList<DriveFile_Dto>
        setSupportActionBar(binding.includeTB.groupToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = list.size

            // Each page's key object is the ImageView itself, so an identity check is enough to
            // match a view to its page.
            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(this@MediaViewActivity)
                Glide.with(this@MediaViewActivity).load("https://academia.example/resources/images/uploads" + list[position].path)
                    .placeholder(R.drawable.ic_doc_image).into(image)
                container.addView(image)
                return image
            }

            // Removing the same view that instantiateItem added stops the container from keeping
            // pages the pager has discarded.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                supportActionBar?.title = list[position].imageName
            }
        })
        // With no "position" extra the first image, index 0, is shown. The title is also set
        // directly below, so the opening page shows its name without waiting for a page change.
        val position = intent.getIntExtra("position", 0)
        binding.viewPager.currentItem = position
        supportActionBar?.title = list[position].imageName
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow only finishes this screen. Other items fall through to the base handling.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
