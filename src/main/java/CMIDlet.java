/*
 * Runs the game's MIDlet lifecycle. The constructor marks the app uninitialized, and the first
 * startApp gets the Display, then builds the canvas, shows it, loads its assets and starts it on
 * its own thread. The initialized flag then stops a later startApp from building a second canvas.
 * destroyApp saves the canvas settings and releases it before telling the platform it is done;
 * pauseApp does nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class CMIDlet extends MIDlet{

    /**
     * The initializer sets this true, but the constructor sets it false, so the first startApp
     * builds the canvas.
     */
    boolean initialized = true;
static long magicNumber = 305419896L;
Display display;
SoccerCanvas soccerCanvas;
    private static boolean isMasTrialStarted = false;

    protected void startApp() throws MIDletStateChangeException {
                    mas_startApp();
    }

        private void initCanvas() {
                soccerCanvas = new SoccerCanvas(CMIDlet.this);
                display.setCurrent(soccerCanvas);
                soccerCanvas.loadAssets();
                // The canvas runs on its own thread only after its assets are loaded.
                new Thread(soccerCanvas).start();
                initialized = true;
        }

    protected void destroyApp(boolean unconditional){
        soccerCanvas.saveSettings();
        soccerCanvas.release();
        notifyDestroyed();
    }
    protected void pauseApp(){
    }

    /**
     * Takes the Display only on the first call. Builds and shows the canvas only while initialized
     * is false. Any exception is swallowed, so startApp never throws.
     */
    protected void mas_startApp() throws MIDletStateChangeException{
        if(display == null){

                display = Display.getDisplay(CMIDlet.this);

}
                try{
                if(!initialized)
                                initCanvas();
                }catch(Exception ex){
            }
    }

    public CMIDlet(){
         // This overrides the field initializer so that startApp calls initCanvas once.
         initialized=false;
    }
}
