/*
 * Receives a canvas's key, pointer, visibility, resize and paint events, each method taking the
 * key code, coordinates, size or Graphics for that event.
 */
package smaato;

import javax.microedition.lcdui.Graphics;

public interface CanvasEventListener
{
    void keyPressed(int keyCode);

    void keyRepeated(int keyCode);

    void keyReleased(int keyCode);

    void pointerPressed(int x, int y);

    void pointerReleased(int x, int y);

    void pointerDragged(int x, int y);

    void showNotify();

    void hideNotify();

    void sizeChanged(int width, int height);

    void paint(Graphics g);
}
