import javax.microedition.midlet.MIDlet;

/**
 * PlatformLinkThread.java
 *
 * Background thread that calls
 * {@link MIDlet#platformRequest(String)} to open an external URL
 * through the device's native browser. After returning it clears
 * {@code Game.linkPending} (unless {@code forwardLink} is set) and
 * calls back into the host {@link GameScreen}.
 *
 * <p>The URL is chosen by the constructor used:
 * {@link #PlatformLinkThread(GameScreen)} or
 * {@link #PlatformLinkThread(int, GameScreen)}.
 */
public final class PlatformLinkThread extends Thread {
	/**
	 * The URL to be launched via {@code platformRequest}. Set by the
	 * matching constructor.
	 */
	private String url = "";

	/**
	 * The {@link GameScreen} that owns this thread. Called back once
	 * the platform request returns.
	 */
	private GameScreen screen = null;

	/**
	 * Whether the request targets the forwarding URL. Used by
	 * {@link #run()} to decide whether to clear {@code Game.linkPending}
	 * after returning.
	 */
	private boolean forwardLink = false;

	/* Constructor */
	public PlatformLinkThread(GameScreen screen0) {
		screen = screen0;
		url = "http://3g.portal.example/forward.jsp?from=kjavagame&bid=4";
		forwardLink = true;
	}

	public PlatformLinkThread(int i, GameScreen screen0) {
		screen = screen0;
		url = "http://g.3g.portal.example/g/s?aid=g_arenaIndex&cid=gamefile";
	}

	/* -------------------------------------------------------------------------
	 * run
	 * -----------------------------------------------------------------------*/

	public final void run() {
		try {
			((MIDlet) GameMIDlet.instance).platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!forwardLink) {
			Game.linkPending = false;
		}

		screen.leave(true, true);
	}
}
