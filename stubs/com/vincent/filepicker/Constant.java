// Stand-in for the vincent file picker (com.vincent.filepicker:MultiTypeFilePicker, not served): the
// intent keys of the picker.
package com.vincent.filepicker;

public class Constant {
    public static final String MAX_NUMBER = "MaxNumber";
    public static final String RESULT_PICK_FILE = "ResultPickFILE";
}
