// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a MIDP Canvas that fills
// the whole 176x208 screen, with no soft-key area.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
