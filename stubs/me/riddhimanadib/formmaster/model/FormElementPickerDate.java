package me.riddhimanadib.formmaster.model;

/** Stand-in for the FormMaster date picker (not served here): the value is a date in its date format. */
public class FormElementPickerDate extends BaseFormElement<FormElementPickerDate> {
    private String dateFormat;

    public static FormElementPickerDate createInstance() {
        return new FormElementPickerDate();
    }

    public FormElementPickerDate setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
        return this;
    }

    public String getDateFormat() {
        return dateFormat;
    }
}
