package com.drarefen.epos.configurator

/**
 * Base of the configurators, each of which sets up the devices of one protocol or vendor through
 * the cloud API.
 */
abstract class Configurator
