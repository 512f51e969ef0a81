/*
 * Hosts one back-office view at a time below a heading and an optional description, and replaces
 * the view in place on navigation. Spring keeps one instance per UI and calls afterPropertiesSet
 * after injection. That call builds the heading and description, and opens the start-up view if
 * the application definition names one. openView swaps the current view for a new bean looked up
 * from the application context for the given definition. The overload that takes an id then asks a
 * CRUD table view to open the details of that record.
 */
package org.seldania.ui.layout;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.spring.annotation.SpringComponent;
import com.vaadin.flow.spring.annotation.UIScope;

import java.util.Optional;
import java.util.function.Supplier;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.seldania.ui.layout.crud.CrudLayoutDef;
import org.seldania.ui.layout.crud.CrudTableLayout;
import org.seldania.ui.layout.crud.CrudTableLayoutConfig;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * Scoped to the Vaadin UI, so currentView and the heading texts belong to one browser UI and are
 * not shared between UIs.
 */
@SpringComponent
@UIScope
@CssImport("./styles/content-layout.css")
public class ContentLayout extends VerticalLayout implements InitializingBean {

	private static final long serialVersionUID = 1L;

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	protected SeldaniaComponentBuilderFactory componentBuilderFactory;

	@Autowired
	protected BackofficeApplicationDef backofficeApplicationDef;

	private CrudTableLayoutConfig tableLayoutConfig;

	private H3 viewTitle;

	private Span viewDescription;

	/**
	 * The view currently placed below the heading and description. It is null until the first
	 * openView and is removed before each replacement, so only one view is attached at a time.
	 */
	private Component currentView;

	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs after field injection, so init can already use the component factory and the
		// application definition.
		this.init();
	}

	protected void init() {
		this.addClassName("content-layout");
		this.setSizeFull();
		this.setPadding(false);

		// The heading and description are added first, so every view added later sits below them.
		this.viewTitle = this.componentBuilderFactory.createH3Builder().setLabel("").build();
		this.add(this.viewTitle);

		this.viewDescription = this.componentBuilderFactory.createSpanBuilder()
				.setLabel("")
				.setVisible(false)
				.addClassName("layout-description")
				.build();
		this.add(this.viewDescription);

		if (this.backofficeApplicationDef.getOpenOnStartLayoutDef() != null) {
			this.openView(this.backofficeApplicationDef.getOpenOnStartLayoutDef());
		}
	}

	public void openView(final BackofficeLayoutDef layoutDef) {
		this.viewTitle.setText((String) layoutDef.getNameSupplier().get());
		// A missing description supplier gives an empty text, and the span is then hidden rather
		// than leaving a gap. For example, a supplier returning "Orders" shows the span, and no
		// supplier hides it.
		String descriptionText = (String) Optional.ofNullable(layoutDef.getDescriptionSupplier())
				.map(Supplier::get)
				.orElse("");
		this.viewDescription.setText(descriptionText);
		this.viewDescription.setVisible(!descriptionText.isEmpty());

		if (this.currentView != null) {
			this.remove(this.currentView);
		}

		// addView returns the component hidden, and it is made visible only after it has been
		// attached.
		this.currentView = this.addView(layoutDef);
		this.add(this.currentView);

		// TODO: Always shows the table content.
		this.currentView.setVisible(true);
	}

	public void openView(final BackofficeLayoutDef layoutDef, final Long id) {
		this.openView(layoutDef);

		// Only CRUD table views can open a record, so for any other view the id is ignored.
		if (CrudTableLayout.class.isAssignableFrom(this.currentView.getClass())) {
			((CrudTableLayout<?, ?, Long>) this.currentView).openDetails(id);
		}
	}

	/**
	 * Picks the bean class from the definition's type and passes the definition to getBean as a
	 * constructor argument, so the view it creates is built for that definition.
	 */
	private <T extends BasicModel<?>, E extends BasicModelEntity<?>> Component addView(final BackofficeLayoutDef layoutDef) {
		Component component = null;
		if (layoutDef instanceof CrudLayoutDef<?, ?>) {
			final CrudLayoutDef<T, E> crudLayoutDef = (CrudLayoutDef<T, E>) layoutDef;
			component = this.applicationContext.getBean(crudLayoutDef.getTableLayoutClass(), crudLayoutDef);
		} else if (layoutDef instanceof CustomLayoutDef) {
			final CustomLayoutDef customLayoutDef = (CustomLayoutDef) layoutDef;
			component = this.applicationContext.getBean(customLayoutDef.getLayoutClass(), layoutDef);
		}
		component.setVisible(false);

		return component;
	}

	/**
	 * @return the tableLayoutConfig
	 */
	public CrudTableLayoutConfig getTableLayoutConfig() {
		return this.tableLayoutConfig;
	}

	/**
	 * @param tableLayoutConfig the tableLayoutConfig to set
	 */
	public void setTableLayoutConfig(final CrudTableLayoutConfig tableLayoutConfig) {
		this.tableLayoutConfig = tableLayoutConfig;
	}

}
