// Stand-in for the Nokia UI API's Sound, which no registry serves. The real one drives the phone's
// speaker, a device that is not rebuilt here; this one keeps the data it was given and whether it
// is playing.
package com.nokia.mid.sound;

public class Sound {
  byte[] data;
  /** 1 tone data, 5 WAV. */
  int type;
  boolean playing;

  public Sound(byte[] data, int type) {
    this.data = data;
    this.type = type;
  }

  /** loop is the number of times to play; 0 would repeat for ever. */
  public void play(int loop) {
    playing = true;
  }

  public void stop() {
    playing = false;
  }
}
