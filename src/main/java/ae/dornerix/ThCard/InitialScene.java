/*
 * Shows the title screen, checks the local database, and sends the player to the next scene.
 * Building the scene opens "ThCard.db" directly, reads sound and revision settings from
 * SharedPreferences, and probes the database. It finds out whether user_t exists, whether an
 * interrupted battle is saved, and whether that battle's quest is still in quest_m. A tap on one
 * of three buttons stores where to go next and starts gameStart, which clears the UI and chains
 * two 2-second timers. The first timer rebuilds master data (and user data on a first run) when
 * needed. The second stops music, closes the database through free, and calls destroy, which
 * releases resources on the update thread and then picks MainScene, DataBackup or MenuScene.
 */
package ae.dornerix.ThCard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.util.HorizontalAlign;

/**
 * 最初の画面クラス
 */

public class InitialScene extends KeyListenScene implements ButtonSprite.OnClickListener {

	//テーブルリビジョン
	private final int MASTER_REV=55;

	//管理タグ
	private final int NG_TAG=99999997;

	//メニュー選択タグ
	private final int INITIAL_START=1;
	/**
	 * Tags stored on the buttons and matched in onClick to choose toScene.
	 */
	private final int BACKUP_DATA=2;
	private final int QUEST_RESET = 3;

	//フォントサイズ
	private final float FONT_SIZE=24.0f;

	//初期化
	private int dbRev=1;
	/**
	 * True when user_t is missing; forces masterDataUpdate and also makes it seed user data
	 * through Database.unitDataSet.
	 */
	private boolean initializeFlg = false;
	/**
	 * Forces a master refresh in gameStart even when dbRev is current; it starts false.
	 */
	private boolean dataUpdateFlg = false;

	//SharedPreferences
	SharedPreferences pre;
    private SharedPreferences.Editor editor;
    /**
     * Local copies of the sound settings read in init; a flag of 1 means enabled and volumes are
     * percentages 0 to 100.
     */
    private int bgmFlg=1;
    private int bgmVolume=100;
    private int soundFlg=1;
    private int soundVolume=100;

    // 遷移先種類
    private int toScene = 0;

    //タイトル用変数
    private Sprite bgImg;
	private Sprite bgLogo;
	private ButtonSprite buttonStart;
	private ButtonSprite buttonData;
	private ButtonSprite buttonReset;
	private Sprite informationBox;
	private Text infoText;
	/**
	 * Shown until init finds a user_code other than the string "null".
	 */
	private String idStr = "ID："+"―";
	private Text verText;

	//サウンド用変数
	private Music bgm;
    private Sound StartPressedSound;

    //フォント用変数
    private Font fontWhite;

    //カーテン
    private Rectangle cartain;
    /**
     * 12 means an interrupted battle should be resumed in MainScene; anything else leads to the
     * menu or backup scene.
     */
    private int userQuestStatus = 1;

    /**
     * Shared handle used by init's queries and masterDataUpdate; free closes it and destroy clears
     * it.
     */
    private SQLiteDatabase db = null;

	/**
	 * The constructor opens the database before calling init, because init queries it right away.
	 */
	public InitialScene(MultiSceneActivity baseActivity){
		super(baseActivity);

		//DB作成
		System.loadLibrary( "sqlcipher" );
        // Resolves the app's standard database location for this file name.
        File database = getBaseActivity().getDatabasePath("ThCard.db");
        // mkdirs on the file path also creates the parent directories, then delete removes only
        // the last, file-named directory, leaving the parents in place for the database file.
        if(!database.exists()) {
            // データベースがないなら作成
            database.mkdirs();
            // DBファイル作成
            database.delete();
        }
        // Opens the file, creating it if absent; the second argument is a null cursor factory.
        db = SQLiteDatabase.openOrCreateDatabase(database, null);

		// Builds the scene only after db is set.
		init();
	}

