/*
 * Response that Gson maps from the "Organizations" key, with the list defaulting to empty.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class GetOrganizationsOutput(
    @SerializedName("Organizations")
    val organizations: List<Organization> = emptyList()
)
