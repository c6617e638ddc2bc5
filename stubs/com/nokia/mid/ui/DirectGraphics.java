// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws through the MIDP Graphics
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Only one flip or turn applies here. Nokia's DirectGraphics combines a flip with a turn.
     */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        // flips are 8192 (horizontal) and 16384 (vertical); turns are counter-clockwise, in degrees
        int transform = (manipulation & 8192) != 0 ? Sprite.TRANS_MIRROR
                : (manipulation & 16384) != 0 ? Sprite.TRANS_MIRROR_ROT180
                : manipulation == 90 ? Sprite.TRANS_ROT270
                : manipulation == 180 ? Sprite.TRANS_ROT180
                : manipulation == 270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
