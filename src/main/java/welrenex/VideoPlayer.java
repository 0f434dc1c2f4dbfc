/*
 * Builds a video player view inside the given container and wires its controls to the listener
 * classes of this package. The constructor inflates the layout through PlayerViewFactory, sets the
 * uri, adds the view and attaches listeners. Those listeners share this object's state: the muted
 * flag, the saved volume, the hider and two executors. Icon changes follow one path, where a
 * loader run on ioExecutor loads the drawable and posts a setter to handler. The hider, a
 * ProgressUpdater, runs on workExecutor to show progress and then hide the controls.
 */
package welrenex;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.welrenex.engine.CoreValues;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class VideoPlayer {


	public final ViewGroup container;
	public final Context context;
	public final Handler handler;

	public final VideoView videoView;

	public final ImageLoaderHub imageLoaders;

	public final Executor workExecutor;
	public final Executor ioExecutor;

	/**
	 * Always the ProgressUpdater built in the constructor; executing it shows progress for about 3
	 * s and then hides the controls.
	 */
	public final Runnable hider;


	public final View rootView;

	public final ImageButton playPauseButton;

	/**
	 * onPrepared calls the constructor argument, not this field, and is only installed when that
	 * argument is non-null, so reassigning the field later changes nothing.
	 */
	public Callback<Void, VideoPlayer> preparedCallback;
	/**
	 * Read by CompletionListener on each completion, so a later assignment takes effect.
	 */
	public Callback<Void, VideoPlayer> completionCallback;
	/**
	 * Optional hook run on every touch of the video view; set through setListener.
	 */
	public Callback<Void, Void> listener;


	/**
	 * Volatile so a write on one thread is seen by others; toggled by MuteListener and read by the
	 * touch, mute and completion listeners.
	 */
	public volatile boolean muted;
	/**
	 * Stream volume MuteListener restores when the flag turns true; it starts as the volume at
	 * construction and is replaced each time the flag turns false.
	 */
	public volatile int savedVolume;
	public final int minVolume;
	public final int maxHalfVolume;
	public final int primaryColor;

	
	public VideoPlayer(Context context, final ViewHost host, Uri uri,
			Callback<Void, Void> close, final ViewGroup container,
			Handler handler, ExecutorService workService,
			final Callback<Void, Void> closeviewcallback, int primaryColor
			, boolean showButtons) {
		// Delegates with null prepared and completion callbacks and a no-op error callback, so
		// onError can call it without a null check.
		this(context, host, uri, close, container, handler, workService,
				closeviewcallback, null, null, new Callback<Void, Void>() {
					@Override
					public Void apply(Void input) {
						return null;
					}
				}, primaryColor, showButtons);
	}

	public final boolean showButtons;
	/**
	 * Holds closeviewcallback; when it is null the close button is hidden.
	 */
	public Callback<Void, Void> closeCallback;
	
	public VideoPlayer(Context context, final ViewHost host, Uri uri,
			Callback<Void, Void> close, final ViewGroup container,
			Handler handler, final ExecutorService workService,
			final Callback<Void, Void> closeviewcallback,
			Callback<Void, VideoPlayer> preparedCallback,
			Callback<Void, VideoPlayer> completionCallback,
			final Callback<Void, Void> errorCallback, final int primaryColor
			, boolean  showButtons
			){
		
		this.showButtons = showButtons;
		this.completionCallback = completionCallback;

		this.closeCallback = closeviewcallback;
		this.preparedCallback = preparedCallback;

		this.container = container;
		this.handler = handler;
		this.context = context;
		this.primaryColor = primaryColor;


		// Both executors are built on the same workService; every icon loader goes to ioExecutor
		// and every run of the hider to workExecutor.
		ioExecutor = new SerialExecutor(workService);
		workExecutor = ExecutorFactory.create(workService, workService, 1);

		imageLoaders = new ImageLoaderHub(host);
		PlayerViewFactory factory = new PlayerViewFactory(host, context, primaryColor, workService);
		rootView = factory.createView();

		videoView = rootView.findViewById(ResourceIds.videoView);
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {			

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				errorCallback.apply(null);
				Toast.makeText(context, "ERROR WITH VIDEO", Toast.LENGTH_LONG).show();
				// Returning false reports the error as unhandled, which makes the media player
				// also call the completion listener.
				return false;
			}
		});
		if (preparedCallback != null) {
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					preparedCallback.apply(VideoPlayer.this);
				}
			});
		}
		
		ImageButton closeButton = rootView.findViewById(ResourceIds.closeButton);
		final TextView timeText = rootView.findViewById(ResourceIds.timeText);

		final SeekBar seekBar = rootView.findViewById(ResourceIds.seekBar);
		final SeekBar volumeBar = rootView.findViewById(ResourceIds.volumeBar);

		volumeBar.setMax(100);
		volumeBar.setVisibility(View.GONE);
		muted = false;
		// Only a non-null close callback gets a listener; ReturnButtonListener then runs it no
		// sooner than 5 s after the previous click.
		if (closeCallback == null) {
			closeButton.setVisibility(View.GONE);
		} else {
			closeButton.setOnClickListener(new ReturnButtonListener(this,
					closeviewcallback, container, context, handler));
		}

		final View controls = rootView.findViewById(ResourceIds.controls);
		logger.debug("withButtons in vidplayer"+showButtons);
		if (showButtons) {
			controls.setVisibility(View.VISIBLE);
		}
		else
		{
			controls.setVisibility(View.GONE);
		}

		final AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Ten percent of the stream maximum, truncated, but at least 1: a max of 15 gives 1, and a
		// max of 7 gives 0 and so falls back to 1.
		if ((int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * .1) == 0) {
			minVolume = 1;
		} else {
			minVolume = (int) (audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * .1);
		}
		// Half the maximum, truncated: 15 gives 7.
		maxHalfVolume = (int) (audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * .5);
		savedVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		logger.debug("original volume is " + savedVolume + ", minVolume=" + minVolume + ", maxHalfVolume=" + maxHalfVolume);
		// Built after the volume limits and views exist, since ProgressUpdater keeps these views
		// for each run.
		hider = new ProgressUpdater(this, audioManager, volumeBar, handler,
				seekBar, timeText, controls);

		videoView.setVideoURI(uri);


		
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		
		container.addView(rootView, params);
		
		// Each touch shows the controls when showButtons is set, also shows the volume bar when
		// the flag is on, and then runs the hider to hide them again after about 3 s.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (showButtons) {
					controls.setVisibility(View.VISIBLE);

				} else {
					controls.setVisibility(View.GONE);

				}
				logger.debug("postdelaycheck buttonsbottom.visible ");

				if (muted == true&&showButtons) {
					logger
							.debug("postdelaycheck volumebar.visible ");
					volumeBar.setVisibility(View.VISIBLE);
				}

				if (hider != null) {
					logger
							.debug("postdelaycheck execute hider runnable");
					workExecutor.execute(hider);
				}
				if (listener != null) {
					listener.apply(null);
				}

				// Returning false leaves the touch unconsumed, so the view's own handling still
				// runs.
				return false;

			}
		});


		final ImageButton muteButton = rootView.findViewById(ResourceIds.muteButton);
		// The mute button is hidden unless CoreValues.isDemoMode() returns true, but its listener
		// is attached either way.
		if(!CoreValues.isDemoMode()){
			muteButton.setVisibility(View.GONE);
		}
		muteButton.setOnClickListener(new MuteListener(this, handler, muteButton, audioManager, showButtons, controls, volumeBar));
		final ImageButton replayButton = rootView.findViewById(ResourceIds.replayButton);
		playPauseButton = rootView.findViewById(ResourceIds.playPauseButton);
		final ImageButton fwdButton = rootView.findViewById(ResourceIds.forwardButton);

		replayButton.setOnClickListener(new RestartListener(this, handler));
		// Jumps 5000 ms past the current position and calls start only when it was playing before
		// the seek, so a paused video stays paused.
		fwdButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (hider != null) {
					workExecutor.execute(hider);
				}
				boolean playing = videoView.isPlaying();
				videoView.seekTo(videoView.getCurrentPosition() + 5000);
				if (playing) {
					videoView.start();
				}

			}
		});
		// The uri is passed so CompletionListener can set it again for the model it checks.
		videoView.setOnCompletionListener(new CompletionListener(this, seekBar, timeText, showButtons, controls, volumeBar, handler,uri));
		playPauseButton.setOnClickListener(new PlayPauseListener(this, handler));

		volumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onProgressChanged(SeekBar bar, int progress,
							boolean fromUser) {
						if (fromUser) {
							// Maps the bar's 0 to 100 onto the stream range: progress 50 with a
							// max of 15 gives 7.5, truncated to 7.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC,
									(int) (audioManager
											.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (progress / 100.0f)),
									0);
						}

					}
 
					public void onStartTrackingTouch(SeekBar bar) {
						workExecutor.execute(new Runnable() {

							public void run() {
								

							}
						});
					}

					// Releasing the volume bar runs the hider, so the controls hide again about 3
					// s later.
					public void onStopTrackingTouch(SeekBar bar) {
						workExecutor.execute(hider);

					}

				});
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, handler, timeText));
	}

	/**
	 * Posts to handler, so start and the hide scheduling run there rather than on the caller's
	 * thread.
	 */
	public void play() {
		handler.post(new Runnable() {

			public void run() {
				videoView.start();
				scheduleHide();
			}
		});

	}

	/**
	 * Sets the stream to 0 directly; it neither changes the muted flag nor stores the previous
	 * volume, so MuteListener's restore values are untouched.
	 */
	public void mute() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	}

	/**
	 * Posts a task that then executes the hider on workExecutor; nothing is posted when hider is
	 * null.
	 */
	public void scheduleHide() {
		if (hider != null) {
			handler.post(new Runnable() {

				public void run() {
					if (hider != null) {
						workExecutor.execute(hider);
					}
				}
			});
		}
	}

	/**
	 * Posts pause to handler, the same way play posts start.
	 */
	public void pause2() {
		handler.post(new Runnable() {
			public void run() {
				videoView.pause();
			}
		});

	}

	/**
	 * Shows or hides the whole root view, not just the controls bar.
	 */
	public void setControlsVisible(boolean b) {
		if (b) {
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.GONE);
		}

	}

	/**
	 * The touch listener reads this field on each touch, so a new callback applies from the next
	 * touch.
	 */
	public void setListener(Callback<Void, Void> listener) {
		this.listener = listener;
	}

	public VideoView getVideoView() {
		return videoView;
	}

	public static Logger getLogger() {
		return logger;
	}

	/**
	 * These static accessors are how the listener, loader and setter classes read and write this
	 * player's fields.
	 */
	public static VideoView getVideoView(VideoPlayer player) {
		return player.videoView;
	}

	public static boolean isMuted(VideoPlayer player) {
		return player.muted;
	}

	public static Runnable getHider(VideoPlayer player) {
		return player.hider;
	}

	public static Executor getWorkExecutor(VideoPlayer player) {
		return player.workExecutor;
	}

	public static Callback<Void, Void> getListener(VideoPlayer player) {
		return player.listener;
	}

	/**
	 * Returns the value it was given, not the previous one.
	 */
	public static boolean setMuted(VideoPlayer player, boolean muted) {
		player.muted = muted;
		return muted;
	}

	public static ImageLoaderHub getImageLoaders(VideoPlayer player) {
		return player.imageLoaders;
	}

	public static Executor getIoExecutor(VideoPlayer player) {
		return player.ioExecutor;
	}

	/**
	 * A single logger shared by all players and, through getLogger, by the helper classes.
	 */
	public static final Logger logger = LoggerFactory.getLogger(VideoPlayer.class);

	public static int getSavedVolume(VideoPlayer player) {
		return player.savedVolume;
	}

	public static int getMaxHalfVolume(VideoPlayer player) {
		return player.maxHalfVolume;
	}

	public static int getMinVolume(VideoPlayer player) {
		return player.minVolume;
	}

	/**
	 * Returns the volume it was given; MuteListener calls it only when the flag turns false.
	 */
	public static int setSavedVolume(VideoPlayer player, int volume) {
		player.savedVolume = volume;
		return volume;
	}

	public static ImageButton getPlayPauseButton(VideoPlayer player) {
		return player.playPauseButton;
	}

	public static Callback<Void, VideoPlayer> getCompletionCallback(VideoPlayer player) {
		return player.completionCallback;
	}

}
