// Stand-in for the confirm-dialog add-on's button option; only the caption option is used.
package org.claspina.confirmdialog;

import java.io.Serializable;

public final class ButtonOption implements Serializable {

    private static final long serialVersionUID = 1L;

    final String caption;

    private ButtonOption(final String caption) {
        this.caption = caption;
    }

    public static ButtonOption caption(final String caption) {
        return new ButtonOption(caption);
    }
}