    @Override
    public void init(){
		// Reports native heap in KB, using integer division of the byte count by 1024.
		Log.d("Debug", "RareDungeon_InitialScene_init:nativeHeap_" + Debug.getNativeHeapAllocatedSize() / 1024 + "KB");
		//SharedPreferencesの設定
        pre=getBaseActivity().getSharedPreferences("PrefrencesFile", Context.MODE_PRIVATE);
        // Kept so masterDataUpdate can store the new revision later.
        editor = pre.edit();
        //各値の初始化
        bgmFlg=pre.getInt("bgmFlg", 1);
        bgmVolume=pre.getInt("bgmVolume", 100);
        soundFlg=pre.getInt("soundFlg", 1);
        soundVolume=pre.getInt("soundVolume", 100);
		// Defaults to 0 when never saved, which is below MASTER_REV, so a first launch always
		// refreshes master data.
		dbRev = pre.getInt("dbRev", 0);
		//BGM変更
		logD("InitialScene_init_bgmChange");
		// Applies the saved volumes before playback; soundChange uses StartPressedSound without a
		// null check, so it must already exist when init runs.
		bgmChange(false);
		soundChange(false);
		//BGM再生スタート
		logD("InitialScene_init_bgmPlay");
		// bgm stays null if loading the asset failed in prepareSoundAndMusic, so playback is
		// skipped then.
		if(this.bgm!=null){
			this.bgm.setLooping(true);
			this.bgm.play();
		}


		//背景の設定
		bgImg = getBaseActivity().getResourceUtil().getSprite("bg/background.png");
		bgImg.setPosition(0,0);
		attachChild(bgImg);
		bgLogo = getBaseActivity().getResourceUtil().getSprite("bg/logo.png");
		bgLogo.setPosition(0,164);
		attachChild(bgLogo);

		logD("InitialScene_init_font");
		//フォントの生成
		ITexture fontTexture = new BitmapTextureAtlas (getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
	    fontWhite = FontFactory.create(getBaseActivity().getFontManager(), fontTexture, getBaseActivity().getResourceUtil().getTypeface(), FONT_SIZE, true, Color.rgb(255, 255, 255));
	    fontTexture.unload();

		Cursor cursor = null;
		//ユーザデータテーブルが存在しているかのチェック
		int existCnt = 0;
		boolean execFlg = true;
		try{
			// Counts schema rows named user_t; a count of 0 or no result row both mark a first run
			// and skip the battle check.
			cursor=db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='user_t'", null);
			if(cursor.moveToFirst()){
				existCnt=cursor.getInt(0);
				if(existCnt==0){
					initializeFlg=true;
					execFlg = false;
				}
			}else{
				initializeFlg = true;
				execFlg = false;
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}

		//バトル中断データが無いかチェック（ある場合はダンジョン画面にジャンプ）
		if(execFlg){
			logD("SELECT u.data FROM user_battle_t u WHERE u.user_battle_id=1");
			//データの取得開始
			try{
				// unitDataSet stores the literal string 'NULL' here when no battle is saved, so
				// any other text means a battle to resume.
				cursor=db.rawQuery("SELECT u.data FROM user_battle_t u WHERE u.user_battle_id=1", null);
				if(cursor.moveToFirst()){
					String cloumn = cursor.getString(0);
					if(!cloumn.equals("NULL")){
						//NULL以外の場合ダンジョン画面にジャンプ
						userQuestStatus = 12;
					}
				}
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}

		//中断中のクエストがマスタに無ければジャンプしない
		if(userQuestStatus==12){
			// Starts at 0, so a user_t with no rows leaves it 0, and that quest id is then looked
			// up in quest_m.
			int uStageID = 0;
			try{
				cursor=db.rawQuery("SELECT u.user_quest_id FROM user_t u", null);
				if(cursor.moveToFirst()){
					uStageID = cursor.getInt(0);
				}
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}

			// uStageID is an int read from the database, so joining it into the SQL text yields a
			// plain number.
			String sql = "SELECT m.quest_id FROM quest_m m WHERE m.quest_id="+uStageID;
			int sStageID = 0;
			try{
				cursor=db.rawQuery(sql, null);
				if(cursor.moveToFirst()){
					sStageID = cursor.getInt(0);
				}
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
			// 0 means no matching quest row (or quest id 0), so the resume is cancelled; for
			// example user_quest_id 7 missing from quest_m sets the status back to 1.
			if(sStageID==0){
				userQuestStatus = 1;
			}
		}


		//ユーザデータの取得
		if(!initializeFlg){
			try{
				cursor=db.rawQuery("SELECT u.user_code FROM user_t u", null);
				if(cursor.moveToFirst()){
					String cloumn = cursor.getString(0);
					// unitDataSet writes the string "null" into user_code, so only a real code
					// replaces the dash placeholder.
					if(!cloumn.equals("null")){
						idStr = "ID："+cloumn;
					}
				}
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}

		//引継ぎ情報の設定
		informationBox=getBaseActivity().getResourceUtil().getSprite("bg/id.png");
		informationBox.setPosition(0,0);
		informationBox.setAlpha(0.6f);
		attachChild(informationBox);
		fontWhite.load();
		// Left-aligned ID text 10 px in from the left on top of the semi-transparent box.
		infoText= new Text(10,0,fontWhite, idStr,new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		attachChild(infoText);

		//バージョン番号の取得
		PackageManager packageManager = getBaseActivity().getPackageManager();
        PackageInfo info=null;
		try {
			// versionName from this app's own package is shown bottom right through
			// verTextDisplay.
			info = packageManager.getPackageInfo(getBaseActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        verTextDisplay("Ver" + info.versionName);

		//タイトルメニューボタンの設定
		buttonStart = getBaseActivity().getResourceUtil().getButtonSprite("button/initial/start.png","button/initial/startP.png");
		buttonStart.setPosition(70,550);
		buttonStart.setTag(INITIAL_START);
		buttonStart.setOnClickListener(this);
		attachChild(buttonStart);
		registerTouchArea(buttonStart);

		buttonData = getBaseActivity().getResourceUtil().getButtonSprite("button/initial/data.png","button/initial/dataP.png");
		buttonData.setPosition(70,650);
		buttonData.setTag(BACKUP_DATA);
		buttonData.setOnClickListener(this);
		attachChild(buttonData);
		registerTouchArea(buttonData);

		buttonReset = getBaseActivity().getResourceUtil().getButtonSprite("button/initial/reset.png","button/initial/resetP.png");
		buttonReset.setPosition(70,750);
		buttonReset.setTag(QUEST_RESET);
		buttonReset.setOnClickListener(this);
		attachChild(buttonReset);
		registerTouchArea(buttonReset);

		//カーテンの設定
		cartain = new Rectangle(0, 0, 540, 960, getBaseActivity().getVertexBufferObjectManager());
		cartain.setColor(0, 0, 0);
		attachChild(cartain);

		// After 1 second the curtain fades out over 1 second, revealing the title screen.
		TimerHandler timeHandler = new TimerHandler(1f, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				cartain.registerEntityModifier(new FadeOutModifier(1));
			}
		});
		this.registerUpdateHandler(timeHandler);

    }

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,float pTouchAreaLocalY) {
		// Start keeps toScene at 0, the data button sets 2, and the reset button sets 1, which in
		// destroy skips resuming a battle.
		switch(pButtonSprite.getTag()){
		case INITIAL_START:
			gameStart();
			break;
		case BACKUP_DATA:
            toScene = 2;
			gameStart();
			break;
		case QUEST_RESET:
            toScene = 1;
			gameStart();
			break;
		}
	}

	/**
	 * ゲームスタート処理（データロード等も内包）
	 */
	private void gameStart(){

		logD("InitialScene_gameStart");
		// Played before the buttons are removed; it requires StartPressedSound to be non-null.
		StartPressedSound.play();

		//UI削除
		informationBox.detachSelf();
		infoText.detachSelf();
		verText.detachSelf();
		// Replaces the version text with a loading message, created by verTextDisplay at the same
		// bottom-right spot.
		this.verTextDisplay("■少女祈祷中...");

		//BG背景アニメーション
        logD("InitialScene_gameStart_bgImg_FadeOut");

        bgImg.registerEntityModifier(new FadeOutModifier(0.5f));
        bgLogo.registerEntityModifier(new FadeOutModifier(0.5f));

		//Listenerの削除
		buttonStart.detachSelf();
		// Unregistering all three buttons stops another tap from starting gameStart again.
		unregisterTouchArea(buttonStart);
		buttonReset.detachSelf();
		unregisterTouchArea(buttonReset);
		buttonData.detachSelf();
        unregisterTouchArea(buttonData);

		// The 2-second delay lets the 0.5-second background fade finish before the blocking master
		// update runs.
		TimerHandler fTimerHandler = new TimerHandler(2f, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				//ユニットデータの設定
				if(initializeFlg){
					masterDataUpdate();
				}else{
					// On an existing install master data is rebuilt only when the saved revision
					// is below MASTER_REV (for example 54 < 55) or dataUpdateFlg is set.
					if(dbRev<MASTER_REV || dataUpdateFlg)masterDataUpdate();
				}
				//時間で遷移
				TimerHandler fTimerHandler = new TimerHandler(2f, new ITimerCallback(){
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						//BGMの削除
		        		if(bgm!=null){
		                    // Stopped here; destroy later releases it on the update thread.
		                    bgm.stop();
		        		}
						//リソースの解放
						free();
						//リソースの破棄（シーン遷移も含む）
						destroy();
						// Texture reset follows destroy's call, but destroy only queues its
						// release work, so that work may run after this line.
						ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
				 		// Only a request for garbage collection; the JVM may ignore it.
				 		System.gc();
					}
				});
				registerUpdateHandler(fTimerHandler);
			}
		});
		this.registerUpdateHandler(fTimerHandler);
	}

    /**
     * Every field it disposes must be non-null, so it depends on prepareSoundAndMusic and init
     * having completed.
     */
    public void destroy() {
        try {
            // GameActivity#runOnUpdateThread実行
            getBaseActivity().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                	logD("InitialScene_destroy_bgm");
                    //BGMの解放
                    if (InitialScene.this.bgm != null) {
                        InitialScene.this.bgm.release();
                        InitialScene.this.bgm = null;
                    }
                    // Released without a null check, unlike bgm.
                    InitialScene.this.StartPressedSound.release();
                    InitialScene.this.StartPressedSound=null;
                    //フォントの解放
                    InitialScene.this.fontWhite.unload();
                    InitialScene.this.fontWhite=null;

                    // 各殺
                    InitialScene.this.cartain.dispose();
                    InitialScene.this.cartain = null;
                    InitialScene.this.bgImg.dispose();
                    InitialScene.this.bgImg = null;
                    InitialScene.this.bgLogo.dispose();
                    InitialScene.this.bgLogo = null;
                    InitialScene.this.informationBox.dispose();
                    InitialScene.this.informationBox = null;
                    InitialScene.this.buttonStart.dispose();
                    InitialScene.this.buttonStart = null;
                    InitialScene.this.buttonData.dispose();
                    InitialScene.this.buttonData = null;
                    InitialScene.this.buttonReset.dispose();
                    InitialScene.this.buttonReset = null;
                    InitialScene.this.infoText.dispose();
                    InitialScene.this.infoText = null;
                    InitialScene.this.verText.detachSelf();
                    InitialScene.this.verText.dispose();
                    InitialScene.this.verText = null;

                    // 各殺2
                    getBaseActivity().getSoundManager().releasePool();

                    // free has already closed this handle, so only the reference is cleared here.
                    db = null;

			    	//シーン遷移
			    	if(userQuestStatus==12&&toScene!=1){
				    	//メインシーンの設定
			    		MainScene MS=new MainScene(getBaseActivity());
				    	// An interrupted battle takes priority for toScene 0 and 2; only the reset
				    	// button (toScene 1) avoids resuming it.
				    	getBaseActivity().getEngine().setScene(MS);
				    	getBaseActivity().appendScene(MS);
			    	}else if(toScene == 2) {
                        //ロードシーン
                        DataBackup DB = new DataBackup(getBaseActivity());
                        // Reached only with no battle to resume and the data button pressed.
                        getBaseActivity().getEngine().setScene(DB);
                        getBaseActivity().appendScene(DB);
                    }else{
				    	//メニューシーンの設定
				    	MenuScene MS=new MenuScene(getBaseActivity());
				    	// Covers the start button without a saved battle and the reset button in
				    	// every case.
				    	getBaseActivity().getEngine().setScene(MS);
				    	getBaseActivity().appendScene(MS);
			    	}
                }
            });
        } catch (Exception e) {
	        // Catches only errors from queueing the runnable; exceptions inside run happen later
	        // on the update thread and are not caught here.
	        logD("Error:" + e.toString());
        }
    }

	/**
	 * Failures to load either asset are only printed, leaving bgm or StartPressedSound null.
	 */
	@Override
	public void prepareSoundAndMusic() {
		try {
			// BGM作成
			Log.d("Debug", "prepareSoundAndMusic_music");
			// Builds the asset path "music/1.mp3".
			this.bgm = MusicFactory.createMusicFromAsset(getBaseActivity()
					.getMusicManager(), getBaseActivity(), "music/" + 1 + ".mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			//SE作成
			Log.d("Debug", "prepareSoundAndMusic_sound");
			// Loads the sound played when any title button is pressed.
			this.StartPressedSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/TamDecisionStart.ogg");
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * マスターデータの更新
	 */
	private void masterDataUpdate(){
		// DataSet rebuilds the master tables, and the calls below run in sequence on the same
		// shared handle.
		DataSet data = new DataSet(getBaseActivity());
		//masterテーブルの再生成
		data.masterInitialize(db);
		// Each master step receives db, which must still be open, so this has to run before free.
		data.masterInitializeUnit(db);
		data.masterInitializeMainQuest(db);
		data.masterInitializeMainEnemy1(db);
		data.masterInitializeMainEnemy2(db);
		data.masterInitializeMainEnemy3(db);
		//ユーザーデータの再生成
		if(initializeFlg){
			logD("InitialScene_gameStart_unitDataSet");
			// The helper object is created only to reach unitDataSet; the seed rows are written
			// through db, not through this helper's own connection.
			Database dbData = new Database(getBaseActivity());
			// Drops and recreates all user tables, so it must run only on a first run, when no
			// user data exists.
			dbData.unitDataSet(db);
			dbData.close();
		}
		//リビジョン情報を保持
		editor.putInt("dbRev", MASTER_REV);
		// commit writes synchronously, so the next launch sees MASTER_REV and skips the refresh
		// until the revision constant is raised.
		editor.commit();
	}

	/**
	 * 最下部の文字列表示処理
	 * @param outputText
	 */
	private void verTextDisplay(String outputText){
		//最下部に文字列の表示
		verText = new Text(0,914, fontWhite,outputText,new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		// Right-aligns with a 20 px margin: text 100 px wide gives x = 540 - 100 - 20 = 420.
		verText.setX(540-verText.getWidth()-20);
        attachChild(verText);
	}

    /**
     * Must run after masterDataUpdate and before destroy, which clears db without closing it.
     */
    public void free(){
    	logD("InitialScene_free_start");
        pre = null;
        editor = null;
		// Throws if db is already null, so this is called at most once per scene.
		db.close();
    }

    /**
     * BGMの音量・再生状態を変更するメソッド
     */
    public void bgmChange(boolean fadeFlg){
    	// Volume is the stored percentage over 100 (80 becomes 0.8); a disabled flag or fadeFlg
    	// true mutes it to 0.
    	if(bgmFlg==1&&!fadeFlg){
			// The float cast keeps the fraction; integer division would turn every value below 100
			// into 0.
			float volume =(float) bgmVolume/ 100;
			if(this.bgm!=null)this.bgm.setVolume(volume);
		}else{
			if(this.bgm!=null)this.bgm.setVolume(0);
		}
    }

    /**
     * SEの音量・再生状態を変更するメソッド
     */
    public void soundChange(boolean fadeFlg){
    	// Same percent-to-fraction rule as bgmChange, applied to the start sound only.
    	if(soundFlg==1&&!fadeFlg){
			float volume =(float) soundVolume/ 100;
			this.StartPressedSound.setVolume(volume);
		}else{
			this.StartPressedSound.setVolume(0);
		}
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Returns false for every key, so this scene handles no key events itself.
    	return false;
    }

	/**
	 * 開発用デバッグログ出力
	 */
	private void logD(String outputText) {
		// Logs without any flag check, so these messages also appear in release builds.
		Log.d("Debug", outputText);
	}

}
