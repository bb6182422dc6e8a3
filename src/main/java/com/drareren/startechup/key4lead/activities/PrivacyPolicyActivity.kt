/*
 * Shows the privacy policy layout as a page and sets up nothing else.
 */
package com.drareren.startechup.key4lead.activities

import com.drareren.startechup.key4lead.R

class PrivacyPolicyActivity : BasePageActivity() {
    override fun setPageLayout(): Int {
        return R.layout.activity_privacy_policy
    }

    override fun setupView() {
    }
}
