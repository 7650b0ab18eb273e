/*
 * Restores game currency or items that an interrupted purchase failed to deliver, then returns to
 * the menu. The constructor builds a billing client around a purchase-update listener, opens the
 * local database and calls init. init reads the user row and posts the user's credentials to the
 * item-receive server. An "OK" reply is applied by itemSend and confirmed back through
 * itemRecieveOk; any other reply falls back to androidConnect, which queries owned in-app
 * purchases and consumes one so that handlePurchaseExe can credit it. Every outcome ends in
 * lastText, whose OK button leads to free, destroy and a new MenuScene.
 */
package ae.dornerix.ThCard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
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
import org.andengine.util.HorizontalAlign;

/**
 * Scene that shows a waiting message while it checks the server and the billing service, then
 * replaces it with one result message and an OK button.
 */
public class MenuBuyCheck extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener{
	//フォント
	private Font 	fontWhite;
	private final float FONT_SIZE				= 24.0f;
	ITexture 		droidFontTexture;
	//SharedPreferences
	private SharedPreferences pre;
	//Sound
	private Sound buttonPressedSound;
	private Sound buttonCanceledSound;
	//定数や変数
	private final int LAST_OK		= 21;
	/**
	 * Upper bound applied to stones and points after a bundle is credited; 999,999,999 still fits
	 * in an int.
	 */
	private final int COMMON_LIMIT	= 999999999;
	private int soundFlg	= 1;	//サウンドのON(1)OFF(0)
	/**
	 * Read as a percentage; soundChange divides it by 100 to get the engine volume.
	 */
	private int soundVolume	= 100;	//サウンドの音量
	//Sprite
	private Sprite bgImg;
	private Sprite informationBox;
	private ButtonSprite buttonOk;
	//Text
	private Text infoText;
	//Database
	private Database dbh	= new Database(getBaseActivity());
	private SQLiteDatabase db = null;
	//ユーザーデータ
	private int userStone			= -1;
	private int userPt				= -1;
	private int userEtc6			= -1;
	/**
	 * Values before any credit, captured in init so the result message can show "before → after".
	 */
	private int orgStone			= 0;
	private int orgPt				= 0;
	/**
	 * Holds the most recent UPDATE statement built by the crediting methods.
	 */
	private String getSql			= "";
	/**
	 * The literal text "null" stays here until init reads the user row; it is what gets posted
	 * when no row exists.
	 */
	private String userCode			= "null";
	private String userPass			= "null";
	/**
	 * Second field of the server reply, sent back unchanged by itemRecieveOk to confirm delivery.
	 */
	private String itemArcId		= "";
	//フラグ関係
	private boolean effectExeFlg	= false;
	/**
	 * True while infoText is attached, so lastText detaches the old text before creating a new
	 * one.
	 */
	private boolean infoTextFlg		= false;

	//ハンドラ
	TimerHandler endHandler;

	//課金用
	private BillingClient billingClient;

	List<ProductDetails> myProductDetailsList;

	//アイテム情報
	private int getStone			= 109800;
	private int getPt				= 0;
	private int bonusPt				= 0;

