/*
 * Base for simple pages: onCreate inflates the layout a subclass returns from setPageLayout,
 * installs the optional pageToolbar as action bar with a title from the launching intent, and only
 * then calls setupView. Subclasses should touch their views from setupView onward, and the
 * toolbar's home item acts as back.
 */
package com.drareren.startechup.key4lead.activities

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.utils.ActivityUtils

abstract class BasePageActivity : BaseActivity() {
    /* LIFE CYCLE */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(setPageLayout())

        val toolbar = findViewById<Toolbar?>(R.id.pageToolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)

            val textTitle = findViewById<TextView>(R.id.textViewTitle)
            // A missing KEY_TITLE extra gives an empty title; textViewTitle is looked up only when
            // pageToolbar exists and is typed non-null, so layouts with the toolbar need both
            // views.
            textTitle.text = intent.getStringExtra(ActivityUtils.KEY_TITLE) ?: ""
        }

        setupView()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /* MAIN STUFF */
    abstract fun setPageLayout(): Int

    abstract fun setupView()
}
