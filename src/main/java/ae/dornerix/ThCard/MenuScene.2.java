package ae.dornerix.ThCard;
import java.util.ArrayList;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

//メニューのシーン
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

	private final int TWITTER_NO = 1;
	private final int TWITTER_REWARD = 30000;
	private final int PLAY_REVIEW_NO = 1;
	private final int APOLOGY_PRESENT_NO = 4;

	private final float FONT_SIZE_SMALL = 18.0f;
	private final float FONT_SIZE_MIDDLE = 24.0f;
	
	
	private final int BUTTON_LEFT = 300003;
	private final int BUTTON_RIGHT = 300004;

	private final int ACT_TAG1 = 1000;
	private final int ACT_TAG2 = 2000;
	private final int ACT_TAG3 = 3000;
	private final int ACT_TAG4 = 4000;  
	private final int SORT_TAG1 = 10000;
	private final int SORT_TAG2 = 20000; 
	private final int SEARCH_TAG1 = 30000;
	private final int SEARCH_TAG2 = 40000;
	private final int BOTTOM_BUTTON_TAG1 = 100000;
	private final int BOTTOM_BUTTON_TAG2 = 200000;
	private final int CURSOR_TAG1 = 300000;
	private final int CURSOR_TAG2 = 400000;
	private final int THRESHOLD1 = 1000000;
	private final int THRESHOLD2 = 2000000;
	private final int THRESHOLD3 = 3000000;
	private final int BUTTON_TOKEN = 99999921;
	private final int BUTTON_IMG = 99999931;
	private final int BUTTON_YES = 99999941;
	private final int BUTTON_NO = 99999942;
	private final int BUTTON_STRENGTH = 99999951;
	private final int BUTTON_ENCHANT = 99999961;
	private final int BUTTON_SORT = 99999971;
	private final int BUTTON_SEARCH = 99999972;
	private final int NG_TAG = 99999981;
	private final int CLOSE_TAG = 99999989;
	private final int GAME_END_OK = 99999991;
	private final int GAME_END_NG = 99999992;
	
	private final int MENU_MODE_HOME = 101;
	private final int MENU_MODE_QUEST_AREA = 201;
	private final int MENU_MODE_QUEST_LIST = 202;
	private final int MENU_MODE_QUEST_SHOP = 203;
	private final int MENU_MODE_UNIT_LIST = 301;
	private final int MENU_MODE_UNIT_SORT = 302;
	private final int MENU_MODE_UNIT_SEARCH = 303;
	private final int MENU_MODE_UNIT_DETAIL = 311;
	private final int MENU_MODE_UNIT_ENCHANT = 312;
	private final int MENU_MODE_UNIT_TOKEN = 313;
	private final int MENU_MODE_PARTY = 401;
	private final int MENU_MODE_PARTY_LIST = 402;
	private final int MENU_MODE_PARTY_MUGEN = 403;
	private final int MENU_MODE_GACHA = 501;
	private final int MENU_MODE_GACHA_LIST = 502;
	private final int MENU_MODE_GACHA_LIST_DETAIL = 503;
	private final int MENU_MODE_GACHA_EXE = 511;
	private final int MENU_MODE_OPTION = 601;
	private final int MENU_MODE_OPTION_HELP = 602;
	private final int MENU_MODE_OPTION_NEWS = 603;

	
	private final int BUTTON_TUTORIAL_11 = 71;
	private final int BUTTON_TUTORIAL_12 = 72;
	private final int BUTTON_TUTORIAL_1 = 81;
	private final int BUTTON_TUTORIAL_2 = 82;
	private final int BUTTON_TUTORIAL_3 = 83;
	private final int BUTTON_TUTORIAL_4 = 84;
	private final int BUTTON_TUTORIAL_5 = 85;
	
	private final int HELP_BUTTON_NUM = 10;
	private final int DATA_BUTTON_NUM = 1;
	
	private final int COMMON_LIMIT = 999999999;
	private final int ITEM_LIMIT = 99999;
	private final int PARTY_LIMIT = 30;
	private final int INITIAL_LV = 60;
	private final int RANK_UP_LV = 5;
	private final int MAX_RANK_LV = 80;
	private final int MAX_EX_LV = 90;
	
	private final int SORT_MAX_NO = 9;
	private final int SERACH_MAX_NO = 22;
	private final int FAVORITE_MAX_NO = 3;
	private final int DIFFICULT_MAX_NO = 3;
	
	private final int MAX_AP = 50000;
	private final int MAX_LIMIT_AP = 999999;
	private final int MAX_RANK = 4;
	private final int DISCHARGE_NO_MAX = 300;
	private final int MUGEN_LIMIT = 100;	
	
	private final int HEADER_Y = 78;
	private final int BOTTOM_MENU_NUM = 6;
	private final int MINUTE_AP = 1;
	private final int ACTION_BUTTON_NUM = 24;
	private final int AREA_TYPE_NUM = 12;
	private final int PARTY_LIST_NUM = 3;	
	private final int PARTY_LIST_MAX = 10;
	private final int SMALL_IMG_SIZE = 100;	
	private final int GACHA_BUTTON_NUM = 4;	
	private final int GACHA_LIMIT = 10;
	private final int NEED_STONE = 300;
	private final int HEAL_STONE = 100;
	private final int HEAL_AP = 1000;


	// 背景
	private final int Z_BASE_BACKGROUND = 101;
	
	/**
	 * A higher Z value is drawn over a lower one once children are sorted. The header layers sit
	 * between the base background (101) and the upper background (201).
	 */
	private final int Z_HEADER_BOX = 121;
	private final int Z_HEADER_BOX_ITEM1 = 122;
	private final int Z_HEADER_BOX_ITEM2 = 123;
	private final int Z_HEADER_BOX_VAR = 124;
	private final int Z_HEADER_BOX_TEXT = 125;

	private final int Z_BASE_BACKGROUND_UPPER = 201;
	
	// タイトル
	private final int Z_TITLE_BOX = 301;
	private final int Z_TITLE_TEXT = 302;

	// イラスト
	private final int Z_UNIT_ILLUST = 351;
	private final int Z_UNIT_ILLUST_ITEM = 352;
	private final int Z_UNIT_ILLUST_TEXT = 353;

	//詳細
	private final int Z_UNIT_DETAIL_FRAME = 401;
	
	private ArrayList<Sprite> gachaTopImgList;

	public MenuScene(MultiSceneActivity activity) {
		super(activity);

		//詳細
		Z_UNIT_DETAIL_TEXT = 411;
		Z_UNIT_DETAIL_BUTTON = 421;
		//　ボトム
		Z_BOTTOM_BUTTON = 601;
		// 共通ボタン
		Z_COMMON_BUTTON = 701;
		Z_COMMON_BUTTON_ITEM = 702;
		Z_COMMON_BUTTON_TEXT = 703;
		Z_COMMON_BUTTON_COVER = 704;
		Z_INFORMATION_BOX = 721;
		Z_INFORMATION_TEXT = 722;
		Z_INFORMATION_BUTTON = 723;
		Z_HIDE_CARTAIN = 800;
		// ソート
		Z_SORT_BUTTON = 801;
		// 検索
		Z_SEARCH_BUTTON = 821;
		// 強化
		Z_ENCHANT_BUTTON = 841;
		Z_ENCHANT_TEXT = 842;
		Z_ENCHANT_FRAME = 843;
		Z_CLOSE_BUTTON = 891;
		Z_INFORMATION_BOX_2 = 901;
		Z_INFORMATION_TEXT_2 = 902;
		Z_INFORMATION_BUTTON_2 = 903;
		// 終了
		Z_END_CONFIRM_BOX = 981;
		Z_END_CONFIRM_TEXT = 982;
		Z_END_CONFIRM_BUTTON = 983;
		Z_ALERT_BOX = 991;
		Z_ALERT_TEXT = 992;
		Z_ALL_CARTAIN = 999;
		Z_MESSAGE_BOX = 1001;
		Z_MESSAGE_TEXT = 1002;

		IMG_CHANGE_LIST = new int[]{10013, 10121, 11042, 12051, 13032, 13042, 13043, 13053, 14022, 14023, 15052, 15062
			, 16012, 16021, 16034, 16044, 16045, 16052, 16062, 16065, 16083, 16084, 16092, 17091, 17093, 17101, 17102, 17103, 17012
			, 17034, 17035, 17036, 17112, 17113, 17123, 18013, 18014, 18023, 18024, 18033, 18042, 18053, 18055, 18062, 18073, 18074, 18131, 18132
			, 19042, 19043, 19044, 19511, 19513, 20012, 20023, 20033, 20062, 20064, 20072, 20082, 20511, 21033, 21034, 21042, 21053, 21062, 21072, 21081, 21082, 21084, 21085
			, 22054, 22063, 22811, 23012, 23013, 23022, 23032, 23072, 23074, 24032, 24033, 24062, 24071, 24072, 24073, 24512
			, 25012, 25022, 25043, 25061, 25063, 25064, 25511, 26011, 26052, 26062, 27042, 27043, 27044, 27062, 28011, 28023, 28032, 28033, 28052, 28071, 28072
			, 29022, 29042, 29052, 29053, 30061, 90021};
		TOKEN_LIST = new int[]{15041, 17031, 17033, 17034, 19021, 20031, 21061, 24022, 27051, 29031};
		// スキルタイプ
		TYPE_LIST = new String[]{"－", "攻撃", "狙撃", "範囲", "召喚", "弱化", "強化", "妨害", "前衛", "回復"};
		tmpStr = new StringBuilder();

		bgmPlayNo = 101;
		toScene = 0;
		partyNo = 1;//出撃したパーティ
		bgmNo = 101;
		bgmFlg = 1;
		bgmVolume = 100;
		soundFlg = 1;
		soundVolume = 100;
		autoHoldFlg = 1;
		goldAttr = 1;
		newName = "";
		battleData = "";
		newUnitNo = 1;

		//メニュー
		menuMode = MENU_MODE_HOME;
		menuTutorialOpenFlg = false;
		loginConfirmFlg = false;
		apologyPresentFlg = false;
		apHealConfirmFlg = false;
		questStartConfirmFlg = false;
		questSkipConfirmFlg = false;
		unitLvConfirmFlg = false;
		sortListOpenFlg = false;
		searchListOpenFlg = false;
		backQuestConfirmFlg = false;
		backMenuPartyFlg = false;
		pageMoveAfterFlg = false;
		gachaInfoFlg = false;
		gachaEffectFlg = false;
		gachaPointConfirmFlg = false;
		gachaEffectCount = 0;
		menuHelpTextOpenFlg = false;
		menuNewsTextOpenFlg = false;
		menuTwitterOpenFlg = false;
		menuPlayStoreOpenFlg = false;
		menuPrOpenFlg = false;
		enchantRemoveConfirmFlg = false;
		itemBuyConfirmFlg = false;
		towerSinceFlg = true;
		unitProfileFlg = false;
		exListFlg = false;
		mugenDetailFlg = false;
		endTowerFlg = false;
		endRaidFlg = false;
		endRogueFlg = false;
		endColosseumFlg = false;
		nowMouth = 0;
		//データベース
		db = null;

		//検索
		buttonNum = 0;
		unitSearchFlg11 = 0;
		unitSearchFlg12 = 0;
		unitSearchFlg13 = 0;
		unitSearchFlg14 = 0;
		unitSearchFlg15 = 0;
		unitSearchFlg16 = 0;
		unitSearchFlg21 = 0;
		unitSearchFlg22 = 0;
		unitSearchFlg23 = 0;
		unitSearchFavo = 0;
		unitSearchType = 0;
		unitSearchDraw = 0;

		//ユーザー情報
		userName = "null";
		userCode = "null";
		userPass = "null";
		viewCode = "なし";
		userRank = 0;
		userMoney = 0;
		userStone = 0;
		userGachaPt = 0;
		userPartyLimit = PARTY_LIMIT;
		userAp = 0;
		userBp = 0;
		userPreApTime = "なし";
		userPreApStamp = 0;
		unitNum = 0;
		userDifficult = 0;
		userQuestId = 0;
		userQuestStatus = 0;
		userDemoNo = 0;
		preBackupDate = "記録なし";
		userEtc1 = 0;
		userEtc2 = 0;
		userEtc3 = 0;
		userEtc4 = 0;
		userEtc5 = 0;
		userEtc6 = 0;
		userEtc7 = 0;
		userEtc8 = 0;
		userEtc9 = 0;
		clearResultDataView = "";
		//Time
		apHealCount = 36000;
		apHealLimit = 36000;
		//ターゲットとするID
		targetAreaId = 0;
		targetQuestId = 0;
		targetId = 0;
		targetUnitId = 0;
		targetEquipId = 0;

		//ソートユニットリスト
		sortUnitList = 1;
		//パーティの色変え管理
		partyDragFlg = false;
		partyDragNo = 0;
		costBlinkFlg = false;
		partyUnitBlinkId = 0;
		imgNoFlg = false;
		//ページ
		listHead = 0;
		//全ページ
		listPage = 0;
		listPageMax = 0;
		//エリアリストページ
		listPageArea = 0;
		listPageAreaMax = 0;
		//ユニットリストページ
		listPageUnit = 0;
		listPageUnitMax = 0;
		//パーティリストページ
		listPageParty = 0;
		listPagePartyMax = 0;
		//ガチャリストページ
		listPageShop = 0;
		//ニュースリストページ
		listPageNews = 0;
		//ボタン
		configButtonNum = 0;
		optionButtonNum = 0;
		newsButtonNum = 0;
		newsPageMax = 0;
		//パーティを使っているかどうか
		partyNowFlg = false;
		//ガイダンス(パーティ番号の選択）
		guidanceParty = 0;
		guidanceDifficult = 0;
		guidanceFlg = false;
		guidanceArrowFlg = false;
		listPageOption = 1;
		titleBoxFlg = false;
		informationTextFlg = false;
		sideBoxTextFlg = false;
		infoText1Flg = false;
		infoText2Flg = false;
		infoText3Flg = false;
		infoText4Flg = false;
		buttonEtc1Flg = false;
		buttonEtc2Flg = false;
		buttonEtc3Flg = false;
		buttonEtc4Flg = false;

		messageCount = 0;
		messageFlg = false;
		nowDay = "0000/00/00";
		unitIllustFlg = false;
		unitRankImgFlg = false;
		rndImgNo = 1;
		shanhaiNo = 1;
		touchFromX = 0;
		touchFromY = 0;
		touchToX = 0;
		touchToY = 0;

		endConfirmFlg = false;

		rnd = new Random();

		effectExeFlg = true;

		updateHandlerUnitScrollFlg = false;
		updateHandlerGachaEffectFlg = false;
		longTapCheckFlg = false;
		longTapCheckCount = 0;

		updateHandlerCount = 0;
		tutorialId = 0;

		attrList = new String[]{"―", "火", "水", "地", "光", "闇", "理"};
		// Twelve entries, matching AREA_TYPE_NUM. Each value is an index into areaList, and all of
		// them lie between 2 and 13.
		areaSort = new int[]{2, 3, 4, 5, 6, 7, 9, 11, 10, 8, 12, 13};
		// Entry 0 is a dash placeholder, as in attrList and TYPE_LIST, so real names start at
		// index 1.
		areaList = new String[]{"―",
		"アイテムショップ",
		"メインクエスト[火]",
		"メインクエスト[水]",
		"メインクエスト[地]",
		"メインクエスト[光]",
		"メインクエスト[闇]",
		"メインクエスト[理]",
		"ローグチャレンジ",
		"バトルタワー",
		"グランドコロッセオ",
		"アサルトレイド",
		"トライアルダンジョン",
		"夢幻回廊",
		"ヘブンズアリーナ",
		"エクストラレイド",
		"ワールドコロッセオ",
		"アビスゲート"};

		verCheckFlg = false;
		//バージョン確認
		lastVersion = "";

		// 毎フレーム呼ばれる更新処理
		menuUpdateHandler = new TimerHandler(
				1 / 60f, true, new ITimerCallback() {

					// Runs once per frame. The handler repeats every 1/60 s, so every counter
					// below counts frames, 60 to a second. The literal must stay 1/60f, because
					// 1/60 would be integer division and give zero.
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {
						//AP回復用カウント
						apHealCount++;

						//メッセージのフェードアウト
						if(messageFlg) {
							messageCount--;

							// At zero the text is detached, disposed and nulled, but the frame is
							// only made transparent and kept. messageText is dereferenced whenever
							// messageFlg is true, so it must be set again before the flag is
							// raised.
							if(messageCount <= 0) {
								messageFlg = false;
								messageCount = 0;
								messageFrame.setAlpha(0);
								messageText.detachSelf();
								messageText.dispose();
								messageText = null;
							} else if (messageCount < 60){

								// Fades over the last 60 frames. For example, a count of 30 gives
								// alpha 0.5.
								messageFrame.setAlpha(messageCount / 60f);
								messageText.setAlpha(messageCount / 60f);
							}
						}


						//ガチャエフェクト
						if(gachaEffectFlg) {
							// The branches form one else-if chain, so while the gacha effect runs,
							// the scroll, long-tap and rotation branches are skipped for that
							// frame. The effect ends after 151 frames, about 2.5 seconds.
							gachaEffectCount++;
							if(150 < gachaEffectCount) {
								gachaEffectCount = 0;
								gachaEffectFlg = false;
								effectExeFlg = false;
							}

						} else if(updateHandlerUnitScrollFlg){
							updateHandlerCount++;	
							// After 21 frames the detail view is rebuilt by closing and then
							// reopening it. The gacha list detail reopens with argument 1; every
							// other mode reopens the unit detail.
							if(20 < updateHandlerCount) {
								updateHandlerUnitScrollFlg = false;
								updateHandlerCount = 0;
								if(menuMode == MENU_MODE_GACHA_LIST_DETAIL) {
									menuGachaListDetailClose();
									menuGachaListDetailOpen(1);
								} else {
								    menuUnitDetailClose();
								    menuUnitDetailOpen();
								}
								effectExeFlg = false;
							}
						} else if(longTapCheckFlg){
						//ロングタップ
							longTapCheckCount++;	
							// Fires once the press has lasted more than 60 frames, about one
							// second.
							if(60 < longTapCheckCount) {
								effectExeFlg = true;
								menuPartyUnitDetailCheck(false);

							}
						} else if(updateHandlerGachaEffectFlg){
						//ガチャトップ画像の表示順の切り替え
						updateHandlerCount++;	
						// Wraps far below the int maximum so the counter never overflows. The
						// rotation phase starts again from zero after the wrap.
						if(999999999 < updateHandlerCount) {
						updateHandlerCount = 0;
						}
						// The front gacha image changes every 420 frames, about seven seconds.
						// Count 420 puts image 2 in front, 840 image 0 and 1260 image 1, and then
						// the cycle repeats. gachaTopImgList must hold at least three sprites. The
						// zero check skips the frame right after a wrap.
						if(updateHandlerCount != 0 && updateHandlerCount % 420 == 0) {
							if(updateHandlerCount / 420 % 3  == 1) {
								gachaTopImgList.get(0).setZIndex(Z_UNIT_ILLUST);
								gachaTopImgList.get(1).setZIndex(Z_UNIT_ILLUST);
								gachaTopImgList.get(2).setZIndex(Z_UNIT_ILLUST_ITEM);
							} else if(updateHandlerCount / 420 % 3  == 2) {
								gachaTopImgList.get(0).setZIndex(Z_UNIT_ILLUST_ITEM);
								gachaTopImgList.get(1).setZIndex(Z_UNIT_ILLUST);
								gachaTopImgList.get(2).setZIndex(Z_UNIT_ILLUST);						
							} else if(updateHandlerCount / 420 % 3  == 0) {
								gachaTopImgList.get(0).setZIndex(Z_UNIT_ILLUST);
								gachaTopImgList.get(1).setZIndex(Z_UNIT_ILLUST_ITEM);
								gachaTopImgList.get(2).setZIndex(Z_UNIT_ILLUST);
							}
						// Changing z-indexes alone does not reorder drawing; sortChildren applies
						// the new order.
						sortChildren();
						}
					}
					}

	            });

		// Opened after every field above has its default, and init() is called last so that db is
		// already assigned when it runs.
		db = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("ThCard.db"), null);
		init();
	}

	 private Text messageText;
	 private Sprite messageFrame;

}
