/*
 * Plain value that holds a link's description, name and url strings.
 */
package com.drarefen.atlantic.middleware.model.output

data class Link(val description: String, val name: String, val url: String)
