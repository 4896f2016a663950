/*
 * Defines one app-wide integer constant, INTERNET_ERROR_CODE, equal to 13000.
 */
package com.peldatec.chinascanandtranslate.utils

const val INTERNET_ERROR_CODE = 13000
