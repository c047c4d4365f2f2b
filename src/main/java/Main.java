import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet{
	private Display display = Display.getDisplay(this);
	private GameCanvas gameScreen = new GameCanvas( this );
	
	public final void startApp() {
		display.setCurrent(this.gameScreen);
	}

	public final void pauseApp() {
		// Suspending in one of these states drops the pending key, flags the task runner as paused
		// and switches to state 50.
		if (GameCanvas.state == 1 || GameCanvas.state == 15 || GameCanvas.state == 16 || GameCanvas.state == 17 || GameCanvas.state == 18) {
			GameCanvas.pressedKey = 0;
			GameCanvas.taskRunner.paused = true;
			GameCanvas.state = 50;
		}
	}
	
	public final void destroyApp(boolean unconditional) {}
}
