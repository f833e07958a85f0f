package app.bitmap;

/**
 * Told how a zoomable grid is zoomed and panned, so what is drawn beside it can follow.
 */
public interface GridZoomListener
{
    /**
     * The grid is shown scale times its size about its top-left corner, then shifted by dx and dy
     * pixels.
     */
    void onGridChanged(float scale, float dx, float dy);
}
