/*
 * Holds a fixed, distinct id for each view. PlayerViewFactory sets these ids, and the player and
 * the tests look the same views up with findViewById. Two equal values would make a lookup return
 * the wrong view.
 */
package welrenex;

/**
 * The ids of the player's views, set by PlayerViewFactory.
 */
public class ResourceIds {
	public static final int videoView = 0x7f0b0001;
	public static final int closeButton = 0x7f0b0002;
	public static final int timeText = 0x7f0b0003;
	public static final int seekBar = 0x7f0b0004;
	public static final int volumeBar = 0x7f0b0005;
	public static final int controls = 0x7f0b0006;
	public static final int muteButton = 0x7f0b0007;
	public static final int replayButton = 0x7f0b0008;
	public static final int playPauseButton = 0x7f0b0009;
	public static final int forwardButton = 0x7f0b000a;
}
