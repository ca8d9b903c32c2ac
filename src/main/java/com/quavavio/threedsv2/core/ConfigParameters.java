package com.quavavio.threedsv2.core;

/** The SDK's configuration as the app gives it: it carries no licence. */
public class ConfigParameters {
}
