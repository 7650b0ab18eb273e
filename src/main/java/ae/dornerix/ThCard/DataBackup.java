/*
 * Lets the player upload the local save tables to a backup server, or replace them with data
 * fetched from it, and then return to the menu. A save reads the account row and obtains a
 * server-issued user code if none is stored. dataBackupExe then flattens eight tables into one
 * delimited string and dataBackupHttp posts it. A load asks for the code and password in two
 * chained dialogs, waits one second, fetches the string in dataRestoreHttp and rewrites the tables
 * in one transaction in dataRestoreExe. Results are shown through lastText, whose OK button leads
 * through free to destroy, which closes the database, releases resources and switches to
 * MenuScene.
 */
package ae.dornerix.ThCard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.ui.dialog.StringInputDialogBuilder;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.call.Callback;

/**
 * Button taps arrive through onClick, and every other scene touch is swallowed. effectExeFlg is
 * the shared busy flag: while it is true, a tap only plays the cancel sound, so a save or load
 * cannot be started twice.
 */
public class DataBackup extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener{
	//Font
	private Font fontWhite;
	ITexture droidFontTexture;
	/**
	 * Point size passed to FontFactory when fontWhite is created in init.
	 */
	private final float FONT_SIZE = 21;
	//Background
	private Sprite bgImg;
	//information
	private Sprite informationBox;

	//Menu
	private final int BUTTON_SAVE = 11,
					  BUTTON_LOAD = 12,
					  BUTTON_BACK = 13,
					  LAST_OK = 21;
	/**
	 * Tags 11 to 13 mark the three menu buttons. LAST_OK (21) is set by lastText on a new sprite
	 * stored in buttonBack, so the same field and listener also handle the OK button shown under a
	 * result message.
	 */
	private ButtonSprite buttonBack, buttonSave, buttonLoad;
	/**
	 * Never edited in place: each message change detaches the old Text and attaches a new one at
	 * the same position.
	 */
	private Text infoText;
	//SE
	private Sound pressSound, cancellSound;
	//preferences
	private SharedPreferences pre;
	/**
	 * soundFlg 1 means sound on. soundVolume is treated as a percentage and divided by 100 in
	 * soundChange. The defaults apply when the preferences hold no value.
	 */
	private int soundFlg = 1, soundVolume = 100;
	//SQL
	private Database dbh;
	/**
	 * Opened in the constructor and closed in free. Every query and the restore transaction use
	 * this handle.
	 */
	private SQLiteDatabase db;
	//Handler
	TimerHandler sceneChangeHandler, restoreWaitHandler;
	//flag
	private boolean effectExeFlg = false;
	//ロードデータ
	private String[] loadData;
	  
	//userCode
	private String userCode, userPass, saveData;
	/**
	 * Set only when the load reply starts with "OK". It is checked after the network code finishes
	 * to decide whether dataRestoreExe runs.
	 */
	private boolean restoreOkFlg;
	/**
	 * Copied from user_t in init. Values below 1 make the save button show the tutorial notice
	 * instead of backing up.
	 */
	private int userDemoNo;
	public DataBackup(MultiSceneActivity baseActivity) {
		super(baseActivity);
		dbh = new Database(getBaseActivity());
		db = null;
		// The literal string "null" means no stored value: init replaces a "null" password with a
		// generated one, and a save requests a new code while userCode is still "null".
		userCode = "null";
		userPass = "null";
		saveData = "";
		restoreOkFlg = false;
		userDemoNo = 0;

		// Must be open before init runs, because init reads the account row from user_t.
		db = SQLiteDatabase.openOrCreateDatabase(
				baseActivity.getDatabasePath("ThCard.db"), null);
		init();
	}

