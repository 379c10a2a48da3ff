/*
 * Value record holding an integer flag, a display name and a code for one language.
 */
package com.app.nightmode.darkmode.filtermodels

data class Language(
    val flag: Int,
    val name: String,
    val code: String
)
