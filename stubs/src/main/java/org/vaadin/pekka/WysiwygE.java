// Stand-in for the rich-text editor add-on: a plain text area edits the text.
package org.vaadin.pekka;

import com.vaadin.flow.component.textfield.TextArea;

public class WysiwygE extends TextArea {

    private static final long serialVersionUID = 1L;
}
