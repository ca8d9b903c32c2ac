package com.quavavio.threedsv2.core;

/** The challenge screens' labels. */
public class LabelCustomization extends Customization {
}
