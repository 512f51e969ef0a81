/*
 * Marks layout definitions for Spring. The @Component meta-annotation and runtime retention let
 * component scanning register each annotated class as a bean.
 */
package org.seldania.ui.layout.defs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target({ ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface LayoutDefComponent {
}
