package com.drarefen.atlantic.middleware.model.enums

/**
 * @property gacomaKey Clé Gacoma associée à la devise
 */

enum class Currency(val gacomaKey: Int) {
    /**
     * Keys are explicit and distinct, running 101 to 116, so reordering constants leaves them
     * unchanged.
     */
    EUR( 101 ),
    GBP( 102 ),
    PKN( 103 ),
    CHF( 104 ),
    CZK( 105 ),
    BGN( 106 ),
    AUD( 107 ),
    CLP( 108 ),
    RMB( 109 ),
    RUB( 110 ),
    NZD( 111 ),
    DKK( 112 ),
    HUF( 113 ),
    RON( 114 ),
    MKD( 115 ),
    USD( 116 );
}
