package app.bitmap;

/**
 * Declares no methods; implementing it requires nothing of a class.
 */
public interface Listener
{
}
