/*
 * Two constants naming a horizontal or a vertical direction.
 */
package app.bitmap;

public enum Orientation
{
    HORIZONTAL, VERTICAL;
}
