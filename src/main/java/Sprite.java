/*
 * Loads a palette-indexed image resource into an array of 16-bit colours and draws it through a
 * shared Nokia DirectGraphics. That field must be set before any draw call. Otherwise drawPixels
 * fails, the exception is swallowed and nothing appears. Both draw methods shift the position by
 * the Graphics anchor flags. drawRegion also clips to a window of the image and skips windows that
 * lie off the 176x208 screen.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class Sprite
{


    short[]         pixels;
    byte[] pixelsLow;
    int                 width;
    int                 height;
    boolean             transparent;
    long stamp =1234L;

    /**
     * This is static, so every sprite draws through the one instance assigned here.
     */
    public static DirectGraphics directGraphics = null;


    // Resource layout: width, height, palette size (little-endian 16-bit),
    // palette entries (16-bit), then one palette index byte per pixel.
    Sprite(String resource)
    {
        try
        {
            System.gc();
            InputStream in;
            in = resource.getClass().getResourceAsStream(resource);

            // Little-endian: the bytes 0x20 then 0x01 give 32 + 256 = 288.
            width = in.read() + (in.read() << 8);
            height = in.read() + (in.read() << 8);
            int paletteSize = in.read() + (in.read() << 8);
            short[] palette = new short[paletteSize];

            for (int i = 0; i < paletteSize; ++i) {
                palette[i] = (short)(in.read() + (in.read() <<8));
            }

            int len = width*height;
            byte[] indexedImage = new byte[len];

            // read may stop short of len, so it is repeated until the image is full or the stream
            // ends.
            for (int k, n = 0; n < len && (k = in.read(indexedImage, n, len - n)) > 0; n += k)
            {
            }

            in.close();
            System.gc();

            pixels = new short[len];
            pixelsLow = new byte[len];
            for (int i = 0; i < len; ++i) {
                // Masking with 0xff turns the byte into an index from 0 to 255, so 0x80 selects
                // entry 128 rather than a negative index.
                pixels[i] = palette[indexedImage[i] & 0xff];
                // Only the low 8 bits of each colour are kept here.
                pixelsLow[i] = (byte)(palette[indexedImage[i] & 0xff]);
            }

            // A zero top nibble of palette entry 0 marks the sprite as transparent, as with
            // 0x0fff.
            transparent = (palette[0] & 0xf000) == 0;

            palette  = null;
            indexedImage = null;

            System.gc();
        }
        catch (Exception e)
        {
        }
    }

    void drawAnchored(Graphics g, int x, int y, int anchor, int manipulation)
    {
        try
        {
            if ((anchor & Graphics.HCENTER) != 0)
            {
                // Example: with width 20 and x 100, drawing starts at x 90.
                x -= width/2;
            }
            else if ((anchor & Graphics.RIGHT) != 0)
            {
                x -= width;
            }

            if ((anchor & Graphics.VCENTER) != 0)
            {
                y -= height/2;
            }
            else if ((anchor & Graphics.BOTTOM) != 0)
            {
                y -= height;
            }

            {
                if (transparent) {
                    // 4444 is the ARGB format with a 4-bit alpha; 444 is plain RGB.
                    directGraphics.drawPixels(pixels, true, 0, width, x, y, width, height, manipulation, 4444);
                } else {
                    directGraphics.drawPixels(pixels, false, 0, width, x, y, width, height, manipulation, 444);
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    void drawRegion(Graphics g, int x, int y, int vx, int vy, int clipWidth, int clipHeight,  int anchor, int manipulation)
    {
        try
        {
            int left = x;
            if ((anchor & Graphics.HCENTER) != 0)
            {
                left -= clipWidth/2;
            }
            else if ((anchor & Graphics.RIGHT) != 0)
            {
                left -= clipWidth;
            }

            int top = y;
            if ((anchor & Graphics.VCENTER) != 0)
            {
                top -= clipHeight/2;
            }
            else if ((anchor & Graphics.BOTTOM) != 0)
            {
                top -= clipHeight;
            }

            // Skip drawing when the anchored clip rectangle lies outside the 176x208 screen
            if (left >= 176) return;
            if (left + clipWidth <= 0) return;
            if (top >= 208) return;
            if (top + clipHeight <= 0) return;

	                g.setClip(left, top, clipWidth, clipHeight);

            {
                if (transparent) {
                    // The whole image is placed so that its pixel (vx, vy) lands at (left, top),
                    // and the clip shows only clipWidth by clipHeight of it. Example: vx 16 with
                    // left 50 puts the image origin at x 34.
                    directGraphics.drawPixels(pixels, true, 0, width, left - vx, top - vy, width, height, manipulation, 4444);
                } else {
                    directGraphics.drawPixels(pixels, false, 0, width, left - vx, top - vy, width, height, manipulation, 444);
                }
            }

	                // The clip is reset to the full screen so that later drawing is not cut off.
	                g.setClip(0,0,176,208);


        }
        catch (Exception e)
        {
        }
    }

}
