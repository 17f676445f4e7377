package me.riddhimanadib.formmaster.model;

/** Stand-in for the FormMaster numeric text field (not served here). */
public class FormElementTextNumber extends BaseFormElement<FormElementTextNumber> {

    public static FormElementTextNumber createInstance() {
        return new FormElementTextNumber();
    }
}
