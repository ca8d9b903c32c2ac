/*
 * Collects how the challenge screens look: one button customisation per button type, plus one
 * toolbar and one label customisation, each replaced whole by its setter.
 */
package com.quavavio.threedsv2.core;

import java.util.EnumMap;
import java.util.Map;

/** How the challenge screens look: their buttons by type, the toolbar and the labels. */
public class UiCustomization {

    /** The buttons of the challenge screens. */
    public enum ButtonType {
        SUBMIT, CONTINUE, NEXT, CANCEL, RESEND
    }

    /**
     * An EnumMap keyed by the five button types, so each type holds at most one customisation, and
     * looking up an unset type gives null.
     */
    private final Map<ButtonType, ButtonCustomization> buttons = new EnumMap<>(ButtonType.class);
    private ToolbarCustomization toolbarCustomization;
    private LabelCustomization labelCustomization;

    public void setButtonCustomization(ButtonCustomization customization, ButtonType type) throws InvalidInputException {
        // Both arguments are refused when null: EnumMap.put throws on a null key, and a stored
        // null value would look the same as an unset type to getButtonCustomization.
        if (customization == null || type == null) {
            throw new InvalidInputException("button customization and type are needed", null);
        }
        // A second call for the same type replaces the earlier customisation.
        buttons.put(type, customization);
    }

    public ButtonCustomization getButtonCustomization(ButtonType type) {
        return buttons.get(type);
    }

    public void setToolbarCustomization(ToolbarCustomization toolbarCustomization) {
        this.toolbarCustomization = toolbarCustomization;
    }

    public ToolbarCustomization getToolbarCustomization() {
        return toolbarCustomization;
    }

    public void setLabelCustomization(LabelCustomization labelCustomization) {
        this.labelCustomization = labelCustomization;
    }
}
