package fr.talvolin.middleware.model.annotation

/**
 * Annotation responsible for type token
 * @param type is [TokenType]
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthToken(val type: TokenType)
