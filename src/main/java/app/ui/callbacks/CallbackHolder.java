/*
 * Class built from a Callback that declares no fields.
 */
package app.ui.callbacks;

public class CallbackHolder {
    public CallbackHolder(Callback c) {
    }

}
