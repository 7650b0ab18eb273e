/*
 * Sets up a fixed-portrait 540×960 camera whose aspect RatioResolutionPolicy keeps on any screen,
 * and turns on sound and music support. It then starts the game with InitialScene, which it also
 * records through appendScene.
 */
package ae.dornerix.ThCard;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;

/**
 * 起動Activity
 */
public class GameActivity extends MultiSceneActivity {

	private static final int CAMERA_WIDTH = 540;
	private static final int CAMERA_HEIGHT = 960;

	@Override
	public EngineOptions onCreateEngineOptions() {
		Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		EngineOptions options = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
		// Both flags must be on before the scenes' MusicFactory and SoundFactory calls can create
		// audio.
		options.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return options;
	}

	@Override
	protected void onCreateResources() {
	}

	@Override
	protected Scene onCreateScene() {
		InitialScene scene = new InitialScene(this);
		appendScene(scene);
		return scene;
	}
}
