/*
 * Shows a borderless popup window holding one label with the action name, placed at the given
 * coordinates. A click anywhere on it passes the object stored by the last show call to the
 * invoker, then closes it. Losing focus closes it with no callback.
 */
package org.seldania.ui.layout.utils;

import com.vaadin.event.FieldEvents;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

public class ContextMenu extends Window implements FieldEvents.BlurListener {
	private static final long serialVersionUID = 1L;

	private Object relatedObject;
	private ContextMenuInvoker contextMenuInvoker;
	private VerticalLayout content;

	public ContextMenu(String actionName, ContextMenuInvoker contextMenuInvoker, SeldaniaComponentFactory componentFactory) {
		super();
		this.contextMenuInvoker = contextMenuInvoker;

		this.content = componentFactory.newVerticalLayout();
		this.content.setMargin(true);
		final Label menuLabel = componentFactory.newLabel();
		menuLabel.setValue(actionName);
		this.content.addComponent(menuLabel);
		
		this.addBlurListener(this);

		this.setContent(this.content);
		this.getContent().setSizeUndefined();

		this.setClosable(false);
		this.setResizable(false);

		// Add a click listener to this window
		this.addClickListener(event -> {
			this.doAction();
		});
	}

	public void show(Object relatedObject, int positionX, int positionY) {
		this.relatedObject = relatedObject;
		this.setPositionX(positionX);
		this.setPositionY(positionY);
		UI.getCurrent().addWindow(this);
		// Focusing the window lets a later blur close it.
		this.focus();
	}

	public void hide() {
		if (this.isVisible()) {
			this.close();
		}
	}

	public void doAction() {
		// If show was never called, the callback receives null.
		this.contextMenuInvoker.contextMenuCallBack(this.relatedObject);
		this.hide();
	}

	@Override
	public void blur(FieldEvents.BlurEvent event) {
		this.hide();
	}
}
