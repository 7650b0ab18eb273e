/*
 * A one-shot purchase screen for a single in-app product. On construction it reads the user's
 * stone, point and etc_6 totals from the database, precomputes the new totals and an UPDATE
 * statement, then connects the billing client, queries the product and launches the purchase flow.
 * The purchase listener consumes a completed purchase, and only after consumption succeeds does it
 * run the UPDATE and a buy-log insert in one transaction. Success and error paths end in lastText,
 * whose OK button waits 0.6 seconds, then calls free and destroy to release everything and return
 * to the menu scene.
 */
package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.io.IOException;
import java.text.SimpleDateFormat;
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
import org.andengine.util.HorizontalAlign;

public class MenuBuyItem extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener{

    private final float FONT_SIZE = 24f;

	/**
	 * Tag given to the OK button in lastText; onClick treats any other tag as a cancel tap that
	 * only plays a sound.
	 */
	private final int LAST_OK = 21;
	/**
	 * Upper clamp for stones and points in init, for example 999,950,000 plus 109,800 becomes
	 * 999,999,999; etc_6 is not clamped.
	 */
	private final int COMMON_LIMIT = 999999999;

	private ButtonSprite buttonOk;

	private Sprite bgImg;
	private Sprite informationBox;

	ITexture droidFontTexture;
    private Font fontWhite;
    private Text infoText;

    private Sound buttonPressedSound, buttonCanceledSound;

    private SharedPreferences pre;
	private int soundFlg = 1;
	private int soundVolume = 100;

	private Database dbh = null;
	private SQLiteDatabase db = null;

	/**
	 * The -1 sentinels survive when user_t has no row; with getPt at 0, userPt then stays -1 and
	 * the negativity check in init shows an error instead of connecting.
	 */
	private int userStone = -1;
	private int userPt = -1;

	private int userEtc6 = -1;

	// 元の数値
	private int orgStone=0;
	/**
	 * Totals before the grant; orgStone appears on the left of the arrow in the completion
	 * message.
	 */
	private int orgPt=0;

	// 購入アイテムの情報
	private int getStone = 109800;
	private int getPt = 0;
	private int bonusPt = 0;

	/**
	 * Built once in init with absolute values, not increments, and executed only in
	 * handlePurchaseExe.
	 */
	private String getSql = "";

	private String tmpToken = "";
	/**
	 * Must be true for onBillingSetupFinished to query the product.
	 */
	private boolean noSendFlg = true;

