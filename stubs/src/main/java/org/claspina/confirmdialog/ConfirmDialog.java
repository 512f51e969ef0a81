// Stand-in for the confirm-dialog add-on: its fluent calls set up Vaadin's ConfirmDialog.
package org.claspina.confirmdialog;

import java.util.stream.Stream;

public class ConfirmDialog extends com.vaadin.flow.component.confirmdialog.ConfirmDialog {

    private static final long serialVersionUID = 1L;

    public static ConfirmDialog createQuestion() {
        return new ConfirmDialog();
    }

    public ConfirmDialog withCaption(final String caption) {
        this.setHeader(caption);
        return this;
    }

    public ConfirmDialog withMessage(final String message) {
        this.setText(message);
        return this;
    }

    public ConfirmDialog withYesButton(final Runnable action, final ButtonOption... options) {
        this.addConfirmListener(event -> action.run());
        Stream.of(options).forEach(option -> this.setConfirmText(option.caption));
        return this;
    }

    /** The no button only closes the dialog. */
    public ConfirmDialog withNoButton(final ButtonOption... options) {
        this.setCancelable(true);
        Stream.of(options).forEach(option -> this.setCancelText(option.caption));
        return this;
    }
}
