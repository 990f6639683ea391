package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * The JSON key for profile is spelled Profil; keep the annotation if renaming. currency stays a
 * raw string, not the Currency enum.
 */
data class ConsumptionDetail(
    /**
     * Libellé du tarif appliqué
     */
    @SerializedName("TariffName")
    val tariffName: String,
    /**
     * Énergie consommée
     */
    @SerializedName("Consumed")
    val consumed: Float,
    /**
     * Unité de mesure dans laquelle la consommation est donnée
     */
    @SerializedName("ConsumedUnit")
    val unit: ConsumptionUnit,
    /**
     * Profil de consommation spécifié
     */
    @SerializedName("Profil")
    val profile: ConsumptionProfil,
    /**
     * Coût de l'énergie consommée
     */
    @SerializedName("Cost")
    val cost: Float,
    /**
     * Devise correspondante au coût
     */
    @SerializedName("Currency")
    val currency: String
)