	/**
	 * Holds whatever the last product query returned, including null or an empty list.
	 */
	List<ProductDetails> myProductDetailsList;
	/**
	 * 購入処理が完了するたびに呼び出されるレシーバー
	 */
	private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
		// An OK result with a null list falls through to the generic abort message, because it is
		// neither the success case nor USER_CANCELED.
		public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
			// アイテムの購入に成功した場合
			if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : purchases) {
					handlePurchase(purchase);
				}
			}
			// アイテムをキャンセルした場合
			else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				lastText("購入をキャンセルしました。");
			}
			// その他のエラーの場合
			else {
				lastText("購入処理が中止されました。");
			}
		}
	};
	/**
	 * Google Play Billing APIライブラリのインスタンス
	 */
	private BillingClient billingClient = BillingClient.newBuilder(getBaseActivity())
			.setListener(purchaseUpdateListener)
			.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();


	/**
	 * プラットフォーム間の通信
	 * 購入処理を完了し、かつゲームにアイテムを付与する
	 */
	private void handlePurchase(Purchase purchase) {
		// 支払いが完了していない購入は付与しない
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			// Only PURCHASED grants anything; a PENDING purchase just shows a wait message, and
			// the grant happens only if a later callback reports PURCHASED.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
				lastText("購入処理が保留中です。\n" +
						"支払い完了後に再度お試しください。");
			} else {
				lastText("購入処理が中止されました。");
			}
			return;
		}
		// コンシュームの準備
		// ConsumeParams：コンシューム準備のクラス
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		// The grant is tied to consumption: handlePurchaseExe runs only when consumeAsync reports
		// OK, so a purchase is never granted unless it has been consumed.
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					handlePurchaseExe(outToken, false);
				}
			}
		};

		// コンシューム処理
		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * Applies the precomputed getSql and logs the token in one transaction, then shows a thank-you
	 * message; failFlg picks the wording for a purchase that was interrupted earlier.
	 */
	private void handlePurchaseExe(String outToken, boolean failFlg){
		int buy_num = 1;
		int buy_item = 1;

		// Strips underscore, colon, single quote, dot, double quote and hash so the token can sit
		// inside the double-quoted SQL literal; for example "ab.cd:ef_g" becomes "abcdefg".
		outToken = outToken.replaceAll("_", "");
		outToken = outToken.replaceAll(":", "");
		outToken = outToken.replaceAll("'", "");
		outToken = outToken.replaceAll("\\.", "");
		outToken = outToken.replaceAll("\"", "");
		outToken = outToken.replaceAll("#", "");

		// If either statement throws, endTransaction runs without setTransactionSuccessful and
		// both writes roll back together.
		db.beginTransaction();
		try{
			db.execSQL(getSql);

			java.util.Date theDay  = new java.util.Date();
			// The day is written as an unquoted eight-digit number: year, month, day.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

			String sql = "INSERT INTO user_buy_log (buy_item, buy_num, buy_token, day) " +
					"VALUES (" + buy_item + ", " + buy_num + ", \"" + outToken + "\", " + df.format(theDay)+ ")";
			logD(sql);
			db.execSQL(sql);

			db.setTransactionSuccessful();
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}

		// Both texts format stones with grouping separators, so 110800 prints as "110,800".
		if(failFlg==true){
			lastText("通信エラーなどで一時停止していた\n" +
					"広告解除の購入が完了しました。\n" +
					"この度はご用命頂き\n" +
					"誠にありがとうございました。\n\n" +
					"▼解除期間補填\n" +
					"・秘封石：" + String.format("%,d", orgStone) + "個→" + String.format("%,d", userStone) +"個");
		}else{
			lastText("広告解除の購入が完了しました。\n" +
					"この度はご用命頂き\n" +
					"誠にありがとうございました。\n\n" +
					"▼解除期間補填\n" +
					"・秘封石：" + String.format("%,d", orgStone) + "個→" + String.format("%,d", userStone) +"個");
		}
	}

	/**
	 * Replaces the current message and adds a fresh OK button tagged LAST_OK; it is the only place
	 * the button is created, so onClick's return path depends on it.
	 */
	private void lastText(String sen){
		infoText.detachSelf();
		infoText = new Text(60, 80, fontWhite, sen, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		attachChild(infoText);
		buttonOk = getBaseActivity().getResourceUtil().getButtonSprite("button/confirmOk.png", "button/confirmOkP.png");
        buttonOk.setPosition(170, 660);
        buttonOk.setTag(LAST_OK);
        buttonOk.setOnClickListener(this);
        attachChild(buttonOk);
        registerTouchArea(buttonOk);
	}


	TimerHandler endHandler;

    /**
     * The database is opened before init because init reads user_t through db immediately.
     */
    public MenuBuyItem(final MultiSceneActivity baseActivity) {
    	super(baseActivity);
        dbh = new Database(getBaseActivity());
        db = SQLiteDatabase.openOrCreateDatabase(baseActivity.getDatabasePath("ThCard.db"), null);

        init();
    }

    /**
     * After setup reports OK, requests details for product "tcr_101" as an in-app type, then
     * launches the purchase flow with the first returned entry; each failure point shows a
     * distinct error code.
     */
    public void androidConnect(){
		logD("MenuBuyItem_androidConnect");
    	billingClient.startConnection(new BillingClientStateListener() {
    		@Override
			public void onBillingServiceDisconnected() {
    			// A disconnect shows the connection-failure message with its own code.
    			logD("Try to restart the connection on the next request");
    			lastText("GooglePlayとの接続に失敗しました。\n" +
    					"通信環境をご確認の上、再度お試しください。\n\n" +
    					"Code:MenuBuyItem_androidConnect2");
    		}
    		@Override
    		public void onBillingSetupFinished(BillingResult billingResult) {
    			if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && noSendFlg == true) {
    				// The BillingClient is ready. You can query purchases here.
    				logD("The BillingClient is ready. You can query purchases here");

					List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
					productList.add(QueryProductDetailsParams.Product.newBuilder()
							.setProductId("tcr_101")
							.setProductType(BillingClient.ProductType.INAPP)
							.build());
					QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
							.setProductList(productList)
							.build();

					billingClient.queryProductDetailsAsync(params,
						new ProductDetailsResponseListener() {
							@Override
							public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
								String responseCode = "";
								// 0 is BillingResponseCode.OK; anything else shows the query
								// failure text.
								if(billingResult.getResponseCode() != 0){

									responseCode = billingResult.getDebugMessage();
									logD("MenuBuyItem_queryProductDetailsAsync_error:" + billingResult.getResponseCode() + " " + responseCode);
									lastText("GooglePlayとの接続に失敗しました。\n" +
											"通信環境をご確認の上、再度お試しください。\n\n" +
											"Code:MenuBuyItem_androidConnect1");
									return;
								}

								List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

								logD("MenuBuyItem_productDetailsList:" + productDetailsList);

								// Assigned before the null and empty check.
								myProductDetailsList = productDetailsList;

								if (productDetailsList == null || productDetailsList.isEmpty()) {
									lastText("GooglePlayとの接続に失敗しました。\n" +
											"通信環境をご確認の上、再度お試しください。\n\n" +
											"Code:querySkuList_count0");
								}else{
									// Only one product was requested, so only the first entry is
									// used.
									ProductDetails productDetails = productDetailsList.get(0);

									List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
											new ArrayList<BillingFlowParams.ProductDetailsParams>();

									productDetailsParamsList.add(
											BillingFlowParams.ProductDetailsParams.newBuilder()
													.setProductDetails(productDetails)
													.build()
									);

									BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
											.setProductDetailsParamsList(productDetailsParamsList)
											.build();

									// Returns once the flow starts; the purchase outcome arrives
									// later in purchaseUpdateListener.
									BillingResult launchResult = billingClient.launchBillingFlow(MenuBuyItem.this.getBaseActivity(), billingFlowParams);
									int responseCode2 = launchResult.getResponseCode();
									if (responseCode2 != 0) {
										responseCode = launchResult.getDebugMessage();
										logD("MenuBuyItem_launchBillingFlow_error:" + launchResult.getResponseCode()+ " " + responseCode);
										lastText("GooglePlayの購入フロー起動に失敗しました。\n" +
												"通信環境をご確認の上、再度お試しください。\n\n" +
												"Code:MenuBuyItem_launchBillingFlow");
									}
								}
							}
						});
    			}
    		}
    	});
    }

	public void billingClientEndConnection(){
		billingClient.endConnection();
	}

    /**
     * Runs on the engine's update thread: releases both sounds and the pool, unloads the font,
     * disposes sprites, button and text, and only then switches to a new MenuScene. Every field
     * must still be non-null, which holds after lastText has run.
     */
    public void destroy() {
		try{
			getBaseActivity().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					buttonPressedSound.release();
		    		buttonPressedSound = null;
		    		buttonCanceledSound.release();
		    		buttonCanceledSound = null;
		    		getBaseActivity().getSoundManager().releasePool();

		    		fontWhite.unload();
			    	fontWhite = null;

			    	bgImg.dispose();
			    	bgImg = null;
			    	informationBox.dispose();
			    	informationBox = null;

			    	buttonOk.dispose();
			        buttonOk = null;

					infoText.dispose();
					infoText = null;

					MenuScene menuScene = new MenuScene(getBaseActivity());
					getBaseActivity().getEngine().setScene(menuScene);
				}
			});
		}catch(final Exception e){
			logD("Error:" + e.toString());
		}
	}

	private void logD(String text){
		Log.d("Debug", text);
	}

    
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent touchEvent) {

		// Consumes every scene touch without acting on it.
		return true;
	}
	
	@Override
	public void onClick(final ButtonSprite pButtonSprite, final float pTouchX, final float pTouchY) {
		if(pButtonSprite.getTag() == LAST_OK){
		    buttonPressedSound.play();
		    // メインメニューに戻る
			buttonOk.detachSelf();
			unregisterTouchArea(buttonOk);
			
			// After 0.6 seconds, free closes the database and billing connection, destroy releases
			// resources and swaps scenes, and finally all textures are reset.
			endHandler = new TimerHandler(0.6f, new ITimerCallback()
			{
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler)
				{
					// メインメニューに戻る
					free(); 
		            destroy(); 
		            ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
				}
			});
			registerUpdateHandler(endHandler);
		} else {
			// 音
			buttonCanceledSound.play();
		}
	}

	@Override
	public void init() {
		// soundChange below uses both sounds, so prepareSoundAndMusic must already have created
		// them when init runs.
		pre = getBaseActivity().getSharedPreferences("PrefrencesFile", 0);
		soundFlg = pre.getInt("soundFlg", 1);
		soundVolume = pre.getInt("soundVolume", 100);
		soundChange(false);
		logD("MenuBuyItem_init_font");

        //フォント作成
        droidFontTexture = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        fontWhite =  FontFactory.create(getBaseActivity().getFontManager(), droidFontTexture, getBaseActivity().getResourceUtil().getTypeface(), FONT_SIZE, true, Color.rgb(255,255,255));
        fontWhite.load();
        
		bgImg = getBaseActivity().getResourceUtil().getSprite("bg/background.png");
		bgImg.setPosition(0,0);
	 	attachChild(bgImg);

	 	logD("MenuBuyItem_init_informationBox");
		informationBox = getBaseActivity().getResourceUtil().getSprite("bg/information.png");
		informationBox.setPosition(10,10);
	 	attachChild(informationBox);

		infoText = new Text(60, 80, fontWhite, "通信中です。\nしばらくお待ちください。", new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		attachChild(infoText);

		//DB読み取り部分
		Cursor cursor = null;
		try {
			// Only the first row is read; other rows are ignored.
			final String query = "SELECT u.user_stone, u.user_gacha_pt, u.user_etc_6 FROM user_t u;";
			cursor = db.rawQuery(query, null);

			if(cursor.moveToFirst()){
				userStone = cursor.getInt(0);
				userPt = cursor.getInt(1);
				userEtc6 = cursor.getInt(2);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		orgStone = userStone;
		orgPt = userPt;

		// Example: 1,000 stones become 1,000 plus 109,800 = 110,800 before clamping; points add
		// getPt, which is 0.
		userStone = userStone + getStone;
		userPt = userPt + getPt;

		userEtc6 += 30000;

		if(COMMON_LIMIT<userStone) userStone=COMMON_LIMIT;
		if(COMMON_LIMIT<userPt) userPt=COMMON_LIMIT;

		// No WHERE clause, so the update applies to every row in user_t.
		getSql = "UPDATE user_t SET user_stone="+userStone+", user_gacha_pt="+userPt+", user_etc_6="+userEtc6;

		// The purchase flow starts only when all three totals are non-negative.
		if(userStone<0 || userPt<0 || userEtc6<0){
			lastText(
					"データ取得に失敗しました。\n" +
							"大変お手数お掛けしますが\n" +
							"再度の操作をお願い致します。\n\n" +
							"Code:MenuBuyItem_androidConnect0");
		}else{
			//android用の課金処理
			androidConnect();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent pKeyEvent) {
		// Returns false for every key event.
		return false;
	}

	/**
	 * Closes db and dbh, so it must run before nothing else touches the database; the billing
	 * connection is ended last.
	 */
	public void free() {
		setOnSceneTouchListener(null);
	    this.clearEntityModifiers();
		pre = null;
		endHandler = null;
		db.close();
		db = null;
		dbh.close();
		dbh = null;
		billingClientEndConnection();
	}
	
	@Override
	public void prepareSoundAndMusic() 
    {

		// If loading fails the exception is printed and the sound fields stay null.
		try {
		    buttonPressedSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), 
		    	    "sound/MaouSystem49.ogg");
		    buttonCanceledSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), 
		    	    "sound/MaouSystem43.ogg");
		} catch (IOException e) {
		    e.printStackTrace();
		}

    }
	
	/**
	 * Volume is a percentage, so 80 gives 0.8; soundFlg other than 1, or soundEndFlg true, mutes
	 * both sounds.
	 */
	public void soundChange(boolean soundEndFlg){
		if(soundFlg==1 && !soundEndFlg){
			buttonPressedSound.setVolume(soundVolume/100f);
			buttonCanceledSound.setVolume(soundVolume/100f);
        } else {
        	buttonPressedSound.setVolume(0f);
        	buttonCanceledSound.setVolume(0f);
        }
	}
}
