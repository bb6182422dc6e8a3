package com.drareren.startechup.key4lead.repository.database.modules

import com.drareren.startechup.key4lead.repository.database.entities.Login
import com.drareren.startechup.key4lead.repository.database.entities.Statistic
import io.realm.annotations.RealmModule

/**
 * RealmModule for app database entities usage.
 */
@RealmModule(classes = [Login::class, Statistic::class])
class AppModule
