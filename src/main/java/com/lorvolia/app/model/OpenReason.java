/*
 * Pairs a numeric reason code with its display label.
 */
package com.lorvolia.app.model;

/**
 * 应用打开原因
 */
public class OpenReason {
    public int code;
    public String label;

    public OpenReason() {}

    public OpenReason(int code,  String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        // Shows the label, or the code as text when the label is null; for example, code 3 with no
        // label shows "3".
        return label != null ? label : String.valueOf(code);
    }
}
