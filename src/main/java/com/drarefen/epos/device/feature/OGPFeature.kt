package com.drarefen.epos.device.feature

/**
 * Common type of the feature interfaces (`<Name>Feature`) an OGP device implements, one per
 * feature name listed in its "ogp:Features" attribute.
 */
interface OGPFeature
