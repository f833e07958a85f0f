/*
 * Lets each result page be asked to redraw its current content.
 */
package app.metadata;

public interface Refreshable {

    void refresh();
}
