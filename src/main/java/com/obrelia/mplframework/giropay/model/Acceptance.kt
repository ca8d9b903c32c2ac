package com.obrelia.mplframework.giropay.model

/** A notice the user accepted with the giropay set-up: its type and version. */
data class Acceptance(val acceptanceType: String, val acceptanceVersion: String)