	//内部メソッド
	private void handlePurchase(Purchase purchase) {
		// Consumes the purchase by its token; the library calls the listener asynchronously once
		// Google Play answers.
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				// Only an OK consume result credits the user, and it passes the token that the
				// library reports back.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					handlePurchaseExe(purchaseToken);
				}
			}
		};

		billingClient.consumeAsync(consumeParams, listener);
	}
	/**
	 * Assigned in the constructor before the billing client is built, because the builder
	 * registers it as the purchase listener.
	 */
	private
	PurchasesUpdatedListener purchaseUpdateListener;

	/**
	 * Credits one bundle, stores the token in the buy log and shows the before/after message.
	 * Underscores, colons, quotes, dots and # are stripped first because the token is placed
	 * inside a quoted SQL literal; for example "ab.c:d_e" becomes "abcde".
	 */
	private void handlePurchaseExe(String purToken) {
		//文字以外を排除
		purToken	= purToken.replaceAll("_", "");
		purToken	= purToken.replaceAll(":", "");
		purToken	= purToken.replaceAll("'", "");
		purToken	= purToken.replaceAll("\\.", "");
		purToken	= purToken.replaceAll("\"", "");
		purToken	= purToken.replaceAll("#", "");

		// userEtc6 grows by 30000 per credit; only stones and points are capped below.
		userStone	+= getStone;
		userPt		+= getPt;
		userEtc6	+= 30000;//返済pt

		// Example: 999,950,000 + 109,800 = 1,000,059,800, which is above the limit, so the stored
		// value becomes 999,999,999.
		if(COMMON_LIMIT < userStone){
			userStone = COMMON_LIMIT;
		}
		if(COMMON_LIMIT < userPt){
			userPt = COMMON_LIMIT;
		}

		getSql = "UPDATE user_t SET user_stone=" + userStone + ", user_gacha_pt=" + userPt + ", user_etc_6=" + userEtc6;
		// The balance update and the log insert share one transaction; if either throws
		// SQLException, endTransaction runs without setTransactionSuccessful and both are rolled
		// back.
		db.beginTransaction();
		try{
			db.execSQL(getSql);
			Date date	= new Date();
			SimpleDateFormat nowdate	= new SimpleDateFormat("yyyyMMdd");
			// The day is written unquoted as an eight-digit yyyyMMdd number; buy_item and buy_num
			// are always 1.
			String insertSql	= "INSERT INTO user_buy_log (buy_item, buy_num, buy_token, day) VALUES (1, 1, \"" + purToken + "\", "+ nowdate.format(date) + ")";
			logD("MenuBuyCheck_handlePurchaseExe_insertBuyLog");
			db.execSQL(insertSql);
			db.setTransactionSuccessful();
		}catch(SQLException sqle){
			sqle.printStackTrace();
		}finally {
			db.endTransaction();
		}
		// Both the before and the after values come from fields, so orgStone and orgPt must still
		// hold the values that init read.
		lastText("\u901a\u4fe1\u30a8\u30e9\u30fc\u306a\u3069\u3067\u4e00\u6642\u505c\u6b62\u3057\u3066\u3044\u305f\n\u30a2\u30a4\u30c6\u30e0\u306e\u88dc\u586b\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\u3002\n\u3053\u306e\u5ea6\u306f\u5927\u5909\u3054\u8ff7\u60d1\u3092\u304a\u639b\u3051\u3057\u307e\u3057\u305f\u3002\n\n"
				+String.format("%,d", orgStone)+"\u500b\u2192"+String.format("%,d", userStone)+"\u500b\n"
				+String.format("%,d", orgPt)+"Pt\u2192"+String.format("%,d", userPt)+"Pt");
	}

	/**
	 * Posts user_id and user_pw as form data and joins the response lines without newlines. A
	 * reply such as "OK/77/1/500" sets itemArcId to "77" and calls itemSend(1, 500); any other
	 * first field sends the flow to the billing check instead.
	 */
	private void itemRecieveCheck(){
		//アイテム送信の入力道のチェック
		URL url	= null;
		HttpURLConnection httpconn	= null;
		InputStream is	= null;
		BufferedReader in = null;
		StringBuilder sb = null;
		String tmpStr		= "";
		String[] strs;
		try{
			url = new URL("https://www.game-server.example/com/arcolle/itemRecieve.html");
			// URLへの接続を確立
			httpconn = (HttpURLConnection) url.openConnection();
			//POSTでアクセスしたい
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setRequestMethod("POST");
			// リクエストのContent-Typeを設定
			httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// POSTデータの送信
			OutputStreamWriter out = new OutputStreamWriter(httpconn.getOutputStream());
			tmpStr = "user_id=" + userCode + "&user_pw=" + userPass;
			out.write(tmpStr);
			out.close();
			//値のリクエスト
			httpconn.connect();
			// A non-200 status shows error message _2. Any exception shows message _3, whether it
			// comes from the network, from a reply with too few fields, from non-numeric fields or
			// from itemSend's database writes.
			if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				//通信成功時の処理
				is = httpconn.getInputStream();
				in = new BufferedReader(new InputStreamReader(is));
				sb = new StringBuilder();
				// readLine drops line breaks, so a reply split over several lines is joined into
				// one string before splitting on "/".
				while((tmpStr = in.readLine()) != null){
					sb.append(tmpStr);
				}
				in.close();
				//最初の１ワードが「OK」の場合のみ処理を遂行する
				strs	= sb.toString().split("/");
				if(strs[0].equals("OK")){
					itemArcId	= strs[1];
					itemSend(Integer.parseInt(strs[2]), Integer.parseInt(strs[3]));
				}else{
					androidConnect();
				}
			}else{
				//通信失敗時の処理
				httpconn.getErrorStream();
				lastText("Error_MenuItemRecieve_2\n\n\u901a\u4fe1\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n\u304a\u624b\u6570\u3067\u3059\u304c\u518d\u64cd\u4f5c\u3092\u304a\u9858\u3044\u3057\u307e\u3059\u3002");
			}
		}catch (Exception e) {
			lastText("Error_MenuItemRecieve_3\n\n\u901a\u4fe1\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n\u304a\u624b\u6570\u3067\u3059\u304c\u518d\u64cd\u4f5c\u3092\u304a\u9858\u3044\u3057\u307e\u3059\u3002");
		}
	}

	/**
	 * Reports delivery of itemArcId to the server. On HTTP 200 it shows the before/after message,
	 * whatever the body says; other statuses and exceptions show their own error codes.
	 */
	private void itemRecieveOk(){
		//アイテム送信の完了報告
		URL url	= null;
		HttpURLConnection httpconn	= null;
		InputStream is	= null;
		BufferedReader in = null;
		StringBuilder sb = null;

		String tmpStr		= "";
		String[] strs;
		try{
			url = new URL("http://www.game-server.example/com/arcolle/itemRecieveOk.html");
			// URLへの接続を確立
			httpconn = (HttpURLConnection) url.openConnection();
			//POSTでアクセスしたい
			httpconn.setDoInput(true);
			httpconn.setDoOutput(true);
			httpconn.setRequestMethod("POST");
			// リクエストのContent-Typeを設定
			httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// POSTデータの送信
			OutputStreamWriter out = new OutputStreamWriter(httpconn.getOutputStream());
			tmpStr		= "itemArcId=" + itemArcId;
			out.write(tmpStr);
			out.close();
			//値のリクエスト
			httpconn.connect();
			if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				//通信成功時の処理
				is = httpconn.getInputStream();
				in = new BufferedReader(new InputStreamReader(is));
				sb = new StringBuilder();
				while((tmpStr = in.readLine()) != null){
					sb.append(tmpStr);
				}
				in.close();
				// The split reply is not examined further; only the status code decides which
				// message appears.
				strs	= sb.toString().split("/");
				//アラートを表示する
				lastText("\u901a\u4fe1\u30a8\u30e9\u30fc\u306a\u3069\u3067\u4e00\u6642\u505c\u6b62\u3057\u3066\u3044\u305f\n\u30a2\u30a4\u30c6\u30e0\u306e\u88dc\u586b\u304c\u5b8c\u4e86\u3057\u307e\u3057\u305f\u3002\n\u3053\u306e\u5ea6\u306f\u5927\u5909\u3054\u8ff7\u60d1\u3092\u304a\u639b\u3051\u3057\u307e\u3057\u305f\u3002\n\n"
						+String.format("%,d", orgStone)+"\u500b\u2192"+String.format("%,d", userStone)+"\u500b\n"
						+String.format("%,d", orgPt)+"Pt\u2192"+String.format("%,d", userPt)+"Pt");
			}else{
				//通信失敗時の処理
				httpconn.getErrorStream();
				lastText("Error_MenuItemRecieve_2_2\n\n\u901a\u4fe1\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n\u304a\u624b\u6570\u3067\u3059\u304c\u518d\u64cd\u4f5c\u3092\u304a\u9858\u3044\u3057\u307e\u3059\u3002");
			}
		}catch (Exception e) {
			lastText("Error_MenuItemRecieve_2_3\n\n\u901a\u4fe1\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\n\u304a\u624b\u6570\u3067\u3059\u304c\u518d\u64cd\u4f5c\u3092\u304a\u9858\u3044\u3057\u307e\u3059\u3002");
		}
	}

	/**
	 * Applies one server-sent item by type: 1 adds numM to stones, 2 adds numM to points, 3
	 * changes nothing and sends no completion report, 4 credits the same bundle as a purchase but
	 * writes no buy log, and any other id adjusts that item's count in user_item_t. Types 1 and 2
	 * are not capped.
	 */
	private void itemSend(int itemID, int numM){
		//アイテム送信（自動送信）
		Cursor cursor	= null;

		if(itemID == 1){
			userStone += numM;
			getSql = "UPDATE user_t SET user_stone="+userStone;
			db.execSQL(getSql);

			//アイテム送信の完了報告
			itemRecieveOk();
		}else if(itemID == 2){
			userPt += numM;
			getSql = "UPDATE user_t SET user_gacha_pt="+userPt;
			db.execSQL(getSql);

			//アイテム送信の完了報告
			itemRecieveOk();
		}else if(itemID == 3){
			//3の場合は何もしない
		}else if(itemID == 4){
			userStone	+= getStone;
			userPt		+= getPt;
			userEtc6	+= 30000;//返済pt

			if(COMMON_LIMIT < userStone){
				userStone = COMMON_LIMIT;
			}
			if(COMMON_LIMIT < userPt){
				userPt = COMMON_LIMIT;
			}

			getSql = "UPDATE user_t SET user_stone=" + userStone + ", user_gacha_pt=" + userPt + ", user_etc_6=" + userEtc6;
			db.execSQL(getSql);

			//アイテム送信の完了報告
			itemRecieveOk();
		}else{
			String selectSql = "SELECT u.num FROM user_item_t u " +
					"WHERE u.item_id="+itemID;
			try{
				cursor	= db.rawQuery(selectSql, null);
				if(cursor.moveToFirst()){
					// The new count is floored at zero, e.g. 3 held plus numM = -5 gives -2, so 0
					// is stored.
					String updateSql = "UPDATE user_item_t SET num="+(cursor.getInt(0)+numM>=0?cursor.getInt(0)+numM:0)+" WHERE item_id="+itemID+";";
					db.execSQL(updateSql);
				}else{
					// A missing row is created with numM floored at zero and 0 in the third
					// column.
					String insertSql = "INSERT INTO user_item_t VALUES ("+itemID+", "+(numM<0?0:numM)+", 0);";
					db.execSQL(insertSql);
				}
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}

			//アイテム送信の完了報告
			itemRecieveOk();
		}
	}

	/**
	 * Returns false for every key, so this scene consumes no key presses.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyCode){
		return false;
	}

	//デバッグ用メソッド
	private void logD(String str){
		// All debug output uses the tag "Debug".
		Log.d("Debug", str);
	}

	/**
	 * Order matters: the listener must exist before the billing client is built, and the database
	 * must be open before init runs its query.
	 */
	public MenuBuyCheck(final MultiSceneActivity baseActivity){
		//ベースコンストラクタ
		super(baseActivity);

		//アイテムサービスの利用処理
		purchaseUpdateListener = new PurchasesUpdatedListener() {
				@Override
				public void onPurchasesUpdated(BillingResult billingResult,
											   List<Purchase> purchases) {
					// A successful update consumes every purchase in the list; each consume then
					// credits a bundle separately.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
							&& purchases != null) {
						for (Purchase purchase : purchases) {
							handlePurchase(purchase);
						}
					} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
						// Handle an error caused by a user cancelling the purchase flow.
						lastText("\u8cfc\u5165\u3092\u30ad\u30e3\u30f3\u30bb\u30eb\u3057\u307e\u3057\u305f\u3002");
					} else {
						// Handle any other error codes.
						lastText("\u8cfc\u5165\u51e6\u7406\u304c\u4e2d\u6b62\u3055\u308c\u307e\u3057\u305f\u3002");
					}
				}
		};

		//BillingClientを生成
		billingClient = BillingClient.newBuilder(getBaseActivity())
				.setListener(purchaseUpdateListener)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();

		//データベースのセットアップ
		db = SQLiteDatabase.openOrCreateDatabase(baseActivity.getDatabasePath("ThCard.db"), null);

		// init starts the whole check right away, so building this scene already triggers the
		// server request.
		init();
	}

	@Override
	public void init(){
		// Loads settings and graphics, reads the user row, and then starts the server check or
		// shows the failure message.
		Cursor cursor = null;

		logD("MenuBuyCheck_init_bgmChange");
		//Preferencesを所得
		pre = getBaseActivity().getSharedPreferences("PrefrencesFile",Activity.MODE_PRIVATE);
		// Defaults: sound on (1) at volume 100 when no value has been saved.
		soundFlg	= pre.getInt("soundFlg", 1);
		soundVolume	= pre.getInt("soundVolume", 100);
		//音量の調整を実施
		soundChange(false);

		logD("MenuBuyCheck_init_font");
		//フォントを読み込み
		droidFontTexture	= new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		fontWhite			= FontFactory.create(getBaseActivity().getFontManager(), droidFontTexture, getBaseActivity().getResourceUtil().getTypeface(), FONT_SIZE, true, Color.rgb(255, 255, 255));
		fontWhite.load();

		//背景Sprite
		bgImg = getBaseActivity().getResourceUtil().getSprite("bg/background.png");
		bgImg.setPosition(0, 0);
		this.attachChild(bgImg);

		logD("MenuBuyItem_init_informationBox");
		//informationBox
		informationBox = getBaseActivity().getResourceUtil().getSprite("bg/information.png");
		informationBox.setPosition(10, 10);
		this.attachChild(informationBox);

		//infoTextを表示
		infoText = new Text(60, 80, fontWhite,"\u901a\u4fe1\u4e2d\u3067\u3059\u3002\n\u3057\u3070\u3089\u304f\u304a\u5f85\u3061\u304f\u3060\u3055\u3044\u3002", new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		this.attachChild(infoText);
		// Set so that the first lastText call removes this waiting text.
		infoTextFlg =true;

		//現在のデータ情報を取得する
		try{
			// Only the first row is read; moveToFirst fails on an empty table and leaves the -1
			// markers.
			cursor	= db.rawQuery("SELECT u.user_code, u.user_password, u.user_stone, u.user_gacha_pt, u.user_etc_6 " +
					"FROM user_t u;", null);
			if(cursor.moveToFirst()){
				userCode 		= cursor.getString(0);
				userPass		= cursor.getString(1);
				userStone		= cursor.getInt(2);
				userPt			= cursor.getInt(3);
				userEtc6		= cursor.getInt(4);
			}
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		//とりあえず最初のユーザーデータをメモっとく
		orgStone	= userStone;
		orgPt		= userPt;

		// A negative value means the row was missing or held bad data; in that case no network or
		// billing call is made.
		if(userStone < 0 || userPt < 0 || userEtc6 < 0){
			lastText("\u30c7\u30fc\u30bf\u51e6\u7406\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u5927\u5909\u304a\u624b\u6570\u3067\u3059\u304c\n\u518d\u5ea6\u306e\u64cd\u4f5c\u3092\u304a\u9858\u3044\u81f4\u3057\u307e\u3059\u3002\n\nCode:MenuBuyItemCheck_androidConnect0");
		}else{
			//アイテムサービスに接続する
			itemRecieveCheck();
		}
	}

	/**
	 * Returning true marks every scene touch as handled.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent){
		return true;
	}

	/**
	 * Clears the touch listener, closes both database handles and ends the billing connection. Any
	 * later use of db fails, so free runs only from the OK timer, just before destroy.
	 */
	public void free(){
		logD("MenuBuyCheck_free_start");
		this.setOnSceneTouchListener(null);
		this.clearEntityModifiers();
		pre				= null;
		endHandler		= null;

		//データベース処理を終了
		db.close();
		db	= null;
		dbh.close();
		dbh	= null;

		//androidConnectの終了メソッドを呼び出す
		billingClientEndConnection();
	}

	//LAST_OKボタンの場合は終了処理を行う
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// The button is detached and unregistered at once so it cannot be pressed a second time
		// during the 0.6-second wait.
		if(pButtonSprite.getTag() == LAST_OK){
			buttonPressedSound.play();
			buttonOk.detachSelf();
			unregisterTouchArea(buttonOk);

			endHandler = new TimerHandler(0.6f, new ITimerCallback(){
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler) {
					free();
					destroy();
				}
			});
			this.registerUpdateHandler(endHandler);
		}else{
			buttonCanceledSound.play();
		}
	}

	/**
	 * Replaces the current message with str and adds an OK button tagged LAST_OK at (170, 660);
	 * every result and error path of the scene ends here.
	 */
	private void lastText(String str){
		//メッセージを表示
		if(infoTextFlg){
			infoText.detachSelf();
		}
		infoText = new Text(60, 80, fontWhite,str, new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager());
		this.attachChild(infoText);
		infoTextFlg =true;

		//OKボタン
		buttonOk = this.getBaseActivity().getResourceUtil().getButtonSprite("button/confirmOk.png", "button/confirmOkP.png");
		buttonOk.setPosition(170, 660);
		buttonOk.setTag(LAST_OK);
		buttonOk.setOnClickListener(this);
		this.attachChild(buttonOk);
		this.registerTouchArea(buttonOk);
	}

	/**
	 * Releases sounds, font and sprites on the engine's update thread and then switches the engine
	 * to a new MenuScene; an exception while posting the task is only logged.
	 */
	public void destroy(){
		try{
			getBaseActivity().runOnUpdateThread(new Runnable(){
				@Override
				public void run(){
					buttonPressedSound.release();
					buttonPressedSound	= null;
					buttonCanceledSound.release();
					buttonCanceledSound	= null;
					fontWhite.unload();
					fontWhite	= null;
					bgImg.dispose();;
					bgImg		= null;
					informationBox.dispose();
					informationBox		= null;
					buttonOk.dispose();
					buttonOk	= null;
					infoText.dispose();
					infoText	= null;
					getBaseActivity().getSoundManager().releasePool();

					MenuScene menuScene	= new MenuScene(getBaseActivity());
					getBaseActivity().getEngine().setScene(menuScene);
				}
			});
		}catch(Exception e){
			logD("Error:"+e.toString());
		}
	}

	/**
	 * Adds a second information box at (20, 0) and a message at (60, 40) that starts with a marker
	 * character followed by the title and then the body.
	 */
	public void popAlert(String title, String body) {
		logD("MenuBuyCheck_popAlert:"+title);
		Sprite informationBox;

		informationBox = getBaseActivity().getResourceUtil().getSprite("bg/information.png");
		informationBox.setPosition(20, 0);
		this.attachChild(informationBox);

		//infoTextを表示
		infoText = new Text(60, 40, fontWhite, "\u25a0"+title+"\n"+body,
				new TextOptions(HorizontalAlign.LEFT),
				getBaseActivity().getVertexBufferObjectManager()
		);
		this.attachChild(infoText);
	}

	/**
	 * Loads the press and cancel sounds from assets; on IOException the error is printed and the
	 * field stays unset.
	 */
	@Override
	public void prepareSoundAndMusic() {
		try {
			buttonPressedSound  = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem49.ogg");
			buttonCanceledSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem43.ogg");
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mutes both sounds when change is true or sound is off; otherwise maps the volume percentage
	 * to 0–1, so 100 gives 1.0 and 40 gives 0.4.
	 */
	public void soundChange(boolean change){
		if(soundFlg != 1 || change){
			buttonPressedSound.setVolume(0);
			buttonCanceledSound.setVolume(0);
		}else{
			float chagedVolume	= soundVolume/100f;
			buttonPressedSound.setVolume(chagedVolume);
			buttonCanceledSound.setVolume(chagedVolume);
		}
	}

	/**
	 * Connects to Google Play billing and queries owned one-time purchases; every branch of the
	 * two async callbacks ends in handlePurchase or lastText.
	 */
	public void androidConnect(){
		//最初にAndroid接続
		logD("MenuBuyCheck_androidConnect");

		//アイテムサービスに接続する
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					logD("MenuBuyCheck_queryPurchaseAsync");
					QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
							.setProductType(BillingClient.ProductType.INAPP)
							.build();

					PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase>purchases) {
							logD("MenuBuyCheck_onPurchaseResponse");
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								//購入失敗エラーの復旧
								if(purchases == null || purchases.isEmpty()){
									lastText("\u5927\u5909\u7533\u3057\u8a33\u3054\u3056\u3044\u307e\u305b\u3093\u304c\n\u76f4\u8fd1\u306e\u30a8\u30e9\u30fc\u306f\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002\n\n\u66f4\u306b\u8a73\u7d30\u306a\u78ba\u8a8d\u3092\u884c\u3044\u305f\u3044\u5834\u5408\u306f\u3001\n\u5f15\u304d\u7d99\u304e\u7528\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u7ba1\u7406\u306b\u3066\n\u30c7\u30fc\u30bf\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u3092\u5b9f\u65bd\u3057\u305f\u5f8c\u3001\n\u30d0\u30c3\u30af\u30a2\u30c3\u30d7ID\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u6dfb\u3048\u3066\nsupport@mail.example\u307e\u3067\n\u3054\u9023\u7d61\u9802\u3051\u307e\u3059\u3088\u3046\u304a\u9858\u3044\u81f4\u3057\u307e\u3059\u3002");
								}else{
									boolean issetError	= true;
									// Only the first purchase whose state is not PURCHASED goes to
									// handlePurchase, and the loop stops there; if every purchase
									// is PURCHASED, issetError stays true and the failure message
									// follows.
									for(Purchase purchase : purchases){
										logD("MenuBuyCheck_androidConnect_handlePurchase:" + purchase.getOrderId() + "/"
												+ purchase.getPackageName() + "/"
												+ purchase.getPurchaseTime() + "/"
												+ purchase.getQuantity() + "/"
												+ purchase.getPurchaseState()
										);
										//非承認はあってはいけないが拾えるようにしておく
										if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
											issetError	= false;
											handlePurchase(purchase);
											break;
										}
									}
									if(issetError){
										lastText("\u8cfc\u5165\u30a8\u30e9\u30fc\u306e\u5fa9\u65e7\u306b\u5931\u6557\u3057\u305f\u304b\n\u76f4\u8fd1\u306e\u30a8\u30e9\u30fc\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002\n\u304a\u624b\u6570\u3067\u3059\u304c\u518d\u5ea6\u64cd\u4f5c\u3092\u304a\u9858\u3044\u81f4\u3057\u307e\u3059\u3002\n\n\u66f4\u306b\u8a73\u7d30\u306a\u78ba\u8a8d\u3092\u884c\u3044\u305f\u3044\u5834\u5408\u306f\u3001\n\u30c7\u30fc\u30bf\u7ba1\u7406\u306b\u3066\u30c7\u30fc\u30bf\u30d0\u30c3\u30af\u30a2\u30c3\u30d7\u3057\u305f\u5f8c\n\u30d0\u30c3\u30af\u30a2\u30c3\u30d7ID\u3068\u30d1\u30b9\u30ef\u30fc\u30c9\u3092\u6dfb\u3048\u3066\u3001\nsupport@mail.example\u307e\u3067\n\u3054\u9023\u7d61\u9802\u3051\u307e\u3059\u3088\u3046\u304a\u9858\u3044\u81f4\u3057\u307e\u3059\u3002");
									}
								}
							}else{
								// The query itself failed, as distinct from the connection
								// failures handled below.
								lastText("GooglePlay\u3068\u306e\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u306e\u4e0a\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002\n\nCode:MenuBuyCheck_queryPurchases");
							}
						}
					};
					billingClient.queryPurchasesAsync(queryPurchasesParams, purchasesResponseListener);
				}else{
					logD("MenuBuyCheck_BillingResponse:"+billingResult.getResponseCode());
					lastText("GooglePlay\u3068\u306e\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u306e\u4e0a\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002\n\nCode:MenuBuyCheck_BillingResponse");
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				//接続が切れた場合
				logD("Try to restart the connection on the next request");
				// A dropped connection is not retried; it ends in the same error message with its
				// own code.
				lastText("GooglePlay\u3068\u306e\u63a5\u7d9a\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\n\u901a\u4fe1\u74b0\u5883\u3092\u3054\u78ba\u8a8d\u306e\u4e0a\u3001\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\u3002\n\nCode:MenuBuyCheck_androidConnect");
			}
		});
	}

	/**
	 * Called from free so that the billing connection does not outlive the scene.
	 */
	public void billingClientEndConnection(){
		//アイテムサービスの終了
		billingClient.endConnection();
	}

}
