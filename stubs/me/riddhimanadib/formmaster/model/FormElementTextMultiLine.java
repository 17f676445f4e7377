package me.riddhimanadib.formmaster.model;

/** Stand-in for the FormMaster multi-line text field (not served here). */
public class FormElementTextMultiLine extends BaseFormElement<FormElementTextMultiLine> {

    public static FormElementTextMultiLine createInstance() {
        return new FormElementTextMultiLine();
    }
}
