/*
 * Negative error codes for failures that carry no HTTP status.
 */
@file:JvmName("ResourceKt")

package com.peldatec.chinascanandtranslate.network

const val NO_CONNEXION_ERROR_CODE  = -4

const val UNKNOWN_ERROR_CODE  = -3

const val UNKNOWN_REQUEST_ERROR_CODE  = -2

const val SOCKET_TIMEOUT_ERROR_CODE  = -1
