package com.drarefen.atlantic.middleware.model.output

/**
 * Plain class, not a data class: no value-based equals or copy, and every field is mutable.
 */
class AddPlaceOutput(
    /**
     * Id attribué par le serveur au logement crée
     */
    var gamId: Int,

    /**
     * Nom du logement crée
     */
    var label: String,

    /**
     * DeviceUrl de la passerelle linkée au logement créer
     */
    var ovkOid: String,

    /**
     * Type du logement crée
     */
    var type: Int
)
