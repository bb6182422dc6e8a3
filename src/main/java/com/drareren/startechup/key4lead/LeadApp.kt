/*
 * Sets up app-wide services once at startup: crash reporting through Fabric with Crashlytics
 * enabled, then Realm, then a RepoManager that activities read through the repoManager property.
 */
package com.drareren.startechup.key4lead

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.drareren.startechup.key4lead.repository.managers.RepoManager

import io.fabric.sdk.android.Fabric
import io.realm.Realm

class LeadApp : Application() {
    /* MAIN STUFF */
    lateinit var repoManager: RepoManager
        private set

    /* LIFE CYCLE */
    override fun onCreate() {
        super.onCreate()

        val crashlyticsKit = Crashlytics.Builder()
            .core(CrashlyticsCore.Builder().disabled(false).build())
            .build()
        Fabric.with(this, crashlyticsKit)

        Realm.init(this)

        // Built after Realm.init, so the manager is created with Realm already initialised; the
        // private setter leaves assignment to this class.
        repoManager = RepoManager.Builder(this).build()
    }
}
