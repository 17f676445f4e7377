package me.riddhimanadib.formmaster.model;

/** Stand-in for the FormMaster single-line text field (not served here). */
public class FormElementTextSingleLine extends BaseFormElement<FormElementTextSingleLine> {

    public static FormElementTextSingleLine createInstance() {
        return new FormElementTextSingleLine();
    }
}
