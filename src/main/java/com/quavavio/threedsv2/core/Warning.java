package com.quavavio.threedsv2.core;

/** A warning the SDK found about the device when it was initialised. */
public class Warning {
}
