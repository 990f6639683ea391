package com.drarefen.atlantic.middleware.model.enums

enum class AccountState {
    None,
    Creating,
    Created,
    Deactivating,
    Deactivated,
    Activating,
    Activated;

    companion object {
        /**
         * Convertit une valeur string vers le type [AccountState]
         *
         * @param value La chaîne à convertir
         * @return Retourne l'objet [AccountState] correspondant ou [None] par défaut
         */
        fun fromValue(value: String): AccountState {
            // Matching is exact and case-sensitive on the constant name; any unrecognised string
            // falls back to None rather than throwing.
            val element = values().firstOrNull { it.toString() == value }
            return if (element != null) {
                element
            } else {
                None
            }
        }
    }
}
