/*
 * Static information page that gives BasePageActivity only its layout and wires no events.
 */
package com.drareren.startechup.key4lead.activities

import com.drareren.startechup.key4lead.R

class AppInfoActivity : BasePageActivity() {
    override fun setPageLayout(): Int = R.layout.activity_app_info

    override fun setupView() {
        /* NA - No Events */
    }
}
