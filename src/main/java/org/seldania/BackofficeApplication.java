package org.seldania;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import com.vaadin.flow.component.page.AppShellConfigurator;
import com.vaadin.flow.component.page.Push;

/**
 * Starts the back office. Vaadin 24 accepts @Push only on the app shell, so it stands here for
 * MainRouterLayout, whose snapshot panels are refreshed by server pushes.
 */
@SpringBootApplication
@Push
@SuppressWarnings("serial")
public class BackofficeApplication implements AppShellConfigurator {

    public static void main(final String[] args) {
        SpringApplication.run(BackofficeApplication.class, args);
    }

}
