package fr.talvolin.middleware.repository.validation

/**
 * Validation calls of the middleware; none is made by the app yet.
 */
interface ValidationRepository
