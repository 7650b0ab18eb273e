// The device stand-in: runs GameActivity under Robolectric and works it as a user would (touch, back key,
// dialogs, time passing), and reads the screen back. The play run and the tests drive the game through it.
package play;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ae.dornerix.ThCard.GameActivity;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.bitmap.AssetBitmapTexture;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class Device {

	private static final float FRAME = 1f / 60;

	private ActivityController<GameActivity> controller;
	private int toasts;
	private AlertDialog handledDialog;

	public GameActivity activity;

	public Device start() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		idle();
		return this;
	}

	public void restart() {
		controller.pause().stop().destroy();
		start();
	}

	/**
	 * Unlike a running engine, time moves only when asked, in fixed 1/60-second frames: 6 seconds
	 * gives 360 updates, and under half a frame gives none.
	 */
	public void waitSeconds(float seconds) {
		for (int i = Math.round(seconds / FRAME); i > 0; i--) {
			activity.getEngine().onUpdate(FRAME);
			idle();
		}
	}

	public void tap(float x, float y) {
		touch(TouchEvent.ACTION_DOWN, x, y);
		touch(TouchEvent.ACTION_UP, x, y);
		idle();
	}

	public void swipe(float x1, float y1, float x2, float y2) {
		touch(TouchEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			activity.getEngine().onUpdate(FRAME);
			touch(TouchEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(TouchEvent.ACTION_UP, x2, y2);
		idle();
	}

	public void hold(float x, float y, float seconds) {
		touch(TouchEvent.ACTION_DOWN, x, y);
		waitSeconds(seconds);
		touch(TouchEvent.ACTION_UP, x, y);
		idle();
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public void type(String text) {
		find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
	}

	public void ok() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	public void cancel() {
		press(DialogInterface.BUTTON_NEGATIVE);
	}

	/** What the current scene shows, in draw order. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		list(activity.getEngine().getScene(), sb);
		return sb.toString();
	}

	/** Toasts shown, links opened and the app closing, since the last call. */
	public List<String> news() {
		List<String> news = new ArrayList<String>();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			news.add("toast: " + ShadowToast.getTextOfLatestToast().trim());
		}
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			news.add("url: " + i.getDataString());
		}
		if (activity.isFinishing()) {
			news.add("app closed");
		}
		return news;
	}

	/** Runs one line of a play script; returns what it prints. */
	public String run(String line) {
		String[] w = line.trim().split("\\s+");
		switch (w[0]) {
		case "wait": waitSeconds(Float.parseFloat(w[1])); return "";
		case "tap": tap(f(w[1]), f(w[2])); return "";
		case "swipe": swipe(f(w[1]), f(w[2]), f(w[3]), f(w[4])); return "";
		case "hold": hold(f(w[1]), f(w[2]), f(w[3])); return "";
		case "key": back(); return "";
		case "type": type(line.trim().substring(5)); return "";
		case "ok": ok(); return "";
		case "cancel": cancel(); return "";
		case "restart": restart(); return "";
		case "screen": return screen();
		default: throw new IllegalArgumentException("unknown line: " + line);
		}
	}

	private static float f(String s) {
		return Float.parseFloat(s);
	}

	/**
	 * The event goes straight to the current scene, with no camera or touch controller between, so
	 * x and y are already scene coordinates; in AndEngine a touch passes from the view through the
	 * engine's touch controller first.
	 */
	private void touch(int action, float x, float y) {
		activity.getEngine().getScene().onSceneTouchEvent(TouchEvent.obtain(x, y, action, 0, null));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog == handledDialog || !dialog.isShowing()) {
			throw new IllegalStateException("no dialog is open");
		}
		return dialog;
	}

	private void press(int which) {
		AlertDialog dialog = dialog();
		handledDialog = dialog;
		dialog.getButton(which).performClick();
		idle();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void list(IEntity parent, StringBuilder sb) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			IEntity e = parent.getChildByIndex(i);
			if (!e.isVisible() || e.getAlpha() <= 0) {
				continue;
			}
			float[] p = e.convertLocalToSceneCoordinates(0, 0);
			if (p[0] >= 540 || p[1] >= 960) {
				continue;
			}
			String at = Math.round(p[0]) + " " + Math.round(p[1]);
			if (e instanceof Text) {
				sb.append("text ").append(at).append(": ")
						.append(((Text) e).getText().toString().replace("\n", " / ")).append('\n');
			} else if (e instanceof ButtonSprite) {
				ButtonSprite b = (ButtonSprite) e;
				sb.append("button ").append(at).append(' ').append(Math.round(b.getWidth())).append('x')
						.append(Math.round(b.getHeight())).append(" tag ").append(b.getTag()).append(' ')
						.append(image(b)).append('\n');
			} else if (e instanceof Sprite && !image((Sprite) e).equals("clear.png")) {
				sb.append("sprite ").append(at).append(' ').append(image((Sprite) e)).append('\n');
			}
			list(e, sb);
		}
	}

	private static String image(Sprite s) {
		return ((AssetBitmapTexture) s.getTextureRegion().getTexture()).getAssetPath();
	}
}
