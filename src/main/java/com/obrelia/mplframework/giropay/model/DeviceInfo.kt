package com.obrelia.mplframework.giropay.model

/** The device that sets giropay up. */
data class DeviceInfo(val deviceId: String)
