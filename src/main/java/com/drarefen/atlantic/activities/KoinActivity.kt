/*
 * Abstract base that gives DefaultActivity subclasses Koin component access for dependency
 * lookups.
 */
package com.drarefen.atlantic.activities

import org.koin.core.KoinComponent

abstract class KoinActivity : DefaultActivity(), KoinComponent
