/*
 * Empty interface, the argument type of CallbackHolder's constructor.
 */
package app.ui.callbacks;

public interface Callback {
}
