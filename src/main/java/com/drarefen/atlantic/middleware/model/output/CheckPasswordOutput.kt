package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.middleware.model.CheckPasswordError

/**
 * Starts invalid with an empty error list until a response fills both fields.
 */
class CheckPasswordOutput {
    /**
     * Mot de passe valide ?
     */
    var isValid = false

    /**
     * Liste d'erreurs de validation du mot de passe
     */
    var errors: List<CheckPasswordError> = ArrayList()
}
