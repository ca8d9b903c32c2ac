package com.obrelia.mpl.enums;

/** Language codes handed to the loyalty SDK at start. */
public enum LanguageType {

    EN;
}
