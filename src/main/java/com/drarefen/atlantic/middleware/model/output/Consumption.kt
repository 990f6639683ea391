package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * periodicities may be null. With no no-arg constructor, Gson skips these Kotlin defaults, so a
 * missing or unknown type or category can arrive as null.
 */
data class Consumption(
    /**
     * URL de l'équipement lié
     */
    @SerializedName("DeviceURL")
    val deviceURL: String,
    /**
     * Libellé de compteur
     */
    @SerializedName("Label")
    val label: String,
    /**
     * Liste d'informations de consommation pour différentes périodes temporelles
     */
    @SerializedName("ConsumptionPeriodicities")
    val periodicities: List<ConsumptionPeriodicity>?,
    /**
     * Type d'énergie utilisée
     */
    @SerializedName("ConsumptionType")
    val consumptionType: ConsumptionType = ConsumptionType.Undefined,
    /**
     * Utilisation de l'énergie
     */
    @SerializedName("ConsumptionCategory")
    val consumptionCategory: ConsumptionCategory = ConsumptionCategory.Undefined
)
