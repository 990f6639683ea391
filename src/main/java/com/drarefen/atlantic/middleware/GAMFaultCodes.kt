/*
 * Declares the numeric fault code constant for an already registered account.
 */
package com.drarefen.atlantic.middleware

const val ALREADY_REGISTERED_ACCOUNT = 302
