/*
 * Holds the remote base address as a compile-time constant.
 */
package fr.talvolin.middleware.di

object DataSourceProperties {
    const val BASE_URL = "https://apim-tst.example/"
}
