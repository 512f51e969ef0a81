/*
 * Empty interface that AbstractLoginView implements; it declares no methods.
 */
package org.seldania.ui.view;

public interface LoginView {

}