	@Override
	public void init() {
		pre = getBaseActivity().getSharedPreferences("PrefrencesFile", Context.MODE_PRIVATE);
		soundFlg = pre.getInt("soundFlg", 1);
		soundVolume = pre.getInt("soundVolume", 100);

		// Applies the stored sound setting at once. Both sounds must already exist here, because
		// soundChange calls setVolume on each.
		soundChange(false);
		//フォント設定
		droidFontTexture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		fontWhite = FontFactory.create(getBaseActivity().getFontManager(), droidFontTexture,
				getBaseActivity().getResourceUtil().getTypeface(), FONT_SIZE, true, Color.rgb(255, 255, 255));
		fontWhite.load();
		//背景準備
		bgImg = getBaseActivity().getResourceUtil().getSprite("bg/background.png");
		bgImg.setPosition(0, 0);
		this.attachChild(bgImg);
		logD("DataBackup_init_informationBox");
		//メッセージ背景準備
		informationBox = getBaseActivity().getResourceUtil().getSprite("bg/information.png");
		informationBox.setPosition(10, 10);
		this.attachChild(informationBox);
		//SQL
		Cursor cursor = null;
		try {
			// Only the first user_t row is read. An empty table leaves the "null" sentinels and
			// userDemoNo at 0, which blocks backup.
			cursor = db.rawQuery("SELECT u.user_code, u.user_password, u.user_demo_no FROM user_t u", null);
			if (cursor.moveToNext()){
				userCode = cursor.getString(0);
				userPass = cursor.getString(1);
				userDemoNo = cursor.getInt(2);
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (userPass.equals("null")) {
			// The generated password is only held in memory until userCodeCreate writes it to
			// user_t together with the new code.
			userPass = userPassCreate();
		}
		
		infoText = new Text(70, 64, fontWhite, "▼データバックアップ"
												+ "\n引き継ぎ用データを生成して"
												+ "\nサーバーに保管します。"
												+ "\n※一部の環境設定は対象外です。"
												+ "\n※極めて稀ですがバックアップ上の"
												+ "\n　データが破損する可能性がございます。"
												+ "\n　引き継ぎ完了まで元端末のデータは"
												+ "\n　保持して頂けますようお願い致します。"
												+ "\n\n\n\n\n\n▼データロード"
												+ "\nサーバーに保管されている"
												+ "\n引き継ぎ用データをロードします。"
												+ "\nデータをロードすると"
												+ "\n現在のデータは全て上書きされます。"
												+ "\n※ロードは２４時間に１回までしか"
												+ "\n　ご利用できませんのでご注意ください。",
												new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		this.attachChild(infoText);
		//バックアップボタンの準備
		buttonSave = getBaseActivity().getResourceUtil().getButtonSprite("button/data/save.png", "button/data/saveP.png");
		buttonSave.setTag(BUTTON_SAVE);
		buttonSave.setPosition(170, 316);
		buttonSave.setOnClickListener(this);
		attachChild(buttonSave);
		// A button only receives touches once its area is registered. buttonDelete undoes this so
		// removed buttons stop reacting.
		registerTouchArea(buttonSave);	
		//ロードボタンの準備
		buttonLoad = getBaseActivity().getResourceUtil().getButtonSprite("button/data/load.png", "button/data/loadP.png");
		buttonLoad.setPosition(170, 670);
		buttonLoad.setTag(BUTTON_LOAD);
		buttonLoad.setOnClickListener(this);
		attachChild(buttonLoad);
		registerTouchArea(buttonLoad);
		//戻るボタンの準備
		buttonBack = getBaseActivity().getResourceUtil().getButtonSprite("button/confirmBack.png", "button/confirmBackP.png");
		buttonBack.setPosition(170, 820);
		buttonBack.setTag(BUTTON_BACK);
		buttonBack.setOnClickListener(this);
		attachChild(buttonBack);
		registerTouchArea(buttonBack);		
	}

	@Override
	public void onClick(ButtonSprite sprite, float touchX, float touchY) {
		// Busy: an operation is running or the scene is closing, so the tap is ignored apart from
		// the sound.
		if(effectExeFlg){
			cancellSound.play();
		}else if(sprite.getTag() == BUTTON_BACK){
			//BACKボタン
			effectExeFlg = true;
			cancellSound.play();
			// Removes all three buttons and their touch areas before leaving, so nothing else can
			// be tapped during the one-second close delay.
			buttonDelete();
			free();
		}else if(sprite.getTag() == BUTTON_SAVE){
			//SAVEボタン
			pressSound.play();
			buttonDelete();
			// Tutorial not finished: the notice is shown through lastText, which leaves
			// effectExeFlg false so its OK button can be tapped.
			if (userDemoNo < 1) {
				lastText("データバックアップは"
						+ "\nチュートリアルを完了すると"
						+ "\nご利用頂けるようになります。");
			}else{
				effectExeFlg = true;
				infoText.detachSelf();
				infoText = new Text(70, 80, fontWhite, "データバックアップ中です。"
						+ "\n今しばらくお待ちください。",
						new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
				this.attachChild(infoText);
				// With no stored code, a code is requested first; userCodeCreate then calls
				// dataBackupExe itself on success.
				if(userCode.equals("null")){
					userCodeCreate();
				}else{
					dataBackupExe();
				}
			}
		}else if(sprite.getTag() == BUTTON_LOAD){
			//LOADボタン
			effectExeFlg = true;
			pressSound.play();
			buttonDelete();
			infoText.detachSelf();
			infoText = new Text(70, 80, fontWhite, "データロード中です。"
					+ "\n今しばらくお待ちください。",
					new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
			this.attachChild(infoText);
			// Nothing is fetched yet; the ID dialog, then the password dialog, then a one-second
			// timer lead to dataRestoreHttp.
			idInputDialogBuilder();
		}else if(sprite.getTag() == LAST_OK){
			//OKボタン
			buttonBack.detachSelf();
			unregisterTouchArea(buttonBack);
			pressSound.play();
			free();
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
		// Returning true marks every scene touch as handled; the buttons get their taps through
		// their own registered touch areas.
		return true;
	}
	
	/**
	 * Sets the busy flag so taps during the close delay do nothing, then closes the database and
	 * helper before destroy releases the graphics.
	 */
	public void free(){
		effectExeFlg = true;
		pre = null;
		db.close();
		db = null;
		dbh.close();
		dbh = null;
		destroy();
	}
	
    public void destroy(){
    	try {
			// Detaching and disposing entities and changing the scene are posted to the engine's
			// update thread, so they happen between frames rather than during one.
			getBaseActivity().runOnUpdateThread(new Runnable() {
		    	@Override
		        public void run()
		        {
		    		/*
		    		 * ここで開放処理を行う。
		    		 */
		    		//デフォルトテクスチャのフォント
		        	fontWhite.unload();
			        fontWhite = null;
		        	//背景
		            bgImg.detachSelf();
		            bgImg.dispose();
		            bgImg = null;

		            //information
		            informationBox.detachSelf();
		            informationBox.dispose();
		            informationBox = null;

		    		buttonLoad.dispose();
		    		buttonLoad = null;
		    		buttonSave.dispose();
		    		buttonSave = null;
		    		buttonBack.dispose();
		    		buttonBack = null;

		    		infoText.detachSelf();
		    		infoText.dispose();
		    		infoText = null;
		    		
		    		loadData = null;
		    		//Scene破棄

		    		final MenuScene nextScene = new MenuScene(getBaseActivity());
					getBaseActivity().getEngine().setScene(nextScene);
		        }
		    });
		} catch (Exception e) {
			logD("Error:" + e.toString());
		}
		// One second later the sounds and the whole sound pool are released, and MenuScene is set
		// as the engine's scene. The handler fields are cleared here.
		registerUpdateHandler(sceneChangeHandler = new TimerHandler(1.0f, new ITimerCallback(){
    		@Override
    		public void onTimePassed(TimerHandler timerHandler){
				sceneChangeHandler = null;
				restoreWaitHandler = null;
				pressSound.release();
				pressSound = null;
				cancellSound.release();
				cancellSound = null;
				//サウンドプールを開放
				getBaseActivity().getSoundManager().releasePool();
				final MenuScene nextScene = new MenuScene(getBaseActivity());
				getBaseActivity().getEngine().setScene(nextScene);
		   	}
		}));
 
    }
    
	@Override
	public void prepareSoundAndMusic() {
		try {
			pressSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem49.ogg");
			cancellSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem43.ogg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passing true, or having soundFlg other than 1, mutes both sounds. Otherwise the volume is
	 * the percentage divided by 100: for example 40 gives 0.4f and 100 gives 1.0f.
	 */
	public void soundChange(boolean flg){
		if(soundFlg == 1 && flg == false){
			float vol = (float)soundVolume/100;
			pressSound.setVolume(vol);
			cancellSound.setVolume(vol);
		}else{
			pressSound.setVolume(0.0f);
			cancellSound.setVolume(0.0f);
		}
	}

	/**
	 * インフォメーションを[text]に差し替え、OKボタンを表示する。
	 */
	private void lastText(String text){
		// Clears the busy flag so the new OK button can be tapped. buttonBack is reassigned to the
		// OK sprite tagged LAST_OK, and onClick routes that tag to free.
		effectExeFlg = false;
		infoText.detachSelf();
		infoText = new Text(70, 80, fontWhite, text,
											new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		this.attachChild(infoText);
		buttonBack = getBaseActivity().getResourceUtil().getButtonSprite("button/confirmOk.png", "button/confirmOkP.png");
		buttonBack.setPosition(170, 600);
		buttonBack.setTag(LAST_OK);
		buttonBack.setOnClickListener(this);
		attachChild(buttonBack);
		registerTouchArea(buttonBack);
	}

	/**
	 * ログ出力
	 * @param msg
	 */
	private void logD(String msg) {
		Log.d("Debug", msg);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
	
	/**
	 * Detaching alone would leave the invisible buttons tappable, so each touch area is
	 * unregistered as well.
	 */
	private void buttonDelete(){
		buttonLoad.detachSelf();
		unregisterTouchArea(buttonLoad);
		buttonSave.detachSelf();
		unregisterTouchArea(buttonSave);
		buttonBack.detachSelf();
		unregisterTouchArea(buttonBack);
	}
	
	/**
	 * userCodeの作成
	 */
	private void userCodeCreate(){
		try {
			// Sends the locally generated password as a form field. The reply is the status and
			// the issued code joined by "/", for example "OK/abc123", which gives the code
			// "abc123".
			String data = "user_pw=" + userPass;
			
			URL url = new URL("https://backup.example/com/arcolle/idIssue6.html");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(data);
			wr.close();
			con.connect();
			
	        int status = con.getResponseCode();		
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				String[] result = sb.toString().split("/");

				if (result[0].equals("OK")) {
					userCode = result[1];
					// The UPDATE has no WHERE clause, so the code and password are written to
					// every user_t row. init reads them from there on later visits, and the backup
					// then proceeds with the new code.
					db.execSQL("UPDATE user_t SET user_code=?, user_password=?",
								new Object[] { userCode, userPass });
					dataBackupExe();
				}else{
					lastText("Error_userCodeCreate_1\n\nデータバックアップに失敗しました。\nお手数ですが再操作をお願いします。");
					return;
				}
				
			} else {
				con.getErrorStream();
				lastText("Error_userCodeCreate_2\n\nデータバックアップに失敗しました。\nお手数ですが再操作をお願いします。");
				return;
			}

		} catch (Exception e) {
			// Covers connection and I/O failures, and also an "OK" reply with no part after "/",
			// where result[1] throws.
			lastText("Error_userCodeCreate_3\n\nデータバックアップに失敗しました。\nお手数ですが再操作をお願いします。");
		}
	}
	
	/**
	 * Builds an 8-character password from 35 characters: the 25 lowercase letters other than 'l'
	 * plus 10 digits. Each nextInt(35) picks an index from 0 to 34, giving 35^8 possible results.
	 */
	private String userPassCreate(){
        // ユーザが認識可能な文字だけを使う
        final String seeds = "abcdefghijkmnopqrstuvwxyz0123456789";

        // 出力する文字列長を準備
        final int PASS_LEN = 8;

        final SecureRandom random = new SecureRandom();
        final StringBuilder sb = new StringBuilder(PASS_LEN);
        for (int i=0; i<PASS_LEN; i++) {
            sb.append(seeds.charAt(random.nextInt(seeds.length())));
        }
        return sb.toString();
	}
	
	/**
	 * Serialises eight tables into saveData. Sections are separated by "#", rows within a section
	 * by ":", and fields within a row by "_". Sections come in the order user_t, user_unit_t,
	 * user_party_t, user_party_name_t, user_item_t, user_quest_t, user_buy_log, discharge_t.
	 * dataRestoreExe relies on this order.
	 */
	public void dataBackupExe(){
		StringBuilder sb = new StringBuilder();
		StringBuilder sbData = new StringBuilder();
		Cursor cursor = null;
		sb.setLength(0);
		sb.append("SELECT u.user_id");
		sb.append(", u.user_name");
		sb.append(", u.user_money");
		sb.append(", u.user_stone");
		sb.append(", u.user_ap");
		sb.append(", u.user_bp");
		sb.append(", u.user_pre_ap_time");
		sb.append(", u.user_pre_ap_stamp");
		sb.append(", u.user_difficult");
		sb.append(", u.user_quest_id");
		sb.append(", u.user_quest_status");
		sb.append(", u.user_demo_no");
		sb.append(", u.user_gacha_pt");
		sb.append(", u.user_etc_1");
		sb.append(", u.user_etc_2");
		sb.append(", u.user_etc_3");
		sb.append(", u.user_etc_4");
		sb.append(", u.user_etc_5");
		sb.append(", u.user_etc_6");
		sb.append(", u.user_etc_7");
		sb.append(", u.user_etc_8");
		sb.append(", u.user_etc_9");
		sb.append(" FROM user_t u");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			while (cursor.moveToNext()) {
		    	// The 22 indexes follow the SELECT list. Index 1 (name) and index 6 (pre_ap_time)
		    	// are read as strings; all the others are read with getInt.
		    	for (int i = 0; i < 22; i++) {
		    		if (i != 0) {
		    			sbData.append("_");
		    		}
		    		if (i == 1) {
		    			String userName = cursor.getString(i);
		    			//文字列チェック
			        	userName = userName.replaceAll("_", "").replaceAll(":", "")
			                    	.replaceAll("'", "").replaceAll("\"", "")
			                    	.replaceAll("#", "");
		    			sbData.append(userName);
		    		}else if(i == 6) {
		    			String oldTime = cursor.getString(i);
		    			sbData.append(oldTime);
		    		}else{
			    		int data = cursor.getInt(i);
			    		sbData.append(data);
		    		}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The "#" is added even when a table is empty, giving "##", so each section keeps a fixed
		// position for the split in dataRestoreHttp.
		sbData.append("#");
		sb.setLength(0);
		sb.append("SELECT u.unit_id");
		sb.append(", u.get_no");
		sb.append(", u.rank");
		sb.append(", u.max_lv");
		sb.append(", u.lv");
		sb.append(", u.exp");
		sb.append(", u.hp");
		sb.append(", u.atk");
		sb.append(", u.range");
		sb.append(", u.cost");
		sb.append(", u.equip_1");
		sb.append(", u.equip_2");
		sb.append(", u.equip_3");
		sb.append(", u.equip_4");
		sb.append(", u.equip_5");
		sb.append(", u.etc_1");
		sb.append(", u.etc_2");
		sb.append(", u.etc_3");
		sb.append(", u.etc_4");
		sb.append(", u.etc_5");
		sb.append(" FROM user_unit_t u ORDER BY u.unit_id ASC");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			// First-row flag: ":" goes before every row except the first, so rows A, B and C
			// become "A:B:C".
			int i = 0;
			while (cursor.moveToNext()) {
				if (i != 0) {
					sbData.append(":");
				}
		    	// All 20 unit columns are read as integers, in SELECT order.
		    	for (int j = 0; j < 20; j++) {
		    		if (j != 0) {
		    			sbData.append("_");
		    		}
		    		int data = cursor.getInt(j);
		    		sbData.append(data);
				}
		    	i = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		sbData.append("#");
		sb.setLength(0);
		sb.append("SELECT u.party_no");
		sb.append(", u.sort_no");
		sb.append(", u.unit_id");
		sb.append(" FROM user_party_t u");
		// Rows are sorted by party and then slot, so the restored rows come back in that order.
		sb.append(" ORDER BY u.party_no ASC, u.sort_no ASC");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			int i = 0;
			while (cursor.moveToNext()) {
				if (i != 0) {
					sbData.append(":");
				}
		    	for (int j = 0; j < 3; j++) {
		    		if (j != 0) {
		    			sbData.append("_");
		    		}
		    		int data = cursor.getInt(j);
		    		sbData.append(data);
				}
		    	i = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		sbData.append("#");
		sb.setLength(0);
		sb.append("SELECT u.party_no");
		sb.append(", u.name");
		sb.append(" FROM user_party_name_t u");
		sb.append(" ORDER BY u.party_no ASC");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			int i = 0;
			while (cursor.moveToNext()) {
				if (i != 0) {
					sbData.append(":");
				}
		    	for (int j = 0; j < 2; j++) {
		    		if (j != 0) {
		    			sbData.append("_");
		    		}
		    		if (j == 1) {
			    		String partyName = cursor.getString(j);
			    		//文字列チェック
			    		partyName = partyName.replaceAll("_", "").replaceAll(":", "")
			                    	.replaceAll("'", "").replaceAll("\"", "")
			                    	.replaceAll("#", "");
			    		sbData.append(partyName);
		    		}else{
			    		int data = cursor.getInt(j);
			    		sbData.append(data);
		    		}
		    	}
		    	i = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		sbData.append("#");
		sb.setLength(0);
		sb.append("SELECT u.item_id");
		sb.append(", u.num");
		sb.append(", u.protect_flg");
		sb.append(" FROM user_item_t u");
		sb.append(" ORDER BY u.item_id ASC");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			int i = 0;
			while (cursor.moveToNext()) {
				if (i != 0) {
					sbData.append(":");
				}
		    	for (int j = 0; j < 3; j++) {
		    		if (j != 0) {
		    			sbData.append("_");
		    		}
		    		int data = cursor.getInt(j);
		    		sbData.append(data);
				}
		    	i = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		sbData.append("#");
		sb.setLength(0);
		sb.append("SELECT u.area_id");
		sb.append(", u.diff");
		sb.append(", u.quest_id");
		sb.append(" FROM user_quest_t u");
		sb.append(" ORDER BY u.quest_id ASC");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			int i = 0;
			while (cursor.moveToNext()) {
				if (i != 0) {
					sbData.append(":");
				}
		    	for (int j = 0; j < 3; j++) {
		    		if (j != 0) {
		    			sbData.append("_");
		    		}
		    		int data = cursor.getInt(j);
		    		sbData.append(data);
				}
		    	i = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		sbData.append("#");
		sb.setLength(0);
		sb.append("SELECT u.user_buy_id");
		sb.append(", u.buy_item");
		sb.append(", u.buy_num");
		sb.append(", u.buy_token");
		sb.append(", u.day");
		sb.append(" FROM user_buy_log u");
		sb.append(" ORDER BY u.user_buy_id ASC");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			int i = 0;
			while (cursor.moveToNext()) {
				if (i != 0) {
					sbData.append(":");
				}
		    	for (int j = 0; j < 5; j++) {
		    		if (j != 0) {
		    			sbData.append("_");
		    		}
		    		// buy_token is the only column in this table kept as a string, and restore
		    		// inserts it back unparsed.
		    		if (j == 3) {
			    		String data = cursor.getString(j);
			    		sbData.append(data);
		    		}else{
			    		int data = cursor.getInt(j);
			    		sbData.append(data);
		    		}
				}
		    	i = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		sbData.append("#");
		sb.setLength(0);
		sb.append("SELECT u.discharge_id");
		sb.append(", u.rare");
		sb.append(", u.discharge_no");
		sb.append(" FROM  discharge_t u");
		sb.append(" ORDER BY u.discharge_id ASC");
		try {
			cursor = db.rawQuery(sb.toString(), null);
			int i = 0;
			while (cursor.moveToNext()) {
				if (i != 0) {
					sbData.append(":");
				}
		    	for (int j = 0; j < 3; j++) {
		    		if (j != 0) {
		    			sbData.append("_");
		    		}
		    		if (j == 3) {
			    		String data = cursor.getString(j);
			    		sbData.append(data);
		    		}else{
			    		int data = cursor.getInt(j);
			    		sbData.append(data);
		    		}
				}
		    	i = 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Passed to dataBackupHttp through the field, not as a parameter.
		saveData = sbData.toString();
		dataBackupHttp();
	}

	/**
	 * Replaces all user tables with the fetched sections inside one transaction. The code and
	 * password typed in the dialogs become the stored account credentials. Any SQLException,
	 * including a bad number from sqlInteger, leaves the previous data in place and shows an
	 * error.
	 */
	public void dataRestoreExe(){
		StringBuilder sb = new StringBuilder();
		// The drop, the recreate and every insert share this transaction. Without
		// setTransactionSuccessful, endTransaction rolls back everything done in it.
		db.beginTransaction();
		boolean errFlg = false;
		try {
			dbh.userDataDrop(db);
			dbh.userDataCreate(db);
			// Length checks let a reply with fewer sections restore only what it contains, leaving
			// the recreated tables empty for the rest.
			if (1 < loadData.length) {
				String[] userData = loadData[1].split("_");
				List<Object> args = new ArrayList<Object>();
				sb.append("INSERT INTO user_t VALUES (?");
				args.add(sqlInteger(userData[0]));
				// ユーザーコードとパスワードはバインド引数で渡す
				sb.append(", ?");
				// The code and password from the dialogs are inserted after the id. The row
				// therefore gets 24 values: the 22 backup fields plus these two.
				args.add(userCode);
				sb.append(", ?");
				args.add(userPass);
				sb.append(", ?");
				args.add(userData[1]);
		    	// Fields 2 to 5 are parsed as numbers, field 6 (pre_ap_time) is inserted as the
		    	// string it was saved as, and fields 7 to 21 are numbers again.
		    	for (int j = 2; j <= 5; j++) {
		    		sb.append(", ?");
		    		args.add(sqlInteger(userData[j]));
				}
	    		sb.append(", ?");
	    		args.add(userData[6]);
		    	for (int j = 7; j < 22; j++) {
		    		sb.append(", ?");
		    		args.add(sqlInteger(userData[j]));
				}
		    	sb.append(");");
		    	String sql = sb.toString();
		    	db.execSQL(sql, args.toArray());
				logD(sql);
			}
			// The empty-section check matters because "".split(":") yields one empty string, which
			// sqlInteger would reject and so fail the whole restore.
			if (2 < loadData.length && !loadData[2].isEmpty()) {
				String[] userUnitData = loadData[2].split(":");
				for (int i = 0; i < userUnitData.length; i++) {
					sb.setLength(0);
					String[] data = userUnitData[i].split("_");
					// Twenty placeholders and twenty parsed values, the same column count that
					// dataBackupExe writes for each unit row.
					Object[] args = new Object[20];
					sb.append("INSERT INTO user_unit_t VALUES (?");
					args[0] = sqlInteger(data[0]);
			    	for (int j = 1; j < 20; j++) {
			    		sb.append(", ?");
			    		args[j] = sqlInteger(data[j]);
					}
			    	sb.append(");");
			    	String sql = sb.toString();
			    	logD(sql);
			    	db.execSQL(sql, args);
				}
			}
			if (3 < loadData.length && !loadData[3].isEmpty()) {
				String[] userPartyData = loadData[3].split(":");
				for (int i = 0; i < userPartyData.length; i++) {
					String[] data = userPartyData[i].split("_");
					sb.setLength(0);
					sb.append("INSERT INTO user_party_t VALUES (?, ?, ?");
			    	sb.append(");");
			    	String sql = sb.toString();
			    	logD(sql);
			    	db.execSQL(sql, new Object[] { sqlInteger(data[0]), sqlInteger(data[1]), sqlInteger(data[2]) });
				}
			}
			if (4 < loadData.length && !loadData[4].isEmpty()) {
				String[] userPartyNameData = loadData[4].split(":");
				for (int i = 0; i < userPartyNameData.length; i++) {
					String[] data = userPartyNameData[i].split("_");
					sb.setLength(0);
					sb.append("INSERT INTO user_party_name_t VALUES (?, ?");
			    	sb.append(");");
			    	String sql = sb.toString();
			    	logD(sql);
			    	// The party name stays a string; only the party number is parsed.
			    	db.execSQL(sql, new Object[] { sqlInteger(data[0]), data[1] });
				}
			}
			if (5 < loadData.length && !loadData[5].isEmpty()) {
				String[] userItemData = loadData[5].split(":");
				for (int i = 0; i < userItemData.length; i++) {
					String[] data = userItemData[i].split("_");
					sb.setLength(0);
					sb.append("INSERT INTO user_item_t VALUES (?, ?, ?");
			    	sb.append(");");
			    	String sql = sb.toString();
			    	logD(sql);
			    	db.execSQL(sql, new Object[] { sqlInteger(data[0]), sqlInteger(data[1]), sqlInteger(data[2]) });
				}
			}
			if (6 < loadData.length && !loadData[6].isEmpty()) {
				String[] userQuestData = loadData[6].split(":");
				for (int i = 0; i < userQuestData.length; i++) {
					String[] data = userQuestData[i].split("_");
					sb.setLength(0);
					sb.append("INSERT INTO user_quest_t VALUES (?, ?, ?");
			    	sb.append(");");
			    	String sql = sb.toString();
			    	logD(sql);
			    	db.execSQL(sql, new Object[] { sqlInteger(data[0]), sqlInteger(data[1]), sqlInteger(data[2]) });
				}
			}
			if (7 < loadData.length && !loadData[7].isEmpty()) {
				String[] userBuyLogData = loadData[7].split(":");
				for (int i = 0; i < userBuyLogData.length; i++) {
					String[] data = userBuyLogData[i].split("_");
					sb.setLength(0);
					sb.append("INSERT INTO user_buy_log VALUES (?, ?, ?, ?, ?");
			    	sb.append(");");
			    	String sql = sb.toString();
			    	logD(sql);
			    	// Field 3 (buy_token) is bound as a string, matching how dataBackupExe wrote
			    	// it.
			    	db.execSQL(sql, new Object[] { sqlInteger(data[0]), sqlInteger(data[1]), sqlInteger(data[2]),
			    			data[3], sqlInteger(data[4]) });
				}
			}
			if (8 < loadData.length && !loadData[8].isEmpty()) {
				String[] userDischargeData = loadData[8].split(":");
				for (int i = 0; i < userDischargeData.length; i++) {
					String[] data = userDischargeData[i].split("_");
					sb.setLength(0);
					sb.append("INSERT INTO discharge_t VALUES (?, ?, ?");
			    	sb.append(");");
			    	String sql = sb.toString();
			    	logD(sql);
			    	db.execSQL(sql, new Object[] { sqlInteger(data[0]), sqlInteger(data[1]), sqlInteger(data[2]) });
				}
			}
			sb.setLength(0);
			// Overwrites the data column of every user_battle_t row as part of the same
			// transaction.
			sb.append("UPDATE user_battle_t SET data=\"NULL\"");
			db.execSQL(sb.toString());
			// Reached only if every statement succeeded; otherwise the catch sets errFlg and the
			// finally block rolls back.
			db.setTransactionSuccessful();
		}catch(SQLException e){
			e.printStackTrace();
			errFlg = true;
		}finally{
			db.endTransaction();
		}
		if (errFlg) {
			lastText("\nError_DataRestoreExe\n\nデータロードに失敗しました。\n"
					+ "お手数ですが、\n再操作をお願いします。");
		}else{
			lastText("\nデータロードが完了しました。\n\nID："
					+ userCode + "\nパスワード："
					+ userPass);
		}
	}
	
	/**
	 * Trims the field and parses it as a Long; for example " 42" gives 42. A non-numeric field is
	 * rethrown as SQLException so the catch in dataRestoreExe rolls back the restore.
	 */
	private static Long sqlInteger(String value) {
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("invalid number: " + value);
		}
	}

	private void dataBackupHttp(){
		try {
			// Each value is URL-encoded because saveData contains "#", ":" and "_", and "#" or "&"
			// sent raw would break the form body.
			String data = "user_id=" + URLEncoder.encode(userCode, "UTF-8") + "&"
						+ "user_pw=" + URLEncoder.encode(userPass, "UTF-8") + "&"
						+ "data" + "=" + URLEncoder.encode(saveData, "UTF-8");
			URL url = new URL("https://backup.example/com/arcolle/saveData.html");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(data);
			wr.close();
			con.connect();
			
	        int status = con.getResponseCode();		
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				// The reply's first "/"-separated part must be exactly "OK"; any other reply shows
				// error 1.
				String[] result = sb.toString().split("/");

				if (result[0].equals("OK")) {
					lastText("バックアップデータを更新しました。"
								+"\n\nID："+ userCode
								+"\nパスワード：" + userPass
								+"\n\nIDとパスワードは"
								+"\nスクリーンショットなどを利用して"
								+"\n必ず記録しておいて下さい。"
								+"\n\nなおIDおよびパスワード紛失には"
								+"\n対応致しかねますのでご注意ください。");
				}else{
					lastText("Error_dataBackupHttp_1\n\nデータバックアップに失敗しました。\nお手数ですが再操作をお願いします。");
				}
				
			} else {
				con.getErrorStream();
				lastText("Error_dataBackupHttp_2\n\nデータバックアップに失敗しました。\nお手数ですが再操作をお願いします。");
			}

		} catch (Exception e) {
			lastText("Error_dataBackupHttp_3\n\nデータバックアップに失敗しました。\nお手数ですが再操作をお願いします。");
		}
	}

	/**
	 * Runs from the one-second timer started in dataRestoreHttpBefore. The code and password sent
	 * are the values typed in the dialogs.
	 */
	private void dataRestoreHttp(){
		try {
			String data = "user_id=" + userCode + "&"
					   + "user_pw=" + userPass;
			
			URL url = new URL("https://backup.example/com/arcolle/loadData.html");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(data);
			wr.close();
			con.connect();
			
	        int status = con.getResponseCode();		
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				// The reply is split on "#": index 0 is the status, and for "OK" indexes 1 to 8
				// are the sections in the order dataBackupExe writes them.
				loadData = sb.toString().split("#");
				if (loadData[0].equals("OK")) {
					restoreOkFlg = true;
				}else if (loadData[0].equals("NG")) {
					String time = loadData[1];
					if (time == null) {
						time = "";
					}
					lastText("Error_dataRestoreHttp_1\n\nデータロードに失敗しました。"
								+"\nお手数ですが再度操作をお願いします。"
								+"\n\n※２４時間以内ロード回数："
								+ time);
				}else{
					lastText("Error_dataRestoreHttp_12\n\nデータロードに失敗しました。\nお手数ですが再度操作をお願いします。");
				}
				
			} else {
				con.getErrorStream();
				lastText("Error_dataRestoreHttp_2\n\nデータロードに失敗しました。\nお手数ですが再度操作をお願いします。");
			}

		} catch (Exception e) {
			lastText("Error_dataRestoreHttp_3\n\nデータロードに失敗しました。\nお手数ですが再度操作をお願いします。");
		}
		// Kept outside the try, so a failure inside dataRestoreExe is not reported with the
		// network error message.
		if (restoreOkFlg) {
			dataRestoreExe();
		}
	}
	
	/** 
	 * サーバーに登録するIDを入力の作成 
	 */
	private void idInputDialogBuilder() {
		// Dialogs must be built and shown on the Android UI thread, not the engine thread that
		// handles the tap.
		this.getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				StringInputDialogBuilder dialogBuilder = new StringInputDialogBuilder(
						getBaseActivity(),
						R.string.id_regist_title,
						R.string.id_regist_detail, 
						R.string.id_regist_error, 
						R.drawable.icon, 
						new Callback<String>() {
							@Override
							public void onCallback(String pCallbackValue) {
								// Stores the entered ID, then chains to the password dialog;
								// nothing is sent until both values exist.
								userCode = pCallbackValue;
								pwInputDialogBuilder();
							}
						},
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								Toast.makeText(getBaseActivity(),
										"\n入力をキャンセルしました。", Toast.LENGTH_SHORT).show();
								// lastText changes scene entities, so it is posted back to the
								// engine's update thread instead of running on the UI thread.
								getBaseActivity().runOnUpdateThread(new Runnable() {
									public void run() {
										lastText("\nデータロードに失敗しました。\n"
												+ "お手数ですが再起動して\n"
												+ "再度操作をお願いします。");
									}
								});
							}
						}
				);
				final Dialog inputAlertDialog = dialogBuilder.create();
				inputAlertDialog.show();
			}
		});
	}

	/** 
	 * サーバーに登録するPWの作成 
	 */
	private void pwInputDialogBuilder() {
		this.getBaseActivity().runOnUiThread(new Runnable() {
			public void run() {
				StringInputDialogBuilder dialogBuilder = new StringInputDialogBuilder(
						getBaseActivity(),
						R.string.id_regist_title,
						R.string.pw_regist_detail, 
						R.string.id_regist_error, 
						R.drawable.icon, 
						new Callback<String>() {
							@Override
							public void onCallback(String pCallbackValue) {
								userPass = pCallbackValue;
								// Stores the entered password and starts the delayed fetch.
								dataRestoreHttpBefore();
							}
						},
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								Toast.makeText(getBaseActivity(),
										"\n入力をキャンセルしました。", Toast.LENGTH_SHORT).show();
								getBaseActivity().runOnUpdateThread(new Runnable() {
									public void run() {
										lastText("\nデータロードに失敗しました。\n"
												+ "お手数ですが再起動して\n"
												+ "再度操作をお願いします。");
									}
								});
							}
						}
				);
				final Dialog inputAlertDialog = dialogBuilder.create();
				inputAlertDialog.show();
			}
		});
	}
	
	private void dataRestoreHttpBefore(){
		// A TimerHandler built this way fires once, after one second, and runs the fetch from the
		// engine's update loop rather than inside the dialog callback.
		registerUpdateHandler(restoreWaitHandler = new TimerHandler(1f, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler timerHandler) {
				dataRestoreHttp();
			}
		}));
	}
}
