/*
 * Describes one link by its LinkType name, a description and a URL.
 */
package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.middleware.model.enums.LinkType

data class GetLinkResult(
	val name: LinkType,
	val description: String,
	val url: String
)
