package org.seldania.ui.view;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.router.Route;

import jakarta.annotation.security.PermitAll;

import org.seldania.ui.layout.ContentLayout;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The main page: the UI-scoped ContentLayout, the same one whose views the menu of
 * MainRouterLayout opens.
 */
@Route(value = "", layout = MainRouterLayout.class)
@PermitAll
public class MainView extends Div {

  private static final long serialVersionUID = 1L;

  @Autowired
  public MainView(final ContentLayout contentLayout) {
    this.setSizeFull();
    this.add(contentLayout);
  }

}
