/*
 * Wraps a list of Link values, which must be passed in because there is no default.
 */
package com.drarefen.atlantic.middleware.model.output

data class GetLinksResult(val links: List<Link>)
