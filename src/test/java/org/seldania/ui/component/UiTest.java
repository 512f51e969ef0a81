/*
 * Base class for the UI tests. Before each test it clears the security context and starts a mocked
 * Vaadin UI whose servlet uses the Spring application context, and after each test it tears both
 * down; class-level @Transactional rolls back each test's data. Helpers find buttons by their
 * localized caption, fill and save the open dialog, turn models or grid rows into sets of list
 * labels, render grid cells, and flush and clear the persistence context.
 */
package org.seldania.ui.component;

import static com.github.mvysny.kaributesting.v10.LocatorJ._click;
import static com.github.mvysny.kaributesting.v10.LocatorJ._find;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;

import com.github.mvysny.kaributesting.v10.GridKt;
import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.componentfactory.EnhancedDialog;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.seldania.model.entity.Model;
import org.seldania.services.impl.LocalizedMessageService;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * The components run in a mocked Vaadin UI on the real application context; data changes are
 * rolled back after each test.
 */
@SpringBootTest
@Transactional
public abstract class UiTest {

    @Autowired
    protected ApplicationContext applicationContext;
    @Autowired
    protected SeldaniaComponentBuilderFactory componentBuilderFactory;
    @Autowired
    protected LocalizedMessageService messageSource;
    @Autowired
    protected EntityManager entityManager;

    @BeforeEach
    void setUpVaadin() {
        // Clearing before and after keeps an authentication left by one test from reaching the
        // next mocked session.
        SecurityContextHolder.clearContext();
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), this.applicationContext, UI::new));
    }

    @AfterEach
    void tearDownVaadin() {
        MockVaadin.tearDown();
        SecurityContextHolder.clearContext();
    }

    protected Button button(final Component parent, final String key) {
        // Buttons are found by the translated text of a message key such as "action.save"; _get
        // fails unless exactly one button under the parent has that text.
        return _get(parent, Button.class, spec -> spec.withText(this.messageSource.getMessage(key)));
    }

    /** Types the texts into the open dialog's text fields, in order, and saves. */
    protected void saveDialog(final String... texts) {
        // _get fails unless exactly one EnhancedDialog is open.
        final EnhancedDialog dialog = _get(EnhancedDialog.class);
        final List<TextField> fields = _find(dialog, TextField.class);
        // Only the first texts.length fields are set, and the rest keep their values; passing more
        // texts than fields throws IndexOutOfBoundsException.
        for (int i = 0; i < texts.length; i++) {
            _setValue(fields.get(i), texts[i]);
        }
        // Saving goes through the dialog's button captioned with "action.save".
        _click(this.button(dialog, "action.save"));
    }

    protected static Set<String> labels(final Collection<? extends Model> models) {
        // Collecting into a Set ignores order and merges models with the same list label, so two
        // rows labelled "x" count once.
        return models.stream().map(Model::toListString).collect(Collectors.toSet());
    }

    protected static Set<String> labels(final Grid<? extends Model> grid) {
        // Reads every item from the grid's data provider, not only the rendered rows.
        return labels(GridKt._findAll(grid));
    }

    /** The component a grid's component column renders for an item, attached as the browser would. */
    @SuppressWarnings("unchecked")
    protected static <T> Component cell(final Grid<T> grid, final int column, final T item) {
        // Assumes the column uses a ComponentRenderer. Each call creates a new component, so
        // buttons found in it belong to that copy.
        final Component component = ((ComponentRenderer<?, T>) grid.getColumns().get(column).getRenderer()).createComponent(item);
        UI.getCurrent().add(component);
        return component;
    }

    /** Outside a test the UI holds detached entities: only what was saved reaches the database. */
    protected void flushAndClear() {
        // Flush writes pending changes inside the test transaction, which is still rolled back;
        // clear detaches everything, so later reads load from the database.
        this.entityManager.flush();
        this.entityManager.clear();
    }
}
