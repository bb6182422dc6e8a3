/*
 * Pairs an enabled flag with a default answer for a setting.
 */
package com.drareren.startechup.key4lead.components.models

class Defaults(val isEnabled: Boolean,
               val answer: String)
