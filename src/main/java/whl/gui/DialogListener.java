package whl.gui;

/**
 * Notified by a Dialog when it is dismissed, with the dismiss code the dialog defines.
 */
public interface DialogListener {

    void dialogDismissed(Dialog dialog, int code);
}
