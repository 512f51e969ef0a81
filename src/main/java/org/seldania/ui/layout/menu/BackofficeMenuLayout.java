package org.seldania.ui.layout.menu;

import com.vaadin.flow.spring.annotation.SpringComponent;

import java.util.List;
import java.util.stream.Stream;

import org.springframework.context.annotation.Scope;

/**
 * The back office menu. Prototype scope gives each main layout its own menu.
 */
@SpringComponent
@Scope("prototype")
public class BackofficeMenuLayout extends MenuLayout {

    public enum BackofficeMenuGroup {
        CONFIGURATION
    }

    @Override
    protected List<String> getMenuGroupIds() {
        return Stream.of(BackofficeMenuGroup.values()).map(Enum::name).toList();
    }

}
