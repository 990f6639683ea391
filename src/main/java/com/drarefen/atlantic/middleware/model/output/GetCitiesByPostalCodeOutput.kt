/*
 * Inherits the empty mutable city list of GetCitiesByNameOutput and adds nothing.
 */
package com.drarefen.atlantic.middleware.model.output

class GetCitiesByPostalCodeOutput: GetCitiesByNameOutput()
