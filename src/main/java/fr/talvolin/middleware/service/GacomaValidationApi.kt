package fr.talvolin.middleware.service

/**
 * Validation calls of the middleware; none is made by the app yet.
 */
interface GacomaValidationApi
