/*
 * Names three kinds of FAQ link; no data is attached.
 */
package com.drarefen.atlantic.middleware.model.enums

enum class LinkType {
    FAQCreation,
    FAQConnexion,
    FAQAssistance
}
