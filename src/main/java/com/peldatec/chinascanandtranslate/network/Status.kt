/*
 * Lifecycle states a Resource can report, set by its companion factories.
 */
package com.peldatec.chinascanandtranslate.network

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
