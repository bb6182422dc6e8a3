/*
 * Two scan modes, classic and fast_scan, each held as a string value.
 */
package com.drareren.startechup.key4lead.components

enum class ScanModeCode (val value: String) {
    CLASSIC("classic"),
    FAST_SCAN("fast_scan");
}
