/*
 * Mixes Koin's KoinComponent into DefaultFragment so subclasses can resolve injected dependencies.
 */
package com.drarefen.atlantic.fragments

import org.koin.core.KoinComponent

class KoinFragment : DefaultFragment(), KoinComponent
