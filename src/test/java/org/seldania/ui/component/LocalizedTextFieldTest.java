/*
 * Checks that a localized text field, built by the component builder factory and attached to a
 * mocked Vaadin UI, collects the text typed for each language into one LocalizedString keyed by
 * locale code. The test creates each row's text field through the grid's component renderer and
 * types into it. It then fires the DOM "change" event on the field and reads the value back. Each
 * test gets a fresh mocked UI before it runs and loses it afterwards.
 */
package org.seldania.ui.component;

import static com.github.mvysny.kaributesting.v10.BasicUtilsKt._fireDomEvent;
import static com.github.mvysny.kaributesting.v10.LocatorJ._get;
import static com.github.mvysny.kaributesting.v10.LocatorJ._setValue;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.mvysny.kaributesting.v10.MockVaadin;
import com.github.mvysny.kaributesting.v10.Routes;
import com.github.mvysny.kaributesting.v10.spring.MockSpringServlet;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.ui.component.builders.SeldaniaComponentBuilderFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest
class LocalizedTextFieldTest {

    @Autowired
    private ApplicationContext applicationContext;

    @Autowired
    private SeldaniaComponentBuilderFactory componentBuilderFactory;

    @BeforeEach
    void setUp() {
        // The mocked servlet is built on the Spring application context, so beans the field's
        // builders need resolve inside the mocked session; UI.getCurrent() below depends on this
        // setup having run first.
        MockVaadin.setup(UI::new, new MockSpringServlet(new Routes(), this.applicationContext, UI::new));
    }

    @AfterEach
    void tearDown() {
        // Removing the mocked UI keeps components added by one test out of the next.
        MockVaadin.tearDown();
    }

    @Test
    @SuppressWarnings("unchecked")
    void readsBackTheTextTypedInEachSeededLanguage() {
        final LocalizedTextField field = this.componentBuilderFactory.createLocalizedTextFieldBuilder().build();
        UI.getCurrent().add(field);

        // One row per active seeded language; its second column holds that language's text field,
        // as the browser would render it.
        assertEquals(List.of("ca", "es", "en"), field.getLanguages().stream().map(each -> each.getLocaleCode()).collect(Collectors.toList()));
        // _get fails unless the field holds exactly one Grid.
        final Grid<Language> grid = _get(field, Grid.class);
        // Column 1 is assumed to use a ComponentRenderer; the cast fails at use if it does not.
        final ComponentRenderer<?, Language> renderer = (ComponentRenderer<?, Language>) grid.getColumns().get(1).getRenderer();
        // The list follows getLanguages(), so index 0 is the "ca" field, 1 is "es" and 2 is "en",
        // as asserted above; each createComponent call makes a new field.
        final List<TextField> textFields = field.getLanguages().stream().map(each -> (TextField) renderer.createComponent(each)).collect(Collectors.toList());
        _setValue(textFields.get(0), "Bon dia");
        _setValue(textFields.get(1), "Buenos días");
        _setValue(textFields.get(2), "Good morning");
        // The browser's custom field fires "change" when one of its fields changes.
        _fireDomEvent(field, "change");
        // The value is read only after the change event, so it reflects the three typed texts.
        final LocalizedString value = field.getValue();

        // Lookups are by locale code: "ca" returns the text typed into the first rendered field.
        assertEquals("Bon dia", value.get("ca"));
        assertEquals("Buenos días", value.get("es"));
        assertEquals("Good morning", value.get("en"));
    }
}
