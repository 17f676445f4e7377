package me.riddhimanadib.formmaster.model;

/** Stand-in for the FormMaster header row (not served here): a section title. */
public class FormHeader extends BaseFormElement<FormHeader> {

    public static FormHeader createInstance(String title) {
        return new FormHeader().setTitle(title);
    }
}
