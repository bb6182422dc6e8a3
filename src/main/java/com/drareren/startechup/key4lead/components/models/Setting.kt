/*
 * Describes a setting: its id, label, choices and default state.
 */
package com.drareren.startechup.key4lead.components.models

class Setting(val id: String,
              val label: String,
              val choices: List<Choice>,
              val defaults: Defaults)
