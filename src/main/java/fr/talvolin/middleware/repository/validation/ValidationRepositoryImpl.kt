package fr.talvolin.middleware.repository.validation

import fr.talvolin.middleware.service.GacomaValidationApi

/**
 * Passes each call straight to GacomaValidationApi.
 */
class ValidationRepositoryImpl(private val service: GacomaValidationApi) : ValidationRepository
