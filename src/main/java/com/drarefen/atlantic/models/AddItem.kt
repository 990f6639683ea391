/*
 * Declares a Place subclass that adds no members of its own.
 */
package com.drarefen.atlantic.models

import com.drarefen.epos.models.Place

class AddItem: Place()
