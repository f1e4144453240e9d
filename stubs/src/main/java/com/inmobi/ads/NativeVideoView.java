/*
 * Stand-in for InMobi's NativeVideoView (com.inmobi.ads), the texture view that plays a native
 * video ad of an ad network that can't be reached here. It plays nothing: it keeps the surface
 * it is given, and a player that only tracks its state (opened 2, playing 3, paused 4, error -1)
 * and position. The short names are the SDK's own, as the app's ad code (app.ads.core) calls them.
 */
package com.inmobi.ads;

import android.content.Context;
import android.view.Surface;
import android.view.TextureView;

public class NativeVideoView extends TextureView {

	/** Told of a playback error code. */
	public interface a_2 {
		void a(int errorCode);
	}

	/** Told of a change of playback state. */
	public interface b_2 {
		void a(int state);
	}

	/** Told of a playback quartile reached. */
	public interface c_2 {
		void a(int quartile);
	}

	/** The player: d is the state it is asked to reach, e the state it is in. */
	public static final class Player {
		public int d;
		public int e;
		int position;
	}

	/** The on-screen playback controls. */
	public static final class Controller {

		/** Hides the controls; this view has none to show. */
		public void b() {
		}
	}

	private Surface surface;
	private Player player;
	private Controller controller;
	private a_2 errorListener;
	private int bufferPercent;

	public NativeVideoView(Context context) {
		super(context);
	}

	/** The log tag. */
	public static String f() {
		return "NativeVideoView";
	}

	public static a_2 g(NativeVideoView view) {
		return view.errorListener;
	}

	public static Player c(NativeVideoView view) {
		return view.player;
	}

	public static Controller e(NativeVideoView view) {
		return view.controller;
	}

	public static Surface j(NativeVideoView view) {
		return view.surface;
	}

	public static void a(NativeVideoView view, Surface surface) {
		view.surface = surface;
	}

	/** Opens the video once the surface is there: the player is ready to play. */
	public static void i(NativeVideoView view) {
		if (view.surface != null) {
			view.player = new Player();
			view.player.e = 2;
			view.player.d = 2;
		}
	}

	/** Keeps how much of the video is buffered, in percent. */
	public static void c(NativeVideoView view, int percent) {
		view.bufferPercent = percent;
	}

	/** After an error: the player stays, in its error state, until released. */
	public static void h(NativeVideoView view) {
		if (view.player != null) {
			view.player.d = -1;
			view.player.e = -1;
		}
	}

	/** Releases the player. */
	public void c() {
		player = null;
	}

	/** Seeks to a position in milliseconds. */
	public void a(int position) {
		if (player != null) {
			player.position = position;
		}
	}

	public void start() {
		if (player != null && player.e != -1) {
			player.e = 3;
			player.d = 3;
		}
	}

	public void pause() {
		if (player != null && player.e == 3) {
			player.e = 4;
			player.d = 4;
		}
	}
}
