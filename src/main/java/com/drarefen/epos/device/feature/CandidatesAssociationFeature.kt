/*
 * Marks a device as having the candidatesAssociation feature; the interface declares only that
 * name.
 */
package com.drarefen.epos.device.feature

interface CandidatesAssociationFeature : OGPFeature {
    companion object {
        const val FEATURE_NAME = "candidatesAssociation"
    }
}
