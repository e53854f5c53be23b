// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It draws through the
// frame's MIDP Graphics: 16-bit pixels are widened to ARGB 8888 images, and ARGB colours with an
// alpha below 0xFF are blended, since MIDP's own setColor has no alpha. Manipulations are not
// supported; every caller passes 0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
  private final Graphics g;

  DirectGraphics(Graphics g) {
    this.g = g;
  }

  /**
   * Draws width x height pixels from offset, scanlength apart, at (x, y). Format 4444 holds 4 bits
   * each of alpha, red, green and blue (0xF00F is opaque blue), 444 the same without alpha. With
   * transparency and format 4444 each pixel's alpha is honoured (0 leaves the screen as it is);
   * otherwise every pixel is opaque. Only the part inside the clip is converted.
   */
  public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
      int width, int height, int manipulation, int format) {
    int left = Math.max(x, g.getClipX());
    int top = Math.max(y, g.getClipY());
    int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
    int bottom = Math.min(y + height, g.getClipY() + g.getClipHeight());
    if (right <= left || bottom <= top) {
      return;
    }

    boolean alpha = transparency && format == 4444;
    int[] argb = new int[(right - left) * (bottom - top)];
    int out = 0;
    for (int row = top; row < bottom; row++) {
      int in = offset + (row - y) * scanlength + (left - x);
      for (int col = left; col < right; col++) {
        int p = pixels[in++];
        // Each 4-bit channel n widens to n x 17, so 0xF becomes 0xFF.
        int a = alpha ? ((p >> 12) & 0xF) * 17 : 0xFF;
        argb[out++] = (a << 24) | (((p >> 8) & 0xF) * 17 << 16) | (((p >> 4) & 0xF) * 17 << 8) | ((p & 0xF) * 17);
      }
    }

    g.drawImage(Image.createRGBImage(argb, right - left, bottom - top, true), left, top,
        Graphics.TOP | Graphics.LEFT);
  }

  public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
    fillPolygon(new int[] {x1, x2, x3}, 0, new int[] {y1, y2, y3}, 0, 3, argbColor);
  }

  public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
    int saved = g.getColor();
    g.setColor(argbColor & 0xFFFFFF);
    g.drawLine(x1, y1, x2, y2);
    g.drawLine(x2, y2, x3, y3);
    g.drawLine(x3, y3, x1, y1);
    g.setColor(saved);
  }

  /**
   * Fills the polygon with an ARGB colour: a pixel is inside when its centre is (even-odd rule),
   * and 0x8800B0FF covers the screen at about half strength.
   */
  public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
    int minX = Integer.MAX_VALUE;
    int minY = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;
    for (int i = 0; i < nPoints; i++) {
      minX = Math.min(minX, xPoints[xOffset + i]);
      maxX = Math.max(maxX, xPoints[xOffset + i]);
      minY = Math.min(minY, yPoints[yOffset + i]);
      maxY = Math.max(maxY, yPoints[yOffset + i]);
    }

    int w = maxX - minX + 1;
    int h = maxY - minY + 1;
    int[] argb = new int[w * h];
    for (int row = 0; row < h; row++) {
      // Pixel centres, doubled to stay in integers.
      int cy = 2 * (minY + row) + 1;
      for (int col = 0; col < w; col++) {
        int cx = 2 * (minX + col) + 1;
        boolean inside = false;
        for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
          int xi = 2 * xPoints[xOffset + i];
          int yi = 2 * yPoints[yOffset + i];
          int xj = 2 * xPoints[xOffset + j];
          int yj = 2 * yPoints[yOffset + j];
          if ((yi > cy) != (yj > cy)
              && (long) (cx - xi) * (yj - yi) < (long) (xj - xi) * (cy - yi) == (yj > yi)) {
            inside = !inside;
          }
        }
        if (inside) {
          argb[row * w + col] = argbColor;
        }
      }
    }

    g.drawImage(Image.createRGBImage(argb, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
  }
}
