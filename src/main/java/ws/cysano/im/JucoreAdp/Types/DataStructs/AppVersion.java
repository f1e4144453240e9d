package ws.cysano.im.JucoreAdp.Types.DataStructs;

/**
 * The app's version as the core reports it to the server.
 */
public class AppVersion {
	public int major;
	public int minor;
	public int build;
}
