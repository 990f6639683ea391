package com.drarefen.epos.models

/**
 * A BFT gateway found by a discovery; the same model as [EPBFTGateway].
 */
typealias BFTGateway = EPBFTGateway
