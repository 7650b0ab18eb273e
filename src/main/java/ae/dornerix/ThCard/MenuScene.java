package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Debug;
import android.util.Log;
import android.view.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.util.modifier.ease.EaseBounceOut;

/**
 * The scene implements both IOnSceneTouchListener and ButtonSprite.OnClickListener. It must supply
 * onSceneTouchEvent and onClick, and both raw scene touches and button clicks are delivered to
 * this one object.
 */
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {
	/* 音 */
	private Sound StartPressedSound ,pressSound ,cancellSound ,pageMoveSound ,itemGetSound;
	private Sound gachaSound1, gachaSound2;
	private Sound unitGrowSound, levelUpSound;
	private Sound shopSound;
	private Sound itemUseSound;
	private Music bgmPlay;

	/* スレッド */
	TimerHandler initHandler; /* 初期化ハンドラ */
	/**
	 * initHandler, sceneChangeHandler and gacha10Handler have package visibility, unlike
	 * menuUpdateHandler. Any class in ae.dornerix.ThCard can reach them, so narrowing their
	 * access is not a change local to this class.
	 */
	TimerHandler sceneChangeHandler; /* 画面切り替えハンドラ */
	private TimerHandler menuUpdateHandler; /* 更新ハンドラ */
	TimerHandler gacha10Handler; /* ガチャ10連演出 */

	/* フォント */
	private Font fontWhiteSmall,fontWhiteMiddle;
	ITexture droidFontTexture1,droidFontTexture2; /* 画像 */

	/* 設定保存 */
	private SharedPreferences pre;
	/**
	 * Values put through this editor are not saved to the stored preferences until commit() or
	 * apply() is called on it.
	 */
	private SharedPreferences.Editor editor;

	/* 音・ボリューム */
	private int soundFlg, soundVolume, bgmFlg, bgmVolume, autoHoldFlg, bgmNo, partyNo;

	private int bgmPlayNo,toScene,goldAttr;

	private String newName, battleData; /* Intent */
	private int newUnitNo;

	/* 処理制御 */
	/**
	 * Holds the current screen code (101, 201, 202, …). A tab tap stores the tab tag
	 * (100001–100006) here.
	 */
	private int menuMode, nowMouth;
	/**
	 * Fields without an initializer start as false, 0 or null. Every flag below therefore begins
	 * cleared, and every object field must be assigned before it is used.
	 */
	private boolean menuTutorialOpenFlg;
	private boolean questStartConfirmFlg,loginConfirmFlg,apologyPresentFlg;
	private boolean apHealConfirmFlg,backQuestConfirmFlg,backMenuPartyFlg,pageMoveAfterFlg;
	private boolean questSkipConfirmFlg, gachaInfoFlg;
	private boolean gachaEffectFlg, gachaPointConfirmFlg,menuTwitterOpenFlg,menuPlayStoreOpenFlg,menuPrOpenFlg;
	private boolean unitLvConfirmFlg,menuHelpTextOpenFlg,menuNewsTextOpenFlg,sortListOpenFlg,searchListOpenFlg;
	private boolean enchantRemoveConfirmFlg, itemBuyConfirmFlg;
	private boolean towerSinceFlg, unitProfileFlg, exListFlg, mugenDetailFlg;
	private int gachaEffectCount;

	private boolean endTowerFlg,endRaidFlg,endRogueFlg,endColosseumFlg;
	/* クエスト攻略中情報 */
	private SQLiteDatabase db;
	private Rectangle hideCartain,cartain,whiteCartain, bottomCartain;
	private Sprite bgImg;

	/**
	 * The constants below without an initializer must be assigned exactly once in every
	 * constructor. Adding such a constant means adding its assignment there as well, or the
	 * class will not compile.
	 */
	private final int TWITTER_NO = 1;
	private final int TWITTER_REWARD = 30000;
	private final int PLAY_REVIEW_NO = 1;
	private final int APOLOGY_PRESENT_NO = 4;
	private final float FONT_SIZE_SMALL = 18.0f;
	private final float FONT_SIZE_MIDDLE = 24.0f;
	private final int HEADER_Y = 78;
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
	private final int THRESHOLD1 = 1000000; /* 基準値1 */
	private final int THRESHOLD2 = 2000000; /* 基準値2 */
	private final int THRESHOLD3 = 3000000; /* 基準値3(タッチ) */
	private final int BUTTON_TOKEN = 99999921;
	private final int BUTTON_IMG = 99999931;
	private final int BUTTON_YES = 99999941;
	private final int BUTTON_NO = 99999942;
	private final int BUTTON_STRENGTH = 99999951;
	private final int BUTTON_ENCHANT = 99999961;
	private final int BUTTON_SORT = 99999971; /* ソート */
	private final int BUTTON_SEARCH = 99999972; /* 検索 */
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
	private final int DATA_BUTTON_NUM = 1; /* ボタン情報 */
	private final int COMMON_LIMIT = 999999999; /* 共通上限 */
	private final int ITEM_LIMIT = 99999; /* アイテム上限 */
	private final int PARTY_LIMIT = 30; /* パーティ上限 */
	private final int INITIAL_LV = 60; /* 初期ユニットLv */
	private final int RANK_UP_LV = 5; /* 限界突破Lv */
	private final int MAX_RANK_LV = 80; /* 限界突破上限 */
	private final int MAX_EX_LV = 90; /* 超限界突破上限 */
	private final int SORT_MAX_NO = 9; /* ソート最大数 */
	private final int SERACH_MAX_NO = 22; /* 検索最大数 */
	private final int FAVORITE_MAX_NO = 3; /* お気に入り最大数 */
	private final int DIFFICULT_MAX_NO = 3; /* 難易度変更最大数 */
	private final int MAX_AP = 50000;
	private final int MAX_LIMIT_AP = 999999;
	private final int MAX_RANK = 4;
	private final int DISCHARGE_NO_MAX = 300; /* 除隊可能数 */
	private final int MUGEN_LIMIT = 100; /* 無限聖約上限 */

	private final int BOTTOM_MENU_NUM = 6; /* リスト用割合 */
	private final int MINUTE_AP = 1;
	private final int ACTION_BUTTON_NUM = 24; /* アクションボタン用 */
	private final int AREA_TYPE_NUM = 12; /* エリアタイプ */
	private final int PARTY_LIST_NUM = 3; /* パーティリスト */
	private final int PARTY_LIST_MAX = 10;
	private final int SMALL_IMG_SIZE = 100; /* クエスト画像サイズ(小) */
	private final int GACHA_BUTTON_NUM = 4; /* ガチャボタン数 */
	private final int GACHA_LIMIT = 10;
	private final int NEED_STONE = 300;
	private final int HEAL_STONE = 100; /* AP回復時 */
	private final int HEAL_AP = 1000; /* AP回復時 */
	private final int Z_BASE_BACKGROUND = 101; /* 各要素表示座標 */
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
	private final int Z_TITLE_BOX = 301;
	private final int Z_TITLE_TEXT = 302;
	private final int Z_UNIT_ILLUST = 351;
	private final int Z_UNIT_ILLUST_ITEM = 352;
	private final int Z_UNIT_ILLUST_TEXT = 353;
	private final int Z_UNIT_DETAIL_FRAME = 401;
	private final int Z_UNIT_DETAIL_TEXT;
	private final int Z_UNIT_DETAIL_BUTTON;
	private final int Z_BOTTOM_BUTTON;
	private final int Z_COMMON_BUTTON;
	private final int Z_COMMON_BUTTON_ITEM;
	private final int Z_COMMON_BUTTON_TEXT;
	private final int Z_COMMON_BUTTON_COVER;
	private final int Z_INFORMATION_BOX;
	private final int Z_INFORMATION_TEXT;
	private final int Z_INFORMATION_BUTTON;
	private final int Z_HIDE_CARTAIN;
	private final int Z_SORT_BUTTON;
	private final int Z_SEARCH_BUTTON;
	private final int Z_ENCHANT_BUTTON;
	private final int Z_ENCHANT_TEXT;
	private final int Z_ENCHANT_FRAME;
	private final int Z_CLOSE_BUTTON;
	private final int Z_INFORMATION_BOX_2;
	private final int Z_INFORMATION_TEXT_2;
	private final int Z_INFORMATION_BUTTON_2;
	private final int Z_END_CONFIRM_BOX;
	private final int Z_END_CONFIRM_TEXT;
	private final int Z_END_CONFIRM_BUTTON;
	private final int Z_ALERT_BOX;
	private final int Z_ALERT_TEXT;
	private final int Z_ALL_CARTAIN;
	private final int Z_MESSAGE_BOX;
	private final int Z_MESSAGE_TEXT;
	/**
	 * final fixes only the array reference. The elements of this array, TOKEN_LIST and TYPE_LIST
	 * can still be changed after construction.
	 */
	private final int[] IMG_CHANGE_LIST;
	private final int TOKEN_LIST[]; /* 表示領域 */

	/* 情報表示 */
	private final String TYPE_LIST[];

	private StringBuilder tmpStr;

	/* オブジェクト */
	private Sprite titleBox,titleSideBox;
	private Text userMoneyText,userStoneText,userApText,userBpText,titleText,sideBoxText;
	private Text[] listText;
	private Text[] numText;
	private Sprite userApVar,userApVarImg,userBpVar,userBpVarImg;
	private Sprite userMoneyImg,userStoneImg,searchNowButton;
	private Sprite headerBox,informationBox,confirmBox,messageFrame,unitRankImg;
	private Sprite guidanceArrow;
	private Sprite unitIllust,unitDetailFrame,unitEnchantImg;
	private Text informationText;
	private Text messageText;
	private ButtonSprite buttonEtc1,buttonEtc2,buttonEtc3,buttonEtc4;
	/**
	 * These lists stay null until they are created, so adding to or reading them before then
	 * throws NullPointerException.
	 */
	/**
	 * buttonActionList: entries 2 and 3 are moved back into place when the news text closes.
	 */
	private ArrayList<ButtonSprite> buttonBottom,buttonList,buttonActionList,buttonList2,buttonSortList,buttonSearchList;
	private ArrayList<Sprite> buttonImgList;
	private ArrayList<Sprite> gachaTopImgList,favoriteList,statusList,partyImgList,partyRankList;
	private ArrayList<Sprite> partyItemList; /* ユニット装備スロット */
	private Text infoText1,infoText2,infoText3,infoText4;
	private ButtonSprite endYes,endNo;
	private Sprite endBox;
	private Text endText;
	/* 全体設定 */
	private boolean unitIllustFlg; /* ユニットイラスト使用フラグ(ユニットイラストを全体として使用するか否か) */
	private boolean unitRankImgFlg; /* フォースブレイクラン使用フラグ(フォースブレイクランを全体として使用するか否か) */
	/* 一時保存 */
	String nowDay;
	private int buttonNum,unitSearchFlg11,unitSearchFlg12,unitSearchFlg13,unitSearchFlg14,unitSearchFlg15,unitSearchFlg16;
	private int unitSearchFlg21,unitSearchFlg22,unitSearchFlg23,unitSearchFavo,unitSearchType,unitSearchDraw;
	private String userName,userCode,userPass,viewCode; /* ユーザー関連(一時保存) */
	private int userRank,userMoney,userStone,userGachaPt,userPartyLimit; /* ユーザー関連(一時保存) */
	private int userAp,userBp; /* ユーザー関連(一時保存) */
	private String userPreApTime; /* ユーザー関連(一時保存) */
	private int userPreApStamp,unitNum,userDifficult,userQuestId,userQuestStatus,userDemoNo; /* ユーザー関連(一時保存) */
	private String preBackupDate,clearResultDataView; /* ユーザー関連(一時保存) */
	private int userEtc1,userEtc2,userEtc3,userEtc4,userEtc5,userEtc6,userEtc7,userEtc8,userEtc9; /* ユーザー関連(一時保存)	*/
	private boolean effectExeFlg,updateHandlerUnitScrollFlg,updateHandlerGachaEffectFlg; /* 敵エフェクト実行フラグ */
	private int rndImgNo,shanhaiNo,apHealCount,apHealLimit; /* 特殊イベント用 */
	/**
	 * targetAreaId: 0 means no area is chosen. The value is kept in preferences.
	 * targetId: in the party list this is the copy source and 0 means none. The unit detail stores its
	 * enchant tag here.
	 */
	private int targetAreaId,targetQuestId,targetId,targetUnitId,targetEquipId; /* 選択対象 */
	private int sortUnitList; /* ユニットソート制御 */
	private boolean partyDragFlg; /* ドラッグ制御 */
	private int partyDragNo; /* ドラッグ情報 */
	private boolean costBlinkFlg; /* 点滅用 */
	private int partyUnitBlinkId;
	private boolean imgNoFlg; /* 画像選択用 */
	/**
	 * listPage: shared page counter for the enchant shop, enchant list, party list, gacha list and news
	 * list. Leaving the party list sets it to 0.
	 */
	private int listHead,listPage,listPageMax,listPageArea,listPageAreaMax,listPageUnit,listPageUnitMax; /* リスト用ページ位置 */
	private int listPageParty,listPagePartyMax,listPageShop,listPageNews;
	private int configButtonNum,optionButtonNum,newsButtonNum,newsPageMax;
	private boolean partyNowFlg; /* クエスト説明時に編成を示すフラグ */
	private int guidanceParty,guidanceDifficult;
	private boolean guidanceFlg,guidanceArrowFlg;
	private int listPageOption; /* オプション頁数 */
	private boolean titleBoxFlg,informationTextFlg,sideBoxTextFlg;
	private boolean infoText1Flg,infoText2Flg,infoText3Flg,infoText4Flg;
	private boolean buttonEtc1Flg,buttonEtc2Flg,buttonEtc3Flg,buttonEtc4Flg;
	private int messageCount;
	private boolean messageFlg; /* 共通で使えるメッセージ表示 */

	private float touchFromX,touchFromY,touchToX,touchToY;
	private boolean endConfirmFlg;
	private Random rnd;

	/* アップデート */
	private boolean verCheckFlg,longTapCheckFlg;
	private String lastVersion;
	private int longTapCheckCount,updateHandlerCount;


	/* チュートリアル */
	private int tutorialId;
	private String[] attrList,areaList;
	private int[] areaSort;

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

				/*************************************************/

				private void abyssSet(boolean message){
						// Takes the two characters at index 5 and 6 as a number, so with a
						// "yyyy-MM-dd" style value "03" gives 3. A string shorter than 7
						// characters or non-digits there throws. A value of 00 takes the message
						// branch.
						nowMouth = Integer.parseInt(nowDay.substring(5,7));
						if (nowMouth != 0) {
								if (endRogueFlg) {
										// Maps the month to an attribute value 1 to 6: 1 to 6 keep
										// their value, 7 gives 1 and 12 gives 6.
										int colorNo = (nowMouth - 1) % 6 + 1;
										int bannerNo[] = {24, 25, 31, 51, 52, 54, 61, 71, 101, 102, 103, 104};

										// Runs on every call while endRogueFlg is set, even when
										// the existing set is kept.
										String set_sql = "UPDATE user_unit_t SET etc_3=0";
										db.execSQL(set_sql);

										// Only the highest equip_3 is read. A new set is built
										// only when no unit has a positive equip_3 or there are no
										// rows, so an existing set survives repeated calls.
										String sql = "SELECT u.equip_3 FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.equip_3 DESC;";
										int equip_3 = 0;
										Cursor cursor = null;
										try {
												cursor = db.rawQuery(sql, null);
												if (cursor.moveToFirst()) {
														equip_3 = cursor.getInt(0);
												}
										} finally {
												if (cursor != null) {
														cursor.close();
												}
										}

										if (equip_3 <= 0) {
												int bonusCount = 0;

												String set_sql_new = "UPDATE user_unit_t SET equip_3=0, equip_4=0";
												db.execSQL(set_sql_new);

												// The attr condition in WHERE also drops units with
												// no unit_m row, despite the outer join.
												sql = "SELECT u.unit_id, m.cost FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id<>0 AND m.attr="+colorNo+" ORDER BY RANDOM() LIMIT 50";
												logD(sql);
												try {
														cursor = db.rawQuery(sql, null);
														while (cursor.moveToNext()) {
																int bannerNoSel;
																// A unit with cost 0 gets banner 11 half the time.
																// Otherwise it draws from the 12-entry table like
																// any other unit.
																if(cursor.getInt(1) == 0 && rnd.nextInt(2) == 0){
																		bannerNoSel = 11;
																}else {
																		// nextInt(12) returns 0 to 11, matching the 12
																		// entries of bannerNo; the table and this bound must
																		// change together.
																		int bannerNoCnt = rnd.nextInt(12);
																		bannerNoSel = bannerNo[bannerNoCnt];
																}
																// Picked units are numbered 1 upward in draw order,
																// up to 50.
																bonusCount = bonusCount + 1;
																String set_user_unit_sql = "UPDATE user_unit_t SET equip_3=" + bonusCount + ", equip_4=" + bannerNoSel + " WHERE unit_id=" + cursor.getInt(0);
																logD(set_user_unit_sql);
																db.execSQL(set_user_unit_sql);
														}
												} finally {
														if (cursor != null) {
																cursor.close();
														}
												}
										}
								}
						}else{
								if(message) {
										messageDisplay("アビスゲートに挑戦する際は\nネットワーク通信が必須です");
								}
						}
				}

				/**
				 * Each equipped unit is made the current target in turn, because menuEnchantExe
				 * reads targetId and targetUnitId rather than taking them as arguments.
				 */
				private void allEnchantRemoveExe(){
						Cursor cursor = null;
						try {
								cursor = db.rawQuery("SELECT u.unit_id, u.equip_1, m.rank FROM user_unit_t u LEFT OUTER JOIN item_m m ON u.equip_1=m.item_id WHERE u.equip_1<>0", null);
								while (cursor.moveToNext()) {
										targetUnitId = cursor.getInt(0);
										if(cursor.getInt(1) !=0){
												targetId = 99999961;
												menuEnchantExe(0);
										}
								}
						} finally {
								if(cursor != null) {
										cursor.close();
								}
						}
						// Cleared so later calls do not act on the last unit handled here.
						targetId = 0;
						targetUnitId = 0;
				}

				private void apHealExe(){
						// Trades 100 stones for 1000 AP. The trade is refused if AP would pass
						// 999999; at 999000 the sum is 1000000, so it is cancelled.
						if(userStone < 100){
								cancellSound.play();
						}else{
								if(999999 < userAp + 1000){
										cancellSound.play();
								}else{
										itemGetSound.play();
										userStone = userStone - 100;
										if(userStone < 0){
												userStone = 0;
										}
										userAp = userAp + 1000;
										if(999999 < userAp){
												userAp = 999999;
										}
										// This has no WHERE clause, so it writes every row of
										// user_t.
										String query = "UPDATE user_t SET user_stone=" + userStone + ", user_ap=" + userAp;
										logD(query);
										db.execSQL(query);
										// Rebuilt so the header shows the new stone and AP values.
										headerDelete();
										headerCreate();
								}
						}
				}

				private void arenaSet(){
						if(endTowerFlg){
								int bonusCount = 0;
								int attr[] = {1,2,3,4,5,6};
								// Only attr[0] to attr[2] are used afterwards, so this selects
								// three distinct attributes out of six.
								for(int arrayCnt = 0; arrayCnt < 10; arrayCnt++) {
										shuffleArray(attr);
								}
								String set_sql = "UPDATE user_unit_t SET etc_3=0";
								db.execSQL(set_sql);
								String sql = "SELECT u.equip_5 FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.equip_5 DESC;";
								int equip_5 = 0;
								Cursor cursor = null;
								try {
										cursor = db.rawQuery(sql, null);
										if (cursor.moveToFirst()) {
												equip_5 = cursor.getInt(0);
										}
								} finally {
										if(cursor != null){
												cursor.close();
										}
								}
								if(equip_5 <= 0){
										String set_sql_new = "UPDATE user_unit_t SET etc_3=0, equip_5=0";
										db.execSQL(set_sql_new);
										// Up to 100 units of those attributes get equip_5 ranks 1
										// to 100.
										sql = "SELECT u.unit_id FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id<>0 AND (m.attr="+attr[0]+" OR m.attr="+attr[1]+" OR m.attr="+attr[2]+") ORDER BY RANDOM() LIMIT 100";
										logD(sql);
										try {
												cursor = db.rawQuery(sql, null);
												while (cursor.moveToNext()){
														bonusCount = bonusCount + 1;
														String set_user_unit_sql = "UPDATE user_unit_t SET equip_5=" + bonusCount + " WHERE unit_id=" + cursor.getInt(0);
														logD(set_user_unit_sql);
														db.execSQL(set_user_unit_sql);
												}
										} finally {
												if (cursor != null) {
														cursor.close();
												}
										}
								}
						}
				}

				private void bannerOpen(){
						// Picks one of banner 101, 102 or 103.
						int colorNo = 101 + rnd.nextInt(3);
						buttonEtc2Open("banner/"+colorNo+".png", "banner/"+colorNo+".png", 54, 260, 1000);
						buttonEtc3Open("banner/104.png", "banner/104.png", 54, 400, 2000);
						buttonEtc4Open("banner/105.png", "banner/105.png", 54, 540, 3000);
				}

				private void bottomButtonHide(){
						// Expects at least six bottom buttons. Y 960 is the parked position this
						// class uses for hidden buttons.
						for(int count = 0; count < 6; count ++){
								buttonBottom.get(count).setY(960f);
						}
				}

				private void bottomButtonAppear(){
						for(int count = 0; count < 6; count ++){
								buttonBottom.get(count).setY(856f);
						}
				}

				private void buttonEtc1Open(String image_normal, String image_pressed, int x, int y, int tag){
						// The field is replaced by a new sprite, and the flag records that one is
						// attached.
						buttonEtc1 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc1.setPosition(x, y);
						buttonEtc1.setZIndex(701);
						buttonEtc1.setTag(tag);
						buttonEtc1.setOnClickListener(this);
						attachChild(buttonEtc1);
						registerTouchArea(buttonEtc1);
						buttonEtc1Flg = true;
				}

				private void buttonEtc2Open(String image_normal, String image_pressed, int x, int y, int tag){
						buttonEtc2 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc2.setPosition(x, y);
						buttonEtc2.setZIndex(701);
						buttonEtc2.setTag(tag);
						buttonEtc2.setOnClickListener(this);
						attachChild(buttonEtc2);
						registerTouchArea(buttonEtc2);
						buttonEtc2Flg = true;
				}

				private void buttonEtc3Open(String image_normal, String image_pressed, int x, int y, int tag){
						buttonEtc3 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc3.setPosition(x, y);
						buttonEtc3.setZIndex(701);
						buttonEtc3.setTag(tag);
						buttonEtc3.setOnClickListener(this);
						attachChild(buttonEtc3);
						registerTouchArea(buttonEtc3);
						buttonEtc3Flg = true;
				}

				private void buttonEtc4Open(String image_normal, String image_pressed, int x, int y, int tag){
						buttonEtc4 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc4.setPosition(x, y);
						buttonEtc4.setZIndex(701);
						buttonEtc4.setTag(tag);
						buttonEtc4.setOnClickListener(this);
						attachChild(buttonEtc4);
						registerTouchArea(buttonEtc4);
						buttonEtc4Flg = true;
				}

				private void confirmOpen(String messageText, boolean yesNo){
						confirmBox.setPosition(10, 100);
						attachChild(confirmBox);
						informationText = new Text(68, 180, fontWhiteMiddle, messageText, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
						informationText.setZIndex(722);
						attachChild(informationText);
						informationTextFlg = true;
						// Index 10 is a single centred button. Indexes 11 and 12 are a
						// side-by-side pair. The unused ones are parked at 960.
						if(yesNo){
								buttonActionList.get(10).setPosition(0f, 960f);
								buttonActionList.get(11).setPosition(280f, 660f);
								buttonActionList.get(12).setPosition(60f, 660f);
						}else{
								buttonActionList.get(10).setPosition(170f, 660f);
								buttonActionList.get(11).setPosition(0f, 960f);
								buttonActionList.get(12).setPosition(0f, 960f);
						}
						// Needed so the text's Z index of 722 takes effect over the newly attached
						// box.
						this.sortChildren();
				}

				private void confirmClose(){
						confirmBox.detachSelf();
						informationText.detachSelf();
						buttonActionList.get(10).setPosition(0f, 960f);
						buttonActionList.get(11).setPosition(0f, 960f);
						buttonActionList.get(12).setPosition(0f, 960f);
				}

	/**
	 * Frees every resource on the update thread, then switches scene 1.5 s later. Only posting the
	 * Runnable is inside the try, so exceptions thrown by run() are not logged here.
	 */
	private void destroy() { // シーン移動時にリソースを解放し、次のシーンへ切り替える

		try {
			getBaseActivity().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					logD("MenuScene_destroy_bgm");
					if (bgmPlay != null) {
						bgmPlay.release();
						bgmPlay = null;
					}
					tmpStr = null;

					logD("MenuScene_destroy_sound");
					cancellSound.release();
					cancellSound = null;

					pageMoveSound.release();
					pageMoveSound = null;

					itemUseSound.release();
					itemUseSound = null;

					itemGetSound.release();
					itemGetSound = null;

					unitGrowSound.release();
					unitGrowSound = null;

					shopSound.release();
					shopSound = null;

					gachaSound1.release();
					gachaSound1 = null;

					gachaSound2.release();
					gachaSound2 = null;

					levelUpSound.release();
					levelUpSound = null;

					logD("MenuScene_destroy_font");
					droidFontTexture1.unload();
					droidFontTexture1 = null;
					droidFontTexture2.unload();
					droidFontTexture2 = null;
					fontWhiteSmall.unload();
					fontWhiteSmall = null;
					fontWhiteMiddle.unload();
					fontWhiteMiddle = null;

					headerBox.dispose();
					headerBox = null;
					userApVarImg.dispose();
					userApVarImg = null;
					userBpVarImg.dispose();
					userBpVarImg = null;
					userMoneyImg.dispose();
					userMoneyImg = null;
					userStoneImg.dispose();
					userStoneImg = null;
					userApText.dispose();
					userApText = null;
					userBpText.dispose();
					userBpText = null;
					userMoneyText.dispose();
					userMoneyText = null;
					userStoneText.dispose();
					userStoneText = null;
					userApVar.detachSelf();
					userApVar.dispose();
					userApVar = null;
					userBpVar.detachSelf();
					userBpVar.dispose();
					userBpVar = null;

					// These flags record which objects were actually created. Objects whose flag
					// is false are only nulled, never disposed.
					if (unitIllustFlg) {
						unitIllust.dispose();
					}
					if (unitRankImgFlg) {
						unitRankImg.dispose();
					}
					unitIllust = null;
					unitRankImg = null;
					unitDetailFrame.dispose();
					unitDetailFrame = null;
					searchNowButton.dispose();
					searchNowButton = null;
					unitEnchantImg = null;

					logD("MenuScene_destroy_object");
					bgImg.detachSelf();
					bgImg.dispose();
					bgImg = null;

					if (buttonEtc1Flg) {
						buttonEtc1.dispose();
					}
					buttonEtc1 = null;

					if (informationTextFlg) {
						informationText.dispose();
					}
					informationText = null;

					if (sideBoxTextFlg) {
						sideBoxText.dispose();
					}
					sideBoxText = null;

					if (infoText1Flg) {
						infoText1.dispose();
					}
					infoText1 = null;

					if (infoText2Flg) {
						infoText2.dispose();
					}
					infoText2 = null;

					if (infoText3Flg) {
						infoText3.dispose();
					}
					infoText3 = null;

					if (infoText4Flg) {
						infoText4.dispose();
					}
					infoText4 = null;

					messageFrame.detachSelf();
					messageFrame.dispose();
					messageFrame = null;

					informationBox.dispose();
					informationBox = null;

					confirmBox.dispose();
					confirmBox = null;

					titleBox.dispose();
					titleBox = null;

					titleSideBox.dispose();
					titleSideBox = null;

					if (titleBoxFlg) {
						titleText.dispose();
					}
					titleText = null;

					logD("MenuScene_destroy_endDisplayFlg");
					endBox.dispose();
					endBox = null;

					endText.dispose();
					endText = null;

					unregisterTouchArea(endYes);
					endYes.detachSelf();
					endYes.dispose();
					endYes = null;

					unregisterTouchArea(endNo);
					endNo.detachSelf();
					endNo.dispose();
					endNo = null;

					// Assumes at least 24 action buttons. A shorter list throws
					// IndexOutOfBoundsException on the update thread.
					for (int k = 0; k < 24; k++) {
						unregisterTouchArea(buttonActionList.get(k));
						buttonActionList.get(k).detachSelf();
						buttonActionList.get(k).dispose();
					}
					buttonActionList.clear();
					buttonActionList = null;

					logD("MenuScene_destroy_Text");
					attrList = null;
					areaList = null;

					// Assumes at least 6 bottom buttons and 9 sort buttons.
					for (int k = 0; k < 6; k++) {
						unregisterTouchArea(buttonBottom.get(k));
						buttonBottom.get(k).detachSelf();
						buttonBottom.get(k).dispose();
					}
					buttonBottom.clear();
					buttonBottom = null;

					for (int k = 0; k < 9; k++) {
						unregisterTouchArea(buttonSortList.get(k));
						buttonSortList.get(k).detachSelf();
						buttonSortList.get(k).dispose();
					}
					buttonSortList.clear();
					buttonSortList = null;

					whiteCartain.detachSelf();
					whiteCartain = null;
					bottomCartain.detachSelf();
					bottomCartain = null;

					hideCartain = null;

					logD("MenuScene_destroy_db");
					db.close();

					db = null;

					ResourceUtil.getInstance(getBaseActivity())
							.resetAllTexture();
					System.gc();
				}
			});
		} catch (Exception e) {
			logD("Error:" + e.toString());
		}

		registerUpdateHandler(sceneChangeHandler = new TimerHandler(1.5f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {

						// pressSound and StartPressedSound are released here rather than in the
						// Runnable, so they can still play during the 1.5 s wait.
						sceneChangeHandler = null;

						cartain.detachSelf();
						cartain = null;
						pressSound.release();
						pressSound = null;
						StartPressedSound.release();
						StartPressedSound = null;

						// ここで全サウンドを解放する
						getBaseActivity().getSoundManager().releasePool();

						// toScene の値で遷移先のシーンを決める
						KeyListenScene nextScene = null;
						// toScene: 1 is MainScene, 11 DataBackup, 21 MenuBuyItem, 22 MenuBuyCheck.
						// Any other value, including 0, builds a new MenuScene.
						if (toScene == 1) {
							nextScene = new MainScene(getBaseActivity());
						} else if (toScene == 11) {
							nextScene = new DataBackup(getBaseActivity());
						} else if (toScene == 21) {
							nextScene = new MenuBuyItem(getBaseActivity());
						} else if (toScene == 22) {
							nextScene = new MenuBuyCheck(getBaseActivity());
						} else {
							nextScene = new MenuScene(getBaseActivity());
						}
						getBaseActivity().getEngine().setScene(nextScene);
					}
				}));
	}

	/**
	 * The Yes/No buttons are moved to y=960 instead of detached, so they stay attached and
	 * registered for touch. destroy() unregisters them later.
	 */
	private void endConfirmClose() {
		endBox.detachSelf();
		endText.detachSelf();

		endYes.setY(960.0f);

		endNo.setY(960.0f);

		endConfirmFlg = false;
	}

	/**
	 * Call at most once. menuUpdateHandler is nulled here, so a second call throws
	 * NullPointerException on reset().
	 */
	private void free() {
		headerDelete();

		// The 0.6 s fade is registered on cartain, not on the scene, so clearEntityModifiers()
		// below does not cancel it. It ends well within the 1.5 s before the scene switch.
		cartain.registerEntityModifier(new FadeInModifier(0.6f));
		effectExeFlg = true;

		pre = null;
		editor = null;

		setOnSceneTouchListener(null);

		// Reset before unregistering so the timer cannot fire again after this point.
		menuUpdateHandler.reset();
		unregisterUpdateHandler(menuUpdateHandler);
		menuUpdateHandler = null;

		unregisterUpdateHandler(initHandler);
		initHandler = null;
		gacha10Handler = null;
		clearEntityModifiers();

		destroy();

	}

	private void gachaPtTextOpen() {
		tmpStr.setLength(0);
		// Groups by the default locale, for example 12345 becomes "12,345 Pt".
		tmpStr.append(String.format("%,d", userGachaPt));
		tmpStr.append(" Pt");

		sideBoxText = new Text(0, 87, fontWhiteMiddle, tmpStr.toString(),
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());
		// Centres the text on x=456. A width of 100 gives x=406.
		sideBoxText.setX(425 + 31 - sideBoxText.getWidth() / 2);
		sideBoxText.setZIndex(302);
		attachChild(sideBoxText);
		// Tells destroy() that sideBoxText exists and must be disposed.
		sideBoxTextFlg = true;
	}

	// パーティ登録数を返す
	private int getPartyNum(int partyNum) {
		int num = 0;

		// partyNum is an int, so only digits are concatenated. The LEFT OUTER JOIN keeps party
		// rows that have no matching unit, with u.cost as null.
		String sql = "SELECT u.cost FROM user_party_t p LEFT OUTER JOIN user_unit_t u ON p.unit_id=u.unit_id WHERE p.party_no="
				+ partyNum;
		logD(sql);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);

			String costName = null;
			// Counts only rows with a non-null cost. A slot with no matching user_unit_t row, or a
			// null cost, is not counted.
			while (cursor.moveToNext()) {

				costName = cursor.getString(0);

				// パーティ数を取得
				if (costName != null) {
					num++;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return num;
	}

	/**
	 * Builds extra WHERE terms for a query that aliases the master table as m and the user unit
	 * table as u. Returns "" when no filter is set. Every term starts with " AND ", so the caller
	 * must already have a WHERE clause.
	 */
	private String getSearchString() {
		String str;
		str = "";
		// 属性
		if (unitSearchFlg11 != 0 || unitSearchFlg12 != 0
				|| unitSearchFlg13 != 0 || unitSearchFlg14 != 0
				|| unitSearchFlg15 != 0 || unitSearchFlg16 != 0) {

			boolean firstTerm = true;
			// Terms inside one group are joined with OR, and the groups are joined with AND. The
			// flags are expected to be 0 or 1. With flags 11, 13 and 22 set, the result is " AND
			// (m.attr=1 OR m.attr=3) AND (m.rare=2)".
			str += " AND (";

			if (unitSearchFlg11 == 1) {
				str += "m.attr=1";
				firstTerm = false;
			}
			if (unitSearchFlg12 == 1) {
				if (firstTerm == false) {
					str += " OR ";
				}
				str += "m.attr=2";
				firstTerm = false;
			}
			if (unitSearchFlg13 == 1) {
				if (firstTerm == false) {
					str += " OR ";
				}
				str += "m.attr=3";
				firstTerm = false;
			}
			if (unitSearchFlg14 == 1) {
				if (firstTerm == false) {
					str += " OR ";
				}
				str += "m.attr=4";
				firstTerm = false;
			}
			if (unitSearchFlg15 == 1) {
				if (firstTerm == false) {
					str += " OR ";
				}
				str += "m.attr=5";
				firstTerm = false;
			}
			if (unitSearchFlg16 == 1) {
				if (firstTerm == false) {
					str += " OR ";
				}
				str += "m.attr=6";
				firstTerm = false;
			}

			str += ")";
		}
		// レア
		if (unitSearchFlg21 != 0 || unitSearchFlg22 != 0
				|| unitSearchFlg23 != 0) {
			boolean firstTerm = true;
			str += " AND (";

			if (unitSearchFlg21 == 1) {
				str += "m.rare=1";
				firstTerm = false;
			}
			if (unitSearchFlg22 == 1) {
				if (firstTerm == false) {
					str += " OR ";
				}
				str += "m.rare=2";
				firstTerm = false;
			}
			if (unitSearchFlg23 == 1) {
				if (firstTerm == false) {
					str += " OR ";
				}
				str += "m.rare=3";
				firstTerm = false;
			}
			str += ")";

		}
		// お気に入り
		if (unitSearchFavo == 1) {
			// Only favourite values 1 to 3 add a filter. Any other value leaves favourites
			// unfiltered.
			str += " AND u.etc_1=1";
		} else if (unitSearchFavo == 2) {
			str += " AND u.etc_1=2";
		} else if (unitSearchFavo == 3) {
			str += " AND u.etc_1=3";
		}
		// ユニットタイプ
		if (unitSearchType != 0) {
			// unitSearchType is an int, so only a number is appended.
			str += " AND m.type=" + unitSearchType;
		}
		if (unitSearchDraw == 1) {
			str += " AND m.draw=1";
		}

		return str;
	}

    // ユニット一覧のソート設定
    private String getSortString() {
        // Only 502 sorts HP, attack and cost by the m columns. Every other mode sorts them by the
        // u columns. A setting of 1 or any unlisted number falls to attribute order, and 9 matches
        // the initial default. The result is an ORDER BY body, so the caller's query must alias
        // the tables as m and u.
        int disp = sortUnitList;

        String ret = "m.type ASC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";    // デフォルト
        if (menuMode == MENU_MODE_GACHA_LIST) {
            switch (disp) {
                case 2 :    // レア度順
                    ret = "m.rare DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                case 3 :    // レベル順
                    ret = "u.lv DESC, m.attr ASC, m.rare DESC, u.cost DESC, m.kana ASC";
                    break;
                case 4 :    // 最大レベル順
                    ret = "u.max_lv DESC, u.lv DESC, m.attr ASC, u.cost DESC, m.kana ASC";
                    break;
                case 5 :    // HP順
                    ret = "m.hp DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                case 6 :    // 攻撃力順
                    ret = "m.atk DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                // The cost order has no cost tiebreaker, unlike the other orders.
                case 7 :    // コスト順
                    ret = "m.cost DESC, m.attr ASC, u.lv DESC, m.kana ASC";
                    break;
                case 8 :    // 入手順
                    ret = "u.get_no DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                case 9 :    // デフォルト
                    ret = "m.type ASC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                default :    // 属性順
                    ret = "m.attr ASC, u.lv DESC, m.rare DESC, u.cost DESC, m.kana ASC";
                    break;
            }
        } else {
            switch (disp) {
                case 2 :    // レア度順
                    ret = "m.rare DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                case 3 :    // レベル順
                    ret = "u.lv DESC, m.attr ASC, m.rare DESC, u.cost DESC, m.kana ASC";
                    break;
                case 4 :    // 最大レベル順
                    ret = "u.max_lv DESC, u.lv DESC, m.attr ASC, u.cost DESC, m.kana ASC";
                    break;
                case 5 :    // HP順
                    ret = "u.hp DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                case 6 :    // 攻撃力順
                    ret = "u.atk DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                case 7 :    // コスト順
                    ret = "u.cost DESC, m.attr ASC, u.lv DESC, m.kana ASC";
                    break;
                case 8 :    // 入手順
                    ret = "u.get_no DESC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                case 9 :    // デフォルト
                    ret = "m.type ASC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";
                    break;
                default :    // 属性順
                    ret = "m.attr ASC, u.lv DESC, m.rare DESC, u.cost DESC, m.kana ASC";
                    break;
            }
        }
        return ret;
    }

    // ヘッダ作成
    private void headerCreate() {
        attachChild(headerBox);
        attachChild(userApVarImg);
        attachChild(userApVar);
        attachChild(userBpVarImg);
        attachChild(userBpVar);
        userApText = new Text(20, 6, fontWhiteMiddle,
                "AP." + String.format("%,d", userAp),
                new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        userApText.setZIndex(125);
        attachChild(userApText);
        // The bar fills linearly up to 50,000 AP and stays full above that. X is offset from 84 by
        // half the scaled width. For a width of 300 and 25,000 AP, the scale is 0.5 and X is 159.
        if (userAp == 0) {
            userApVar.setScaleX(0f);
        } else if (50000 < userAp) {
            userApVar.setScaleX(1f);
        } else {
            userApVar.setScaleX((float) userAp / 50000);
        }
        userApVar.setX(84 + userApVar.getWidth() * userApVar.getScaleX() / 2);
        userBpText = new Text(20, 38, fontWhiteMiddle,
                "BP." + String.format("%,d", userBp),
                new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        userBpText.setZIndex(125);
        attachChild(userBpText);
        if (userBp == 0) {
            userBpVar.setScaleX(0f);
        } else if (50000 < userBp) {
            userBpVar.setScaleX(1f);
        } else {
            userBpVar.setScaleX((float) userBp / 50000);
        }
        userBpVar.setX(84 + userBpVar.getWidth() * userBpVar.getScaleX() / 2);
        userMoneyTextOpen();
        attachChild(userMoneyImg);
        attachChild(userStoneImg);
        headerStoneText();
    }

    // ヘッダ削除
    private void headerDelete() {
        headerBox.detachSelf();
        userApText.detachSelf();
        userApVarImg.detachSelf();
        userApVar.detachSelf();
        userBpVarImg.detachSelf();
        userBpVar.detachSelf();
        userBpText.detachSelf();
        userMoneyImg.detachSelf();
        userMoneyText.detachSelf();
        userStoneText.detachSelf();
        userStoneImg.detachSelf();
    }

    // 所持リンクストーン量テキストのみ更新
    private void headerStoneText() {
        // The reference is replaced without detaching the old text. The caller detaches the
        // previous userStoneText before calling this again.
        userStoneText = new Text(0, 38, fontWhiteMiddle,
                String.format("%,d", userStone),
                new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        // The amount is right-aligned to 518, and the icon sits 52 to the left of the text. For a
        // 100-wide text, the text starts at 418 and the icon at 366.
        userStoneText.setX(518 - userStoneText.getWidth());
        userStoneText.setZIndex(125);
        attachChild(userStoneText);
        userStoneImg.setX(466 - userStoneText.getWidth());
    }

    // 表示イラスト切替（1→2→ランダム→1）
    private void imgChange(int id) {
        
        String sql = "SELECT u.etc_4 "
                + "FROM user_unit_t u "
                + "WHERE u.unit_id=" + id;

        Cursor c = null;

        try {
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                // The stored value steps 1 → 2 → 3, and 3 is replaced by 9, meaning random. Then 9
                // → 10, and 10 is replaced by 1. A stored 0 becomes 1. No message is shown for the
                // step to illustration 2.
                int get = c.getInt(0) + 1;
                if (9 <= get) {
                    get = 1;
                    messageDisplay("イラスト１に変更しました。");
                } else if (2 < get) {
                    get = 9;
                    messageDisplay("ランダム表示に変更しました。");
                }

                sql = "UPDATE user_unit_t SET etc_4=" + get
                        + " WHERE unit_id=" + id;
                logD(sql);
                db.execSQL(sql);
            } else {
                popAlert("データ取得エラー",
                        "imgChange/user_unit_t\nデータ読み込みに失敗しました。\n大変申し訳ありませんが、\nアプリを再起動してください。");
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // 画像変更対象ユニットか判定
    private boolean imgSearch(int id) {
        boolean ret = false;
        // This returns true on the first match, and false for an empty list.
        for (int i = 0; i < IMG_CHANGE_LIST.length; i++) {
            if (IMG_CHANGE_LIST[i] == id) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    // 情報確認ウィンドウ消去
    private void informationClose() {
        informationBox.detachSelf();
        informationText.detachSelf();
        // Every action button the information window can show is parked at (0, 960). That is the
        // hiding position used for action buttons throughout this class.
        buttonActionList.get(10).setPosition(0, 960);
        buttonActionList.get(11).setPosition(0, 960);
        buttonActionList.get(12).setPosition(0, 960);
        buttonActionList.get(15).setPosition(0, 960);
        buttonActionList.get(20).setPosition(0, 960);
    }

    // 情報確認ウィンドウ表示
    private void informationOpen(String text, boolean isYesNo, boolean inBox, int y) {
        attachChild(informationBox);
        // The middle font is used when inBox is true, and the small font otherwise. The text
        // always starts 68 below y.
        if (inBox) {
            informationText = new Text(60, y + 68, fontWhiteMiddle,
                    text,
                    new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        } else {
            informationText = new Text(60, y + 68, fontWhiteSmall,
                    text,
                    new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        }

        // The text is drawn at z 722, above the list rows at 701 to 703.
        informationText.setZIndex(722);
        attachChild(informationText);
        informationTextFlg = true;
        // The Yes/No form uses buttons 11 and 12, and the single-button form uses button 10.
        if (isYesNo) {
            buttonActionList.get(11).setPosition(280, 780);
            buttonActionList.get(12).setPosition(60, 780);
        } else {
            buttonActionList.get(10).setPosition(170, 780);
        }
        sortChildren();
    }

    // アイテム付与
    private void itemSend(int item, int key) {
        String sql = "SELECT u.num "
                + "FROM user_item_t u "
                + "WHERE u.item_id=" + item;
        Cursor c = null;

        try {
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                // key may be negative to take items away. The result is floored at 0, so 3 with
                // key -5 stores 0.
                int get = c.getInt(0) + key;
                if (get < 0) {
                    get = 0;
                }
                sql = "UPDATE user_item_t SET num=" + get
                        + " WHERE item_id=" + item + ";";
                db.execSQL(sql);
            } else {
                // A missing row is created with the count floored at 0. Its third column is always
                // written as 0.
                if (key < 0) {
                    key = 0;
                }
                sql = "INSERT INTO user_item_t"
                        + " VALUES (" + item + ", " + key + ", 0);";
                db.execSQL(sql);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * All debug output, including SQL text, goes to the "Debug" tag.
     */
    private void logD(String text) {
        Log.d("Debug", text);
    }

    // エリア選択画面閉じる
    private void menuAreaClose() {
        titleClose();
        bottomButtonHide();
        // The side box may have been made transparent during the tutorial. Its alpha and z-order
        // are reset before detaching so the next screen shows it normally.
        titleSideBox.setZIndex(301);
        titleSideBox.setAlpha(1);
        titleSideBox.detachSelf();
        sideBoxText.detachSelf();

        // This assumes the 12 buttons built by menuAreaOpen. The lists are nulled afterwards, so
        // each close must follow exactly one open.
        for (int i = 0; i < 12; i++) {
            unregisterTouchArea(buttonList.get(i));
            buttonList.get(i).detachSelf();
            buttonList.get(i).dispose();
            listText[i].detachSelf();
        }
        buttonList.clear();
        buttonList = null;
        listText = null;
        // Textures are reset only after every sprite that uses them has been detached and
        // disposed.
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    // エリア選択画面表示
    private void menuAreaOpen() {
        menuMode = MENU_MODE_QUEST_AREA;
        
        Cursor c = null;
        // Unit id 0 is excluded from the count.
        String sql = "SELECT COUNT(u.unit_id) "
                + "FROM user_unit_t u WHERE u.unit_id<>0";

        logD(sql);
        try {
            c = db.rawQuery(sql, null);

            if (c.moveToFirst()) {
                unitNum = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        mugenSet();
        
        titleOpen("エリア選択", 10);
        buttonList = new ArrayList<>();
        listText = new Text[12];
        
        int l = 150;
        for (int i = 0; i < 12; i++) {
            // areaSort must supply at least 12 ids, and each id must be a valid index into
            // areaList. Tags are 1000000 + area id.
            int id = areaSort[i];

            buttonList.add(i, getBaseActivity().getResourceUtil().getButtonSprite("button/base.png", "button/baseP.png"));
            buttonList.get(i).setZIndex(701);
            buttonList.get(i).setPosition(16, l);
            buttonList.get(i).setTag(1000000 + id);
            buttonList.get(i).setOnClickListener(this);
            attachChild(buttonList.get(i));
            registerTouchArea(buttonList.get(i));

            // Before tutorial stage 1005, the first row becomes the tutorial entry with tag
            // 1000001, and the other rows are made transparent. Their touch areas are still
            // registered.
            if (tutorialId < 1005 && i == 0) {
                listText[i] = new Text(36, l + 4, fontWhiteMiddle,
                        "チュートリアル",
                        new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
                buttonList.get(i).setTag(1000001);
            } else {
                listText[i] = new Text(36, l + 4, fontWhiteMiddle,
                        areaList[id],
                        new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
            }
            listText[i].setZIndex(703);
            attachChild(listText[i]);

            if (tutorialId < 1005 && 1 <= i) {
                buttonList.get(i).setTag(99999981);
                buttonList.get(i).setAlpha(0);
                listText[i].setAlpha(0);
            }

            // Rows are 58 apart starting at 150, so the twelfth row sits at 788.
            l += 58;
        }

        // フッターボタン処理
        bottomButtonAppear();
        
        // サイドボックス表示
        attachChild(titleSideBox);
        // The side box text is centred on x 456.
        titleSideBox.setPosition(386, 97);

        sideBoxText = new Text(0, 97, fontWhiteMiddle,
                "ショップ",
                new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        sideBoxText.setX(456 - sideBoxText.getWidth() / 2);
        sideBoxText.setZIndex(302);
        attachChild(sideBoxText);
        sideBoxTextFlg = true;
        if (tutorialId < 1005) {
            titleSideBox.setAlpha(0);
            sideBoxText.setAlpha(0);
        }
        sortChildren();
    }

    // 所持アイテム一覧画面閉じる
    private void menuEnchantClose() {
        menuMode = MENU_MODE_UNIT_DETAIL;
        hideCartain.detachSelf();
        // Hidden buttons get z 701 back, because menuEnchantOpen raised them to 841.
        buttonActionList.get(2).setPosition(0, 960);
        buttonActionList.get(2).setZIndex(701);
        buttonActionList.get(3).setPosition(0, 960);
        buttonActionList.get(3).setZIndex(701);
        buttonActionList.get(13).setPosition(0, 960);
        buttonActionList.get(13).setZIndex(701);
        buttonActionList.get(19).setPosition(0, 960);
        // listText, numText and both lists are nulled afterwards, so this must follow exactly one
        // menuEnchantOpen.
        for (int i = 0; i < buttonNum; i++) {
            unregisterTouchArea(buttonList.get(i));
            buttonImgList.get(i).detachSelf();
            buttonImgList.get(i).dispose();
            buttonList.get(i).detachSelf();
            buttonList.get(i).dispose();
            listText[i].detachSelf();
            numText[i].detachSelf();
        }
        buttonImgList.clear();
        buttonImgList = null;
        buttonList.clear();
        buttonList = null;
        listText = null;
        numText = null;
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    // 装着処理（装着中のアイテムは所持品へ戻す）
    private void menuEnchantExe(int id) {
        Cursor c;
        String sql;
        // targetId 99999961 selects the first equipment slot, and any other value selects the
        // second. The previously equipped item is read and returned to the inventory before the
        // slot is overwritten, so the old id is not lost. Equipping the item that is already
        // equipped nets to zero: +1 here, then -1 below.
        if (targetId == 99999961) {
            sql = "SELECT u.equip_1, m.rank FROM user_unit_t u "
                    + "LEFT OUTER JOIN item_m m ON u.equip_1=m.item_id "
                    + "WHERE unit_id=" + targetUnitId;
        } else {
            sql = "SELECT u.equip_2, m.rank FROM user_unit_t u "
                    + "LEFT OUTER JOIN item_m m ON u.equip_2=m.item_id "
                    + "WHERE unit_id=" + targetUnitId;
        }
        c = null;
        
        try {
            c = db.rawQuery(sql, null);
            if (c.moveToFirst()) {
                if (c.getInt(0) != 0) {
                    itemSend(c.getInt(0), 1);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (targetId == 99999961) {
            sql = "UPDATE user_unit_t SET equip_1=" + id
                    + " WHERE unit_id=" + targetUnitId;
        } else {
            sql = "UPDATE user_unit_t SET equip_2=" + id
                    + " WHERE unit_id=" + targetUnitId;
        }
        
        logD(sql);
        db.execSQL(sql);
        // One of the new item is taken from the inventory even if no unit row matched above.
        // itemSend floors the count at 0.
        itemSend(id, -1);
        statusCalculate(targetUnitId);
    }

    // 所持アイテム一覧画面表示
    private void menuEnchantOpen() {
        menuMode = MENU_MODE_UNIT_ENCHANT;
        // The curtain is attached first so the item list, drawn at z 841 to 843, covers the screen
        // beneath.
        attachChild(hideCartain);
        Cursor c;
        String items;
        
        int num = 0;
        listPageMax = 1;
        c = null;
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("SELECT u.num FROM user_item_t u JOIN item_m m ON u.item_id=m.item_id")
                .append(" WHERE u.item_id<>0 AND u.num<>0")
                .append(" AND u.num IS NOT NULL AND m.prize<>0");

        try {
            c = db.rawQuery(sbuf.toString(), null);
            while (c.moveToNext()) {
                num++;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Nine items fit on one page. For example, 10 items give ceil(10/9) = 2 pages. With no
        // items, listPageMax is 0, so listPage is raised to 1 and then lowered to 0.
        listPageMax = (int) Math.ceil((float) num / 9);

        if (listPage < 1) {
            listPage = 1;
        }
        if (listPageMax < listPage) {
            listPage = listPageMax;
        }
        
        buttonImgList = new ArrayList<>();
        buttonList = new ArrayList<>();
        listText = new Text[9];
        numText = new Text[9];
        
        // The offset is (listPage - 1) * 9, so page 2 reads LIMIT 9, 9. When listPage is 0 the
        // offset becomes -9, which SQLite treats as 0.
        items = "SELECT m.item_id, m.name, m.prize, m.text, u.num"
                + " FROM item_m m"
                + " LEFT OUTER JOIN user_item_t u ON m.item_id=u.item_id"
                + " WHERE m.item_id<>0 AND m.prize<>0 AND u.num<>0"
                + " ORDER BY m.type ASC, m.sort ASC"
                + " LIMIT " + (listPage - 1) * 9 + ", 9";

        try {
            c = db.rawQuery(items, null);
            int i = 0;
            int l = 24;
            while (c.moveToNext()) {
                String path = "item/" + c.getInt(0) + ".png";
                int u = 0;
                // A NULL num from the outer join is shown as 0.
                if (c.getString(4) != null) {
                    u = c.getInt(4);
                }
                
                buttonImgList.add(i, getBaseActivity().getResourceUtil().getSprite(path));
                buttonImgList.get(i).setZIndex(841);
                buttonImgList.get(i).setPosition(24, l);
                attachChild(buttonImgList.get(i));

                tmpStr.setLength(0);
                tmpStr.append(c.getString(1));
                tmpStr.append("×");
                tmpStr.append(u);
                numText[i] = new Text(84, l, fontWhiteSmall,
                        tmpStr.toString(),
                        new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
                numText[i].setZIndex(842);
                attachChild(numText[i]);

                tmpStr.setLength(0);
                tmpStr.append(c.getString(3));
                listText[i] = new Text(84, l + 24, fontWhiteSmall,
                        tmpStr.toString(),
                        new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
                listText[i].setZIndex(842);
                attachChild(listText[i]);

                buttonList.add(i, getBaseActivity().getResourceUtil().getButtonSprite("button/item.png", "button/item.png"));
                // Button tags are item_id + 1000000, so the click handler can recover the item id.
                buttonList.get(i).setTag(c.getInt(0) + 1000000);
                buttonList.get(i).setZIndex(843);
                buttonList.get(i).setPosition(24, l);
                buttonList.get(i).setOnClickListener(this);
                attachChild(buttonList.get(i));
                registerTouchArea(buttonList.get(i));
                i++;
                // Rows are 70 apart starting at 24.
                l += 70;
            }
            // buttonNum is the number of rows actually built, which may be fewer than 9.
            // menuEnchantClose loops over exactly this many.
            buttonNum = i;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Page, close and the two extra action buttons sit in a row at y 700, below the ninth row
        // at 584.
        buttonActionList.get(2).setPosition(12, 700);
        buttonActionList.get(2).setZIndex(841);
        buttonActionList.get(3).setPosition(464, 700);
        buttonActionList.get(3).setZIndex(841);
        buttonActionList.get(13).setPosition(290, 700);
        buttonActionList.get(13).setZIndex(841);
        buttonActionList.get(19).setPosition(90, 700);
        sortChildren();
    }

    /**
     * Touch areas are unregistered and children detached before they are disposed. The lists are
     * then nulled, so menuEnchantShopOpen must create them again.
     */
    private void menuEnchantShopClose(){
        // アイテムショップの終了処理
        titleClose();
        bottomButtonHide();
        // These action buttons are parked at y 960 here; menuEnchantShopOpen places them at y 780.
        buttonActionList.get(2).setPosition(0.0F, 960.0F);
        buttonActionList.get(3).setPosition(0.0F, 960.0F);
        buttonActionList.get(13).setPosition(0.0F, 960.0F);
        buttonEtc1.detachSelf();
        unregisterTouchArea(buttonEtc1);
        for(int i=0;i<buttonNum;i++){
            unregisterTouchArea(buttonList.get(i));
            buttonImgList.get(i).detachSelf();
            buttonImgList.get(i).dispose();
            buttonList.get(i).detachSelf();
            buttonList.get(i).dispose();
            listText[i].detachSelf();
            numText[i].detachSelf();
        }
        buttonImgList.clear();
        buttonImgList=null;
        buttonList.clear();
        buttonList=null;
        listText=null;
        numText=null;
        // Textures are reset only after every sprite that used them has been disposed.
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    /**
     * Buys one item when listPageShop is 0, otherwise sells one of the user's items. The money row
     * and its text are updated only when a trade goes through.
     */
    private void menuEnchantShopExe(int itemId){
        Cursor cursor=null;
        if(listPageShop==0) {
            String sql = "SELECT m.prize FROM item_m m WHERE m.item_id="+itemId;
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    int prize = cursor.getInt(0);
                    // Buying needs at least the full prize in money.
                    if(userMoney<prize){
                        cancellSound.play();
                    }else {
                        shopSound.play();
                        itemSend(itemId, 1);
                        userMoney = userMoney - prize;
                        sql="UPDATE user_t SET user_money="+userMoney;
                        logD(sql);
                        db.execSQL(sql);
                        userMoneyText.detachSelf();
                        userMoneyTextOpen();
                    }
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }else{
            // 売却の時の処理
            String sql="SELECT u.num, m.prize FROM user_item_t u LEFT OUTER JOIN item_m m ON u.item_id=m.item_id WHERE u.item_id=" + itemId + " AND u.num<>0";
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    int num= cursor.getInt(0);
                    int prize= cursor.getInt(1);
                    if(num<=0){
                        cancellSound.play();
                    }else {
                        // The item is sold only if the total stays at or below 999999999.
                        if(999999999<userMoney+prize){
                            cancellSound.play();
                        }else {
                            shopSound.play();
                            itemSend(itemId, -1);
                            userMoney = userMoney + prize;
                            sql = "UPDATE user_t SET user_money=" + userMoney;
                            logD(sql);
                            db.execSQL(sql);
                            userMoneyText.detachSelf();
                            userMoneyTextOpen();
                        }
                    }
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
    }

    private void menuEnchantShopOpen() {
        // アイテムショップの表示
        menuMode = MENU_MODE_QUEST_SHOP;
        titleOpen("アイテムショップ",10);
        float listTextCtr = 0;
        Cursor cursor = null;
        String sql;
        // listPageShop 0 lists items for sale by the shop. Any other value lists the user's own
        // items for selling.
        if (listPageShop == 0) {
            buttonEtc1Open("button/shop/buy.png","button/shop/buyP.png",386,97,1000);
            try {
                sql = "SELECT m.item_id FROM item_m m WHERE m.prize<>0";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    listTextCtr = listTextCtr + 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // 売却ボタン
            buttonEtc1Open("button/shop/sale.png","button/shop/saleP.png",386,97,1000);
            try {
                sql = "SELECT u.num FROM user_item_t u JOIN item_m m ON u.item_id=m.item_id WHERE u.item_id<>0 AND u.num<>0 AND u.num IS NOT NULL AND m.prize<>0";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    listTextCtr = listTextCtr + 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        // listTextCtr is a float, so this division rounds up rather than truncating: 10 rows give
        // 2 pages of 9.
        listPageMax=(int) Math.ceil(listTextCtr / 9);
        if(listPage<1) {
            listPage = 1;
        }
        // The page is raised to at least 1 first, then lowered to listPageMax.
        if(listPageMax<listPage) {
            listPage = listPageMax;
        }
        buttonImgList=new ArrayList<>();
        buttonList=new ArrayList<>();
        listText=new Text[9];
        numText=new Text[9];
        if(listPageShop==0) {
            sql = "SELECT m.item_id, m.name, m.prize, m.text, u.num " +
                    "FROM item_m m LEFT OUTER JOIN user_item_t u ON m.item_id=u.item_id " +
                    "WHERE m.item_id<>0 AND m.prize<>0 ORDER BY m.type ASC, m.sort ASC LIMIT "+(listPage-1)*9+", 9";
        }else{
            sql = "SELECT m.item_id, m.name, m.prize, m.text, u.num " +
                    "FROM item_m m LEFT OUTER JOIN user_item_t u ON m.item_id=u.item_id " +
                    "WHERE m.item_id<>0 AND m.prize<>0 AND u.num<>0 AND u.num IS NOT NULL " +
                    "ORDER BY m.type ASC, m.sort ASC LIMIT "+(listPage-1)*9+", 9";

        }
        try {
            cursor = db.rawQuery(sql, null);
            int listCtr = 0;
            // Rows start at y 152 and are 68 apart, so the ninth row sits at y 696.
            int y = 152;
            while (cursor.moveToNext()) {
                String str = "item/" + cursor.getInt(0) + ".png";
                int itemNum = 0;
                // u.num is NULL for items the user has never held because of the outer join. Those
                // show a count of 0.
                if (cursor.getString(4) != null) {
                    itemNum = cursor.getInt(4);
                }
                buttonImgList.add(listCtr, getBaseActivity().getResourceUtil().getSprite(str));
                buttonImgList.get(listCtr).setZIndex(841);
                buttonImgList.get(listCtr).setPosition(24, y);
                attachChild(buttonImgList.get(listCtr));
                tmpStr.setLength(0);
                tmpStr.append(cursor.getString(1));
                tmpStr.append("×");
                tmpStr.append(itemNum);
                tmpStr.append("／");
                tmpStr.append(String.format("%,d",cursor.getInt(2)));
                tmpStr.append("Ｇ");
                String tmp=tmpStr.toString();
                numText[listCtr] = new Text(84, y, fontWhiteSmall, tmp, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
                numText[listCtr].setZIndex(842);
                attachChild(numText[listCtr]);
                tmpStr.setLength(0);
                tmpStr.append(cursor.getString(3));
                tmp=tmpStr.toString();
                // The description goes 24 below the name and price line of the same row.
                listText[listCtr] = new Text(84, y + 24, fontWhiteSmall, tmp, new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
                listText[listCtr].setZIndex(842);
                attachChild(listText[listCtr]);
                buttonList.add(listCtr, getBaseActivity().getResourceUtil().getButtonSprite("button/item.png", "button/item.png"));
                // The item id is offset in the tag: item 5 gets tag 1000005.
                buttonList.get(listCtr).setTag(cursor.getInt(0) + 1000000);
                // The button has the highest zIndex of the row, so it sits above the icon and both
                // texts.
                buttonList.get(listCtr).setZIndex(843);
                buttonList.get(listCtr).setPosition(24, y);
                buttonList.get(listCtr).setOnClickListener(this);
                attachChild(buttonList.get(listCtr));
                registerTouchArea(buttonList.get(listCtr));
                listCtr = listCtr + 1;
                y = y + 68;
            }
            buttonNum = listCtr;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // メニューボタンの表示
        buttonActionList.get(2).setPosition(12.0F, 780.0F);
        buttonActionList.get(3).setPosition(464.0F, 780.0F);
        buttonActionList.get(13).setPosition(190.0F, 780.0F);
        bottomButtonAppear();
        // zIndex values only change the draw order once the children are sorted.
        sortChildren();
    }

    private void menuFavoriteChange(){
        // お気に入り設定の切り替え（0～3を循環）
        String sql="SELECT u.etc_1 FROM user_unit_t u WHERE u.unit_id="+targetUnitId;
        Cursor cursor=null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // Favorite cycles 0, 1, 2, 3, then back to 0.
                int favorite = cursor.getInt(0)+1;
                if(3<favorite){
                    favorite=0;
                }
                sql="UPDATE user_unit_t SET etc_1="+favorite+" WHERE unit_id="+targetUnitId;
                logD(sql);
                db.execSQL(sql);
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void menuGachaClose(){
        // 画面遷移時のクリア処理
        updateHandlerGachaEffectFlg=false;
        titleClose();
        titleSideBox.detachSelf();
        sideBoxText.detachSelf();
        bottomButtonHide();
        for(int i=0;i<buttonNum;i++) {
            gachaTopImgList.get(i).detachSelf();
            gachaTopImgList.get(i).dispose();
        }
        // This expects exactly four buttons in buttonList.
        for(int i=0;i<4;i++){
            unregisterTouchArea(buttonList.get(i));
            buttonList.get(i).detachSelf();
            buttonList.get(i).dispose();
        }
        buttonList.clear();
        buttonList=null;
        gachaTopImgList.clear();
        gachaTopImgList=null;
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    private void menuGachaExe(int number){
        // ガチャ演算の実施
        int stoneCost=number*300;
        if(userStone<stoneCost){
            cancellSound.play();
            return;
        }
        // The mode is set before the top screen is torn down. menuGachaClose nulls
        // gachaTopImgList, so it must run before the list is rebuilt below.
        menuMode=MENU_MODE_GACHA_EXE;
        menuGachaClose();
        effectExeFlg=true;
        // 変数クリア
        int[] unitIdIns=new int[10];
        int[] rarityIns=new int[10];
        int[] gachaRankIns=new int[10];
        int[] attrIns=new int[10];
        int ctr,ctr2,num,rare,tmp1,tmp2,tmp3,unitRank,newRank;
        for(ctr=0;ctr<10;ctr++){
            unitIdIns[ctr]=0;
            gachaRankIns[ctr]=0;
            rarityIns[ctr]=0;
            attrIns[ctr]=0;
        }
        Cursor cursor=null;
        String sql;
        // 排出テーブルの残り件数の取得
        num=0;
        try {
            sql = "SELECT COUNT(u.discharge_id) FROM discharge_t u";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                num = cursor.getInt(0);
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Tops up discharge_t when fewer than 300 rows remain. The current count is passed in.
        if(num<300){
            unitDischargeAdd(num);
        }
        // 排出データが取れなかった場合は前回の値を引き継ぐ
        tmp2=0;
        tmp3=-1;
        for(ctr=0;ctr<number;ctr++){
            try {
                // Only the lowest discharge_id row is read, and it is deleted right away. Each row
                // is used once, in id order.
                sql="SELECT u.discharge_id, u.rare, u.discharge_no FROM discharge_t u ORDER BY u.discharge_id ASC";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    tmp1=cursor.getInt(0);
                    tmp2=cursor.getInt(1);
                    tmp3=cursor.getInt(2);
                    logD("menuGachaExe_" + tmp2 +"/"+tmp3);
                    sql="DELETE FROM discharge_t WHERE discharge_id="+tmp1;
                    logD(sql);
                    db.execSQL(sql);
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The discharge value sets the rarity. Below 300 gives 3, 300 to 1499 gives 2, and
            // 1500 or more gives 1. For example, 1200 gives rarity 2.
            if(tmp2<300){
                rare=3;
            }else if(tmp2<1500){
                rare=2;
            }else{
                rare=1;
            }
            // When unitNum is zero or less, the rarity is forced to 3 whatever the discharge row
            // says.
            if(unitNum<=0){
                rare=3;
            }
            sql="SELECT COUNT(m.unit_id) FROM unit_m m WHERE m.rare="+rare;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    num = cursor.getInt(0);
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Java's % keeps the sign, so the starting tmp3 of -1 matches no row and the fallback
            // unit below is used. Otherwise this picks the row by position among units of that
            // rarity ordered by unit_id: tmp3 25 with 8 units gives index 1, the second unit.
            tmp3=tmp3%num;
            sql="SELECT m.unit_id, m.rare, m.attr FROM unit_m m WHERE m.rare="+rare+" ORDER BY m.unit_id ASC;";
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                ctr2 = 0;
                while (cursor.moveToNext()) {
                    if (ctr2 == tmp3) {
                        unitIdIns[ctr] = cursor.getInt(0);
                        rarityIns[ctr] = cursor.getInt(1);
                        attrIns[ctr] = cursor.getInt(2);
                        break;
                    }
                    ctr2++;
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // When no unit was selected, this falls back to unit 10011 with rarity 1 and attribute
            // 3.
            if(unitIdIns[ctr]==0){
                unitIdIns[ctr]=10011;
                rarityIns[ctr]=1;
                attrIns[ctr]=3;
            }
            sql="SELECT u.rank FROM user_unit_t u WHERE u.unit_id="+unitIdIns[ctr];
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                // -1 marks a unit the user does not own yet.
                unitRank=-1;
                if (cursor.moveToFirst()) {
                    unitRank = cursor.getInt(0);
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            newRank=4;
            // A unit already at rank 4 or higher turns into gacha points instead: 100 for rarity
            // 3, 10 for rarity 2, 1 otherwise. The total is capped at 999999999, and the result
            // marker is 3.
            if(4<=unitRank){
                if(rare==3){
                    userGachaPt=userGachaPt+100;
                }else if(rare==2){
                    userGachaPt=userGachaPt+10;
                }else{
                    userGachaPt++;
                }
                if(999999999<userGachaPt){
                    userGachaPt=999999999;
                }
                gachaRankIns[ctr]=3;
            }else if(unitRank<0){
                newUnitGet(unitIdIns[ctr],1);
                gachaRankIns[ctr]=1;
            }else {
                // A duplicate raises the rank by one, up to 4. max_lv becomes rank*5+60, so rank 3
                // gives 75. The unit also takes the next get_no.
                unitRank = unitRank + 1;
                if (newRank < unitRank) {
                    unitRank = newRank;
                }
                sql="UPDATE user_unit_t SET get_no="+newUnitNo+", rank="+unitRank+", max_lv="+(unitRank*5+60)+" WHERE unit_id="+unitIdIns[ctr];
                logD(sql);
                db.execSQL(sql);
                statusCalculate(unitIdIns[ctr]);
                newUnitNo++;
                gachaRankIns[ctr]=2;
            }
        }
        // userテーブルの更新
        userStone=userStone-stoneCost;
        if(userStone<0){
            userStone=0;
        }
        sql="UPDATE user_t SET user_stone="+userStone+", user_gacha_pt="+userGachaPt;
        logD(sql);
        db.execSQL(sql);
        // 画面構成
        gachaTopImgList=new ArrayList<>();
        partyImgList=new ArrayList<>();
        partyRankList=new ArrayList<>();
        int xPos=40;
        int yPos=151;
        // A single pull builds real sprites only at index 0. Indexes 1 to 9 get clear.png so that
        // the attach loop below always finds 10 entries.
        if(number==1){
            gachaEffectCount=0;
            gachaSound1.play();
            bgImg.setZIndex(101);
            bottomButtonAppear();
            for(ctr=0;ctr<10;ctr++) {
                if (ctr == 0) {
                    gachaTopImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("chara/" + unitIdIns[ctr] + "_1.png"));
                    partyImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("card/l/" + rarityIns[ctr] + "_" + attrIns[ctr] + ".png"));
                    partyRankList.add(ctr, getBaseActivity().getResourceUtil().getSprite("gacha/message" + gachaRankIns[ctr] + ".png"));
                }else{
                    gachaTopImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("clear.png"));
                    partyImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("clear.png"));
                    partyRankList.add(ctr, getBaseActivity().getResourceUtil().getSprite("clear.png"));
                }
                gachaTopImgList.get(ctr).setPosition(0,-40);
                gachaTopImgList.get(ctr).setScale(0.8F);
                partyImgList.get(ctr).setPosition(54,39);
                partyRankList.get(ctr).setPosition(80,720);
                partyRankList.get(ctr).setScale(1.4F);
                partyRankList.get(ctr).setAlpha(0);
                if(ctr==0) {
                    // The character drops from 800 above its position to 100 below it over 2
                    // seconds with a bounce, and fades in after 1 second.
                    gachaTopImgList.get(ctr).registerEntityModifier(new ParallelEntityModifier(new MoveModifier(2F, gachaTopImgList.get(ctr).getX(), gachaTopImgList.get(ctr).getX(), gachaTopImgList.get(ctr).getY() - 800, gachaTopImgList.get(ctr).getY() + 100, EaseBounceOut.getInstance()), new SequenceEntityModifier(new DelayModifier(1F), new FadeInModifier(1F))));
                    partyImgList.get(ctr).registerEntityModifier(new ParallelEntityModifier(new MoveModifier(2F, 54,54, 149-900, 149, EaseBounceOut.getInstance()),new SequenceEntityModifier(new DelayModifier(1F), new FadeOutModifier(1F))));
                    // After 1 second the result message blinks without end, fading in and out over
                    // 0.8 seconds each.
                    partyRankList.get(ctr).registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1F),new LoopEntityModifier(new SequenceEntityModifier(new FadeInModifier(0.8F),new FadeOutModifier(0.8F)))));
                }
            }
        }else if(number==10){
            gachaEffectCount=-180;
            bgImg.setZIndex(201);
            bottomButtonHide();
            for(ctr=0;ctr<10;ctr++) {
                gachaTopImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("chara/" + unitIdIns[ctr] + "_1.png"));
                gachaTopImgList.get(ctr).setPosition(xPos-200, yPos-288);
                gachaTopImgList.get(ctr).setScale(0.26F);
                partyImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("card/s/" + rarityIns[ctr] + "_" + attrIns[ctr] + ".png"));
                partyImgList.get(ctr).setPosition(xPos, yPos);
                partyRankList.add(ctr, getBaseActivity().getResourceUtil().getSprite("gacha/smessage" + gachaRankIns[ctr] + ".png"));
                partyRankList.get(ctr).setPosition(xPos-50, yPos+140);
                partyRankList.get(ctr).setAlpha(0);
                // The reveal is staggered by 0.2 seconds per card: card 0 starts at 3 seconds and
                // card 9 at 4.8 seconds.
                partyImgList.get(ctr).registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3+0.2F*ctr),new FadeOutModifier(1)));
                partyRankList.get(ctr).registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3+0.2F*ctr),new FadeInModifier(1)));
                // This lays out three columns at x 40, 200 and 360. Column one holds cards 0 to 2
                // at y 151, 377 and 603. Column two holds cards 3 to 6 starting at y 38. Column
                // three holds cards 7 to 9 starting again at y 151.
                if(ctr==2){
                    xPos=xPos+160;
                    yPos=38;
                }else if(ctr==6){
                    xPos=xPos+160;
                    yPos=151;
                }else {
                    yPos=yPos+226;
                }
            }
        }
        for(ctr=0;ctr<10;ctr++) {
            gachaTopImgList.get(ctr).setZIndex(351);
            partyImgList.get(ctr).setZIndex(352);
            partyRankList.get(ctr).setZIndex(353);
            attachChild(gachaTopImgList.get(ctr));
            attachChild(partyImgList.get(ctr));
            attachChild(partyRankList.get(ctr));
        }
        userStoneText.detachSelf();
        headerStoneText();
        gachaEffectFlg=true;
        sortChildren();
    }

	private void menuGachaExe10Pre(){
		// Below 3000 stones only the cancel sound plays, and no state changes.
		if( userStone < 3000 ){
			cancellSound.play();
		}else{
			effectExeFlg = true;
			gachaSound2.play();
			whiteCartain.registerEntityModifier(new SequenceEntityModifier(new FadeInModifier(0.5f),new DelayModifier(1.00f),new FadeOutModifier(0.5f)));
			// Fires once, at 0.5 s, when the fade-in has just reached full white. The ten results
			// are built behind the curtain, which then holds for 1 s and fades out.
			gacha10Handler = new TimerHandler(0.50f, new ITimerCallback(){
				@Override
				public void onTimePassed(final TimerHandler pTimerHandler){
					menuGachaExe(10);
				}
			});
			registerUpdateHandler(gacha10Handler);
		}
	}

	private void menuGachaExeClose(){
		bgImg.setZIndex(101);
		bottomButtonHide();
		// Expects all three lists to hold at least 10 sprites. They are nulled afterwards, so a
		// new draw must rebuild them before this runs again.
		for(int i=0; i<10; i++){
			gachaTopImgList.get(i).detachSelf();
			gachaTopImgList.get(i).dispose();
			partyImgList.get(i).detachSelf();
			partyImgList.get(i).dispose();
			partyRankList.get(i).detachSelf();
			partyRankList.get(i).dispose();
		}
		gachaTopImgList.clear();
		gachaTopImgList = null;
		partyImgList.clear();
		partyImgList = null;
		partyRankList.clear();
		partyRankList = null;
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	private void menuGachaListClose(){
		titleClose();
		titleSideBox.detachSelf();
		sideBoxText.detachSelf();
		// buttonNum is the row count from menuGachaListOpen, and buttonList and statusList have
		// that many entries each. Touch areas are removed before the buttons are disposed, so a
		// tap cannot reach a freed sprite.
		for(int i=0; i<buttonNum; i++){
			unregisterTouchArea(buttonList.get(i));
			buttonList.get(i).detachSelf();
			buttonList.get(i).dispose();
			statusList.get(i).detachSelf();
			statusList.get(i).dispose();
		}
		bottomButtonHide();
		// These go to y 960, the same spot used for the detail buttons on close.
		buttonActionList.get(2).setPosition(  0, 960);
		buttonActionList.get(3).setPosition(  0, 960);
		buttonActionList.get(4).setPosition(  0, 960);
		buttonActionList.get(5).setPosition(  0, 960);
		searchNowButton.setAlpha(0);
		buttonList.clear();
		buttonList = null;
		statusList.clear();
		statusList = null;
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	private void menuGachaListDetailClose(){
		bgImg.setZIndex(101);
		unitDetailFrame.detachSelf();
		unitIllust.detachSelf();
		unitRankImg.detachSelf();
		infoText1.detachSelf();
		infoText2.detachSelf();
		infoText3.detachSelf();
		infoText4.detachSelf();
		buttonActionList.get(8).setY(960);
		buttonActionList.get(14).setY(960);
		buttonActionList.get(21).setY(960);
		buttonActionList.get(22).setY(960);
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	private void menuGachaListDetailOpen(int pImgNo){
		menuMode = MENU_MODE_GACHA_LIST_DETAIL;
		if( pImgNo == 2 ){
			imgNoFlg = true;
		}else{
			imgNoFlg = false;
		}
		bgImg.setZIndex(201);
		attachChild(unitDetailFrame);
		Cursor cursor = null;
		int rankNum = -1;
		// Both queries return the same column order: 0 HP, 1 ATK, 2 range, 3 cost, 4 title, 5
		// name, 6 rare, 7 skill text, 8 rank. The getInt/getString indices below depend on it.
		// Rank comes from the outer join, so it is null for a unit with no user_unit_t row.
		String tmpSql = exListFlg ? "SELECT m.hp_ex, m.atk_ex, m.range, m.cost_ex, m.title, m.name, m.rare, m.skill_text, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id="+targetUnitId : "SELECT m.hp, m.atk, m.range, m.cost, m.title, m.name, m.rare, m.skill_text, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id="+targetUnitId ;
		try{
			cursor = db.rawQuery(tmpSql, null);
			if( cursor.moveToFirst() ){
				// A null rank leaves rankNum at -1. That selects clear.png here, and the rank < 4
				// test below then also shows button 14.
				if( cursor.getString(8) != null ){
					rankNum = cursor.getInt(8);
				}
				unitIllust = getBaseActivity().getResourceUtil().getSprite("chara/"+targetUnitId+"_"+pImgNo+".png");
				unitIllust.setPosition(0,-1);
				unitIllust.setZIndex(351);
				attachChild(unitIllust);
				unitIllustFlg = true;
				if( rankNum < 0 ){
					unitRankImg = getBaseActivity().getResourceUtil().getSprite("clear.png");
				}else{
					unitRankImg = getBaseActivity().getResourceUtil().getSprite("rank/"+cursor.getInt(6)+"_"+rankNum+".png");
				}
				unitRankImg.setPosition(452,756);
				unitRankImg.setZIndex(352);
				attachChild(unitRankImg);
				unitRankImgFlg = true;
				infoText1 = new Text(0,787,fontWhiteMiddle, "[" + cursor.getString(4) + "]" + cursor.getString(5), new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
				// Centres the name on x 270: a 200 px text starts at 170.
				infoText1.setX(270 - infoText1.getWidth()/2);
				infoText1.setZIndex(411);
				attachChild(infoText1);
				infoText1Flg = true;
				String tmpStr2 = exListFlg ? "▽極限突破\nHP\nATK\nEN" : "▽LV80時\nHP\nATK\nEN";
				infoText2 = new Text(16,840,fontWhiteSmall,tmpStr2,new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
				infoText2.setZIndex(411);
				attachChild(infoText2);
				infoText2Flg = true;
				tmpStr.setLength(0);
				// The leading newline lines each number up with its label after the header line of
				// infoText2.
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(0));
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(1));
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(3));
				infoText3 = new Text(60,840,fontWhiteSmall,tmpStr.toString(),new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
				infoText3.setZIndex(411);
				attachChild(infoText3);
				infoText3Flg = true;
				infoText4 = new Text(126,840,fontWhiteSmall,cursor.getString(7),new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
				infoText4.setZIndex(411);
				attachChild(infoText4);
				infoText4Flg = true;
			}else{
				popAlert("データ取得エラー", "menuUnitDetailOpen/user_unit_t\nデータ読み込みに失敗しました。\n大変申し訳ありませんが、\nアプリを再起動してください。");
			}
		}
		finally{
			if( cursor != null){
				cursor.close();
			}
		}
		
		if( imgSearch(targetUnitId) ){
			buttonActionList.get(8).setPosition(417, 839);
		}
		if( rankNum < 4 ){
			buttonActionList.get(14).setPosition(415, 894);
		}
		buttonActionList.get(21).setPosition(472, 837);
		buttonActionList.get(22).setPosition(472, 894);
		// Needed after attaching, so the z-indices set above take effect.
		sortChildren();
	}

	// ユニットのプロフィール表示
	private void menuUnitProfileOpen(){
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("SELECT m.title, m.name, m.kana, m.rare, m.attr, m.type FROM unit_m m WHERE m.unit_id=?", new String[]{String.valueOf(targetUnitId)});
			if( cursor.moveToFirst() ){
				informationOpen("[" + cursor.getString(0) + "]" + cursor.getString(1) + "\n（" + cursor.getString(2) + "）\n\nレアリティ：" + cursor.getInt(3)
						+ "\n属性：" + attrList[cursor.getInt(4)] + "\nタイプ：" + TYPE_LIST[cursor.getInt(5)], false, true, 0);
				unitProfileFlg = true;
			}
		}
		finally{
			if( cursor != null){
				cursor.close();
			}
		}
	}

	private void menuGachaListOpen() {
		menuMode = MENU_MODE_GACHA_LIST;
		buttonList = new ArrayList<ButtonSprite>();
		statusList = new ArrayList<Sprite>();
		String tmpSql = "SELECT m.unit_id FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id<>0 AND m.rare<>0"+getSearchString();
		logD(tmpSql);
		float count = 0;
		Cursor cursor = null;
		try{
			cursor = db.rawQuery(tmpSql, null);
			while( cursor.moveToNext() ){
				count++;
			}
		}
		finally{
			if( cursor != null){
				cursor.close();
			}
		}
		// 30 units per page
		listPageMax = (int) Math.ceil(count/30);
		if( listPage < 1 ){
			listPage = 1;
		}
		if( listPageMax < listPage ){
			listPage = listPageMax;
		}
		titleOpen("召喚ポイント交換（"+listPage+"/"+listPageMax+"）",0);
		attachChild(titleSideBox);
		titleSideBox.setPosition(386, 87);
		gachaPtTextOpen();
		// The offset skips whole pages: page 3 starts at row 60.
		tmpSql = "SELECT m.unit_id, m.rare, u.rank, u.etc_4 FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id<>0 AND m.rare<>0"+getSearchString()+" ORDER BY "+getSortString()+" LIMIT "+(listPage-1)*30+", 30";
		logD(tmpSql);
		int num=0;
		try{
			cursor = db.rawQuery(tmpSql, null);
			String imgPath;
			int x=10;
			int y=132;
			int tmp;
			int imgNo;
			int tmpRank;
			// Icons step 104 px and wrap once x reaches 500: columns at 10, 114, 218, 322, 426,
			// five per row. A full page of 30 fills six rows, from y 132 to 652.
			while( cursor.moveToNext() ){
				tmp = cursor.getInt(0);
				if( cursor.getString(2) != null ){
					imgNo = cursor.getInt(2);
				}else{
					imgNo = -1;
				}
				// A missing etc_4 falls back to image 1, and 9 is replaced by rndImgNo. This picks
				// the icon file, while the rank column picks the badge.
				if( cursor.getString(3) != null ){
					tmpRank = cursor.getInt(3);
				}else{
					tmpRank = 1;
				}
				if( tmpRank == 9 ){
					tmpRank = rndImgNo;
				}
				imgPath = "charas/"+tmp+"_"+tmpRank+".png";
				buttonList.add(num, getBaseActivity().getResourceUtil().getButtonSprite(imgPath, imgPath));
				buttonList.get(num).setZIndex(351);
				buttonList.get(num).setPosition(x, y); 
				// tag is the unit id offset by 1000000
				buttonList.get(num).setTag(tmp+1000000);
				buttonList.get(num).setOnClickListener(this);
				attachChild(buttonList.get(num));
				registerTouchArea(buttonList.get(num));
				if( imgNo < 0 ){
					statusList.add(num, getBaseActivity().getResourceUtil().getSprite("clear.png"));
				}else{
					statusList.add(num, getBaseActivity().getResourceUtil().getSprite("rank/"+cursor.getInt(1)+"_"+imgNo+".png"));
				}
				statusList.get(num).setPosition(x+23,y+82);
				statusList.get(num).setZIndex(352);
				statusList.get(num).setScale(0.75f);
				attachChild(statusList.get(num));
				x+=104;
				if( 500 <= x ){
					y+=104;
					x=10;
				}
				num++;
			}
		}
		finally{
			if( cursor != null){
				cursor.close();
			}
		}
		// menuGachaListClose loops over this count, so it must match the number of entries added
		// above.
		buttonNum = num;
		bottomButtonAppear();
		buttonActionList.get(2).setPosition( 12, 780);
		buttonActionList.get(3).setPosition(464, 780);
		buttonActionList.get(4).setPosition(100, 780);
		buttonActionList.get(5).setPosition(280, 780);
		searchNowButtonDisplay();
		sortChildren();
	}

    private void menuGachaOpen() {
        Cursor cursor = null;
        this.menuMode = MENU_MODE_GACHA;
        titleOpen("カード召喚", 0);
        bottomButtonAppear();
        attachChild(this.titleSideBox);
        this.titleSideBox.setPosition(386.0f, 87.0f);
        gachaPtTextOpen();
        this.gachaTopImgList = new ArrayList<>();
        // Picks up to three random cards with nonzero rarity. The code below indexes slots 0 to 2,
        // so it relies on unit_m having at least three such rows.
        String sql = "SELECT m.unit_id FROM unit_m m WHERE m.rare<>0 ORDER BY RANDOM() LIMIT 0, 3;";
        logD(sql);
        int i;
        try {
            cursor = this.db.rawQuery(sql, null);
            i = 0;
            while (cursor.moveToNext()) {
                this.gachaTopImgList.add(i, getBaseActivity().getResourceUtil().getSprite("chara/" + cursor.getInt(0) + "_1.png"));
                // The middle card is drawn above its two neighbours (352 over 351), so it covers
                // them where they overlap.
                if (i == 1) {
                    gachaTopImgList.get(i).setZIndex(352);
                }else {
                    gachaTopImgList.get(i).setZIndex(351);
                }
                this.gachaTopImgList.get(i).setScale(0.6f);
                attachChild(this.gachaTopImgList.get(i));
                i++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Holds the number of cards actually read, not the number of buttons created further down.
        this.buttonNum = i;
        // These start positions must match the first step of each card's loop below, or the card
        // jumps when its modifier starts.
        this.gachaTopImgList.get(0).setPosition(-240.0f, -6.0f);
        this.gachaTopImgList.get(1).setPosition(0.0f, 26.0f);
        this.gachaTopImgList.get(2).setPosition(240.0f, -6.0f);
        // The three cards bob in place and rotate through the left, right and centre slots
        this.gachaTopImgList.get(0).registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, 240.0f, -6.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 0.0f, -6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, -240.0f, 26.0f, -6.0f))));
        this.gachaTopImgList.get(1).registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, -240.0f, 26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, 240.0f, -6.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 0.0f, -6.0f, 26.0f))));
        this.gachaTopImgList.get(2).registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, 240.0f, 240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, 240.0f, 0.0f, -6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 26.0f, 6.0f),
                new MoveModifier(1.0f, 0.0f, 0.0f, 6.0f, 26.0f),
                new MoveModifier(1.0f, 0.0f, -240.0f, 26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -6.0f, -26.0f),
                new MoveModifier(1.0f, -240.0f, -240.0f, -26.0f, -6.0f),
                new MoveModifier(1.0f, -240.0f, 240.0f, -6.0f, -6.0f))));
        this.updateHandlerCount = 60;
        this.updateHandlerGachaEffectFlg = true;
        this.buttonList = new ArrayList<>();
        // List index matters here: 0 is single summon, 1 is ten summon, 2 is rate and 3 is list.
        // The tag is the index plus 1001, so these buttons carry tags 1001 to 1004.
        this.buttonList.add(0, getBaseActivity().getResourceUtil().getButtonSprite("button/gacha/exe1.png", "button/gacha/exe1P.png"));
        this.buttonList.add(1, getBaseActivity().getResourceUtil().getButtonSprite("button/gacha/exe10.png", "button/gacha/exe10P.png"));
        this.buttonList.add(2, getBaseActivity().getResourceUtil().getButtonSprite("button/gacha/rate.png", "button/gacha/rateP.png"));
        this.buttonList.add(3, getBaseActivity().getResourceUtil().getButtonSprite("button/gacha/list.png", "button/gacha/listP.png"));
        this.buttonList.get(0).setPosition(50.0f, 672.0f);
        this.buttonList.get(1).setPosition(290.0f, 672.0f);
        this.buttonList.get(2).setPosition(50.0f, 780.0f);
        this.buttonList.get(3).setPosition(290.0f, 780.0f);
        for (int j = 0; j < 4; j++) {
            this.buttonList.get(j).setZIndex(701);
            this.buttonList.get(j).setTag(j + 1001);
            this.buttonList.get(j).setOnClickListener(this);
            attachChild(this.buttonList.get(j));
            registerTouchArea(this.buttonList.get(j));
        }
        // Without any owned card only the single summon button is shown
        if (this.unitNum <= 0) {
            // The unused buttons are moved to y 960 rather than detached, so they stay attached
            // and registered as touch areas.
            this.buttonList.get(0).setPosition(170.0f, 700.0f);
            this.buttonList.get(1).setPosition(0.0f, 960.0f);
            this.buttonList.get(2).setPosition(0.0f, 960.0f);
            this.buttonList.get(3).setPosition(0.0f, 960.0f);
        }
        // Needed after the setZIndex calls above, because z-index changes only take effect once
        // the children are re-sorted.
        sortChildren();
    }

    private void menuGachaPointConfirm() {
        this.gachaPointConfirmFlg = true;
        this.tmpStr.setLength(0);
        // LEFT OUTER JOIN keeps the row for a card the user does not own, with a null rank. That
        // null is why the rank is read through getString before getInt.
        String sql = "SELECT m.title, m.name, m.rare, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id=" + this.targetUnitId;
        logD(sql);

        Cursor cursor = null;
        int cost;
        int holdRank;
        try {
            cursor = this.db.rawQuery(sql, null);
            // -1 marks a card the user does not own.
            holdRank = -1;
            if (cursor.moveToFirst()) {
                int rare = cursor.getInt(2);
                if (cursor.getString(3) != null) {
                    holdRank = cursor.getInt(3);
                }

                // Point cost depends on the card's rarity
                if (rare == 1) {
                    // This cost table (1, 10, otherwise 100) must match the one in
                    // menuGachaPointExe.
                    cost = 1;
                } else if (rare == 2) {
                    cost = 10;
                } else {
                    cost = 100;
                }

                this.tmpStr.append("\n");
                this.tmpStr.append(cost);
                this.tmpStr.append("ポイントを消費して\n[");
                this.tmpStr.append(cursor.getString(0));
                this.tmpStr.append("]\n");
                this.tmpStr.append(cursor.getString(1));
                if (holdRank >= 0) {
                    this.tmpStr.append("\nを獲得します。\n\n");
                    this.tmpStr.append("対象カードの現在ランクは");
                    this.tmpStr.append(holdRank);
                    this.tmpStr.append("です。");
                } else {
                    this.tmpStr.append("を\n新規に獲得します。");
                }

                this.tmpStr.append("\n\n▽現在ポイント：");
                // Adds digit grouping, so 12345 points shows as "12,345".
                this.tmpStr.append(String.format("%,d", this.userGachaPt));
                this.tmpStr.append(" Pt\n");
                // Rank 4 is the cap. A held card at rank 4 or above cannot be summoned again.
                if (4 <= holdRank) {
                    this.tmpStr.append("指定カードは\nランク上限へ到達しています。\n");
                } else if (this.userGachaPt < cost) {
                    this.tmpStr.append("召喚ポイントが不足しています。");
                } else {
                    this.tmpStr.append("よろしいですか？");
                }
            } else {
                // If the unit id has no row, the message stays empty and the cost is 300.
                cost = 300;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The dialog's second argument is true only in the case where menuGachaPointExe would go
        // ahead: rank below 4 and enough points.
        if (4 > holdRank && this.userGachaPt >= cost) {
            informationOpen(this.tmpStr.toString(), true, true, 0);
        } else {
            informationOpen(this.tmpStr.toString(), false, true, 0);
        }
    }

    private void menuGachaPointExe() {
        this.tmpStr.setLength(0);
        String sql = "SELECT m.rare, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id=" + this.targetUnitId;
        logD(sql);

        Cursor cursor = null;
        int cost;
        int holdRank;
        try {
            cursor = this.db.rawQuery(sql, null);
            // If the unit id has no row, the cost defaults to 100 and holdRank stays -1.
            cost = 100;
            holdRank = -1;
            if (cursor.moveToFirst()) {
                int rare = cursor.getInt(0);
                if (cursor.getString(1) != null) {
                    holdRank = cursor.getInt(1);
                }

                if (rare == 1) {
                    cost = 1;
                } else if (rare == 2) {
                    cost = 10;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The same two refusals as in the confirm dialog. Only a sound plays and nothing is
        // written.
        if (4 <= holdRank) {
            this.cancellSound.play();
        } else if (this.userGachaPt < cost) {
            this.cancellSound.play();
        } else {
            this.gachaSound1.play();
            if (holdRank < 0) {
                newUnitGet(this.targetUnitId, 1);
            } else {
                int newRank = holdRank + 1;
                // Raises the rank by one and sets max_lv to rank*5+60. For example, rank 2 to 3
                // gives max_lv 75. get_no receives the next value of newUnitNo, which is then
                // advanced so each acquisition gets its own number.
                String unitSql = "UPDATE user_unit_t SET get_no=" + this.newUnitNo + ", rank=" + newRank + ", max_lv=" + (newRank * 5 + 60) + " WHERE unit_id=" + this.targetUnitId;
                this.logD(unitSql);
                this.db.execSQL(unitSql);
                this.newUnitNo++;
            }
            // Points are deducted only after the card change has been written.
            this.userGachaPt -= cost;
            // This has no WHERE clause, so every row of user_t is set to this value.
            String userSql = "UPDATE user_t SET user_gacha_pt=" + this.userGachaPt;
            this.logD(userSql);
            this.db.execSQL(userSql);
            sortChildren();
        }
    }

    private void menuHelpClose() {
        titleClose();
        this.buttonActionList.get(13).setPosition(0.0f, 960.0f);
        // The count of 10 must match the number of rows built in menuHelpOpen. Touch areas are
        // unregistered before the sprites are detached and disposed.
        for (int i = 0; i < 10; i++) {
            this.unregisterTouchArea(this.buttonList.get(i));
            this.buttonList.get(i).detachSelf();
            this.buttonList.get(i).dispose();
            this.listText[i].detachSelf();
            this.listText[i].dispose();
        }
        bottomButtonHide();
        // Setting both lists to null means help cannot be closed twice without being reopened.
        this.buttonList.clear();
        this.buttonList = null;
        this.listText = null;
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    private void menuHelpOpen() {
        this.menuMode = MENU_MODE_OPTION_HELP;
        // 101 keeps the background below the help buttons (701) and their labels (703).
        this.bgImg.setZIndex(101);
        titleOpen("ヘルプ", 10);
        bottomButtonAppear();
        this.buttonList = new ArrayList<>();
        this.listText = new Text[10];
        // Rows start at y 150 and are 58 apart, so the tenth row sits at 150 + 9*58 = 672. Tags
        // run from 1001 to 1010.
        int yPos = 150;
        for (int i = 0; i < 10; i++) {
            this.buttonList.add(i, getBaseActivity().getResourceUtil().getButtonSprite("button/base.png", "button/baseP.png"));
            this.buttonList.get(i).setZIndex(701);
            this.buttonList.get(i).setPosition(16, yPos);
            this.buttonList.get(i).setTag(i + 1001);
            this.buttonList.get(i).setOnClickListener(this);
            attachChild(this.buttonList.get(i));
            registerTouchArea(this.buttonList.get(i));
            // The trailing "" is never reached, because i only runs from 0 to 9.
            String label = i == 0 ? "クエスト/ＡＰ/ＢＰ/難易度" : i == 1 ? "クエスト/EN/カードの移動" : i == 2 ? "カードランク/召喚ポイント/極限突破" : i == 3 ? "カードスキル/アイテム/属性相性" : i == 4 ? "パーティ編成/ドロー/敵ライン固定" : i == 5 ? "ATKとDEF下限/ATK上限/標的決定" : i == 6 ? "アプリ削除/データロード時の注意事項" : i == 7 ? "ＢＧＭ一覧1" : i == 8 ? "ＢＧＭ一覧2" : i == 9 ? "ＢＧＭ一覧3" : "";
            // The label sits 20 px right of and 4 px below its button's top-left corner.
            this.listText[i] = new Text(36, yPos + 4, this.fontWhiteMiddle, label, new TextOptions(HorizontalAlign.LEFT), this.getBaseActivity().getVertexBufferObjectManager());
            this.listText[i].setZIndex(703);
            this.attachChild(this.listText[i]);
            yPos += 58;
        }
        // Action button 13 is shown only while help is open. menuHelpClose moves it back to y 960.
        this.buttonActionList.get(13).setPosition(190.0f, 780.0f);
        this.sortChildren();
    }

	/**
	 * Builds the help text for menu sections 1 to 10 and shows it. Any other number matches no
	 * case, so the panel opens with empty text and the open flag is still set.
	 */
	private void menuHelpText(int menuNumber) {
		// Set before the switch, so it is true even when menuNumber matches no section.
		menuHelpTextOpenFlg = true;

		String text = "";

		switch(menuNumber) {
			case 1:
				text += "■クエスト/ＡＰ/ＢＰ/難易度"+"\n"+"\n";
				text += "本ゲームはクエスト挑戦とクリアを"+"\n";
				text += "繰り返していくことで進行します。"+"\n";
				text += "クエストへ挑むにはＡＰ/ＢＰが必要です。"+"\n";
				text += "拠点を開くと１分ごとに１ずつ回復。"+"\n";
				// Formats with the default locale's grouping separator, e.g. 999999 becomes
				// "999,999" in an English locale.
				text += "なおＡＰ/ＢＰの上限は"+String.format("%,d", 999999)+"です。"+"\n";
				text += "\n";
				text += "▽高難易度"+"\n";
				text += "クエスト選択画面の右上をタップすると"+"\n";
				text += "高難易度のHARD/LUNATICへ挑戦できます。"+"\n";
				text += "各難易度ごとに初クリア報酬が獲得できるので"+"\n";
				text += "戦力に余裕ができたら挑んでみてください。";
				break;
			case 2:
				text += "■クエスト/EN/カードの移動"+"\n";
				text += "\n";
				text += "本ゲームは味方→敵の順で"+"\n";
				text += "行動を繰り返していく"+"\n";
				text += "ターン制バトルとなります。"+"\n";
				text += "そして先に敵のカードを"+"\n";
				text += "全て倒した陣営が勝利となります。"+"\n";
				text += "\n";
				text += "攻撃する際はENを消費します。"+"\n";
				text += "ENはターン開始時に全回復します。"+"\n";
				text += "また長射程カードを除き"+"\n";
				text += "攻撃できるのは敵前衛のみです。"+"\n";
				text += "\n";
				text += "カード移動は自ターン中のみ"+"\n";
				text += "ドラッグ＆ドロップで行えます。"+"\n";
				text += "また各カードをタップすると"+"\n";
				text += "詳細情報の確認もできます。";
				break;
			case 3:
				text += "■カードランク/召喚ポイント/極限突破"+"\n";
				text += "\n";
				text += "本ゲームでは同じ種類のカードを"+"\n";
				text += "２枚以上所持することができません。"+"\n";
				text += "\n";
				text += "同カードを獲得した場合、"+"\n";
				text += "そのカードのランクと"+"\n";
				text += "最大レベルが上昇します。"+"\n";
				text += "\n";
				text += "またランク上限へ到達していた場合は"+"\n";
				text += "召喚ポイントに変換されます。"+"\n";
				text += "・金：100Pt"+"\n";
				text += "・銀：10Pt"+"\n";
				text += "・銅：1Pt"+"\n";
				text += "\n";
				text += "\n";
				text += "▽極限突破"+"\n";
				text += "カードランクとレベルが最大の状態で"+"\n";
				text += "既定額のゴールドを使用すると、"+"\n";
				text += "更なる大幅強化をすることができます。"+"\n";
				text += "・金：30,000Ｇ"+"\n";
				text += "・銀：10,000Ｇ"+"\n";
				text += "・銅：3,000Ｇ";
				break;
			case 4:
				text += "■カードスキル/アイテム/属性相性"+"\n";
				text += "\n";
				text += "▽カードスキル"+"\n";
				text += "各カードが必ず一つ持っており"+"\n";
				text += "その効果で戦闘を有利に進めてくれます。"+"\n";
				text += "\n";
				text += "▽アイテム"+"\n";
				text += "ショップなどで入手、"+"\n";
				text += "カード管理にて装備させることで"+"\n";
				text += "味方を強化することができます。"+"\n";
				text += "\n";
				text += "▽カード属性"+"\n";
				text += "各カードは属性を持っており、"+"\n";
				text += "有利な相手には与ダメージが50％増加、"+"\n";
				text += "不利な相手には与ダメージが半減します。"+"\n";
				text += "また同属性のカードへ攻撃した時も"+"\n";
				text += "与ダメージが半減します。"+"\n";
				text += "・火は地に有利"+"\n";
				text += "・水は火に有利"+"\n";
				text += "・地は水に有利"+"\n";
				text += "・光は闇に有利"+"\n";
				text += "・闇は理に有利"+"\n";
				text += "・理は光に有利";

				break;
			case 5:
				text += "■パーティ編成/ドロー/敵ライン固定"+"\n";
				text += "\n";
				text += "各パーティは最大30枚まで編成できます。"+"\n";
				text += "戦闘開始時は編成したカードの中から6～10枚、"+"\n";
				text += "ターンごとに1～10枚ドローされ自陣に並びます。"+"\n";
				text += "ドロー数はクエストに依存します。"+"\n";
				text += "ドローされるカードはランダムです。"+"\n";
				text += "\n";
				text += "またパーティ編成画面にて、"+"\n";
				text += "左上のパーティ名をタップすると"+"\n";
				text += "別パーティーに変更できます。"+"\n";
				text += "右上の編成数/上限をタップすると"+"\n";
				text += "編成中カードのみが表示されます。"+"\n";
				text += "\n";
				text += "▽敵ライン固定クエスト"+"\n";
				text += "後半の一部クエスト"+"\n";
				text += "（エクストラレイドetc）限定になります。"+"\n";
				text += "各敵の出現する列が決まっており、"+"\n";
				text += "ある敵は対応列からのみ出現します。"+"\n";
				text += "例えば左端から出現する敵は、"+"\n";
				text += "敵陣の他の列に空き枠があっても、"+"\n";
				text += "左端の列が空かない限り登場しません。";
				break;
			case 6:
				// Only section 6 attaches extra scene content. A new sprite is fetched on every
				// call for this section.
				guidanceArrow = getBaseActivity().getResourceUtil().getSprite("common/attackSort.png");
				// Scene coordinates for the arrow, fixed for this help page.
				guidanceArrow.setPosition(135, 410);
				// A high z-index so the arrow draws above the help panel and the rest of the menu.
				guidanceArrow.setZIndex(903);
				attachChild(guidanceArrow);
				// AndEngine applies z-index only when children are sorted. Without this call the
				// arrow stays in attach order and may be hidden behind entities attached earlier.
				sortChildren();
				// Marks that the arrow is attached, so other code can tell it exists.
				guidanceArrowFlg = true;

				// The last line of this section has no trailing newline, so the arrow image
				// carries the list of target priorities that the text heading introduces.
				text += "■ATKとDEF下限/ATK上限/標的決定"+"\n";
				text += "\n";
				text += "▽ATKとDEFの減少下限"+"\n";
				text += "戦闘時の能力変動について、"+"\n";
				text += "スキル説明文に特別な記載がない限り"+"\n";
				text += "ATKとDEFは50％まで減少できます。"+"\n";
				text += "\n";
				text += "▽ATKの上限"+"\n";
				text += "戦闘中、ATKは基本値の"+"\n";
				text += "200％までしか増加できません。"+"\n";
				text += "\n";
				text += "▽敵の攻撃優先対象"+"\n";
				text += "※弱点属性がいる場合は優先して狙います";
				break;
			case 7:
				text += "■アプリ削除/データロード時の注意事項"+"\n";
				text += "\n";
				text += "本アプリはプレイデータを"+"\n";
				text += "ご利用端末内に保存しております。"+"\n";
				text += "そのためアプリを削除すると"+"\n";
				text += "セーブデータも消えてしまいます。"+"\n";
				text += "\n";
				text += "また広告解除を購入された後、"+"\n";
				text += "購入前のバックアップデータをロードすると"+"\n";
				text += "購入前の状態で上書きされます。"+"\n";
				text += "\n";
				text += "アプリ削除時と同様に"+"\n";
				text += "購入結果が無効になってしまいますので"+"\n";
				text += "何卒ご注意ください。";
				break;
			case 8:
				text += "■ＢＧＭ一覧1"+"\n";
				text += "\n";
				text += "▽dBu music様"+"\n";
				text += "秋に舞う椛と滝飛沫 ～ Falls in Fall"+"\n";
				text += "妖星閃奏曲 ～ Magus Night"+"\n";
				text += "\n";
				text += "▽DO様"+"\n";
				text += "華の香 ～ Secret Garden"+"\n";
				text += "\n";
				text += "▽月之下遊歩道様"+"\n";
				text += "年中夢中の好奇心copy"+"\n";
				text += "\n";
				text += "▽こん茶様"+"\n";
				text += "恋色マスタースパークcopy"+"\n";
				text += "死体旅行～Be of good cheer! copy"+"\n";
				text += "にとりショップ"+"\n";
				text += "平安のエイリアンcopy"+"\n";
				text += "妖精大戦争～Faily Wars copy"+"\n";
				text += "霊知の太陽信仰～Nuclear Fusion copy"+"\n";
				text += "\n";
				text += "▽刻刻音樂館様"+"\n";
				text += "U.N.ハルトマンは妖怪少女なのか？"+"\n";
				text += "４面以降のＢＯＳＳっぽい曲"+"\n";
				text += "彼は誰時の龍宮庭"+"\n";

				break;
			case 9:
				text += "■ＢＧＭ一覧2"+"\n";
				text += "\n";
				text += "▽北方幻視林様"+"\n";
				text += "イモータルウルフ"+"\n";
				text += "永遠の春夢copy"+"\n";
				text += "御伽の国の鬼が島copy"+"\n";
				text += "凍り付いた永遠の都copy"+"\n";
				text += "今宵は飄逸なエゴイストcopy"+"\n";
				text += "森閑copy"+"\n";
				text += "世界の果て～World's End～copy"+"\n";
				text += "珍客copy"+"\n";
				text += "人形のある風景copy"+"\n";
				text += "秘匿されたフォーシーズンズ暗黒能楽集風"+"\n";
				text += "ピュアヒューリーズ～心の在処～copy"+"\n";
				text += "天鵞絨少女戦"+"\n";
				text += "魔力の雷雲copy"+"\n";
				text += "見た事も無い悪夢の世界copy"+"\n";
				text += "幽境copy"+"\n";
				text += "ラストオカルティズム～現し世の秘術師～copy"+"\n";
				text += "霊戦～+Apple+Crisis!!"+"\n";

				break;
			case 10:
				text += "■ＢＧＭ一覧3"+"\n";
				text += "\n";
				text += "▽深蒼穹様"+"\n";
				text += "少女秘封ブラフ"+"\n";
				text += "波数高低 ～ Kayser Kaiser"+"\n";
				text += "不調和世界～broken doll_Full"+"\n";
				text += "\n";
				text += "▽妄奏部屋様"+"\n";
				text += "沙羅田のぐらでうす"+"\n";
				text += "死霊の夜桜copy"+"\n";
				text += "天真爛漫の嘘心アレンジ"+"\n";
				text += "バックトゥフォール"+"\n";
				text += "\n";
				text += "▽ユーフルカ様"+"\n";
				text += "U,N.オーエンは彼女なのか？（ユーフルカver）"+"\n";

				break;
		}

		// Opens the text panel for every section number, including unmatched ones.
		informationOpen(text, false, false, 0);
	}

    /**ニュース履歴**/
    private void menuNewsClose() {
        //ボタン退避
        titleClose();
        // Action buttons 2, 3 and 13, placed at y 780 by menuNewsOpen, are moved down to y 960.
        buttonActionList.get(2).setPosition(0, 960);
        buttonActionList.get(2).setZIndex(701);
        buttonActionList.get(3).setPosition(0, 960);
        buttonActionList.get(3).setZIndex(701);
        buttonActionList.get(13).setPosition(0, 960);

        //テキスト・画像削除
        for (int count = 0; count < newsButtonNum; count ++) {
            // Unregister before dispose so a disposed sprite is never hit-tested.
            unregisterTouchArea(buttonList.get(count));
            buttonList.get(count).detachSelf();
            buttonList.get(count).dispose();
            listText[count].detachSelf();
        }
        // Removal runs over newsButtonNum, so it must still hold the count menuNewsOpen created.
        bottomButtonHide();
        buttonList.clear();
        // buttonList and listText are null from here until the next menuNewsOpen; touching them in
        // between throws.
        buttonList =null;
        listText =null;
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    private void menuNewsOpen() {
        menuMode = MENU_MODE_OPTION_NEWS;
        // 65 entries: index 0 is the upcoming entry, 1 to 64 are dated entries.
        newsPageMax = 65;
        // 10 entries a page.
        listPageMax = (newsPageMax + 9) / 10;

        // Background sits at 101, below list buttons (701) and their text (703).
        bgImg.setZIndex(101);


        // listPage must already be between 1 and listPageMax when this runs.
        titleOpen("更新履歴（" + listPage + "/" + listPageMax + "）", 10);
        bottomButtonAppear();

        //リストボタン設置
        int yPos = 150;
        buttonList = new ArrayList<>();
        // Full pages hold 10 rows. On the last page the row count is newsPageMax % 10, e.g. 65 %
        // 10 = 5; a remainder of 0 means a full page.
        newsButtonNum = 10;
        if (listPage == listPageMax) {
            newsButtonNum = newsPageMax % 10;
            if (newsButtonNum == 0)
                newsButtonNum = 10;
        }
        // Sized to this page's row count; menuNewsClose walks the same count.
        listText = new Text[newsButtonNum];
        //一致する項目がない場合は直前の表示文字列を引き継ぐ
        String titleStr = "";
        for (int count = 0; count < newsButtonNum; count ++) {
            //ボタン
            int newsData = (listPage - 1) * 10 + count;
            buttonList.add(count, getBaseActivity().getResourceUtil().getButtonSprite("button/base.png", "button/baseP.png"));
            buttonList.get(count).setZIndex(701);
            buttonList.get(count).setPosition(16, yPos);
            // Tags start at 1001, so entry 13 gets tag 1014; click handling can recover the entry
            // from the tag.
            buttonList.get(count).setTag(newsData + 1001);
            buttonList.get(count).setOnClickListener(this);
            attachChild(buttonList.get(count));
            registerTouchArea(buttonList.get(count));

            //テキスト設置
            if (newsData >= 0) {
                // Dated entries count down from newsPageMax, so with 65, index 1 matches
                // newsPageMax - 64. Changing newsPageMax shifts every dated title.
                titleStr = menuNewsTitle(newsData, titleStr);
            }
            // Text sits 20 px right of and 4 px below its button's corner.
            listText[count] = new Text(36, yPos + 4,
                    fontWhiteMiddle, titleStr, new TextOptions(HorizontalAlign.LEFT),
                    getBaseActivity().getVertexBufferObjectManager());
            listText[count].setZIndex(703);
            attachChild(listText[count]);
            // Rows are 58 px apart from y 150, so ten rows end at 672, above the action buttons at
            // 780.
            yPos += 58;
        }

        //メニュー切替ボタン・上下ボタン設置
        buttonActionList.get(2).setPosition(12, 780);
        buttonActionList.get(3).setPosition(464, 780);
        // setZIndex alone does not reorder drawing in AndEngine; sortChildren applies the new
        // order.
        buttonActionList.get(13).setPosition(190, 780);
        //Zindex再設定
        sortChildren();
    }

    // 更新履歴の見出し（一致する項目がない場合は titleStr のまま）
    private String menuNewsTitle(int newsData, String titleStr) {
        if (newsData == 0) titleStr = "直近更新予定";
        else if (newsData == newsPageMax - 64) titleStr = "2026/12/05 Ver1.47.0";
        else if (newsData == newsPageMax - 63) titleStr = "2026/11/21 Ver1.46.0";
        else if (newsData == newsPageMax - 62) titleStr = "2026/11/07 Ver1.45.0";
        else if (newsData == newsPageMax - 61) titleStr = "2026/10/10 Ver1.43.0";
        else if (newsData == newsPageMax - 60) titleStr = "2026/09/12 Ver1.41.0";
        else if (newsData == newsPageMax - 59) titleStr = "2026/08/15 Ver1.39.0";
        else if (newsData == newsPageMax - 58) titleStr = "2026/08/01 Ver1.38.0";
        else if (newsData == newsPageMax - 57) titleStr = "2026/07/18 Ver1.37.0";
        else if (newsData == newsPageMax - 56) titleStr = "2026/07/04 Ver1.36.0";
        else if (newsData == newsPageMax - 55) titleStr = "2026/06/27 Ver1.35.0";
        else if (newsData == newsPageMax - 54) titleStr = "2026/06/20 Ver1.34.0";
        else if (newsData == newsPageMax - 53) titleStr = "2026/06/13 Ver1.33.0";
        else if (newsData == newsPageMax - 52) titleStr = "2026/06/06 Ver1.32.0";
        else if (newsData == newsPageMax - 51) titleStr = "2026/05/30 Ver1.31.0";
        else if (newsData == newsPageMax - 50) titleStr = "2026/05/23 Ver1.30.0";
        else if (newsData == newsPageMax - 49) titleStr = "2026/05/16 Ver1.29.0";
        else if (newsData == newsPageMax - 48) titleStr = "2026/05/09 Ver1.28.0（1/2）";
        else if (newsData == newsPageMax - 47) titleStr = "2026/05/09 Ver1.28.0（2/2）";
        else if (newsData == newsPageMax - 46) titleStr = "2026/05/02 Ver1.27.0";
        else if (newsData == newsPageMax - 45) titleStr = "2026/04/25 Ver1.26.0";
        else if (newsData == newsPageMax - 44) titleStr = "2026/04/18 Ver1.25.0";
        else if (newsData == newsPageMax - 43) titleStr = "2026/04/11 Ver1.24.0（1/2）";
        else if (newsData == newsPageMax - 42) titleStr = "2026/04/11 Ver1.24.0（2/2）";
        else if (newsData == newsPageMax - 41) titleStr = "2026/04/04 Ver1.23.0（1/2）";
        else if (newsData == newsPageMax - 40) titleStr = "2026/04/04 Ver1.23.0（2/2）";
        else if (newsData == newsPageMax - 39) titleStr = "2026/03/28 Ver1.22.0";
        else if (newsData == newsPageMax - 38) titleStr = "2026/03/21 Ver1.21.0";
        else if (newsData == newsPageMax - 37) titleStr = "2026/03/14 Ver1.20.0";
        else if (newsData == newsPageMax - 36) titleStr = "2026/03/09 Ver1.19.1";
        else if (newsData == newsPageMax - 35) titleStr = "2026/03/06 Ver1.19.0";
        else if (newsData == newsPageMax - 34) titleStr = "2026/02/27 Ver1.18.0";
        else if (newsData == newsPageMax - 33) titleStr = "2026/02/20 Ver1.17.0";
        else if (newsData == newsPageMax - 32) titleStr = "2026/02/13 Ver1.16.0";
        else if (newsData == newsPageMax - 31) titleStr = "2026/02/06 Ver1.15.0";
        else if (newsData == newsPageMax - 30) titleStr = "2026/01/30 Ver1.14.0";
        else if (newsData == newsPageMax - 29) titleStr = "2026/01/23 Ver1.13.0（1/2）";
        else if (newsData == newsPageMax - 28) titleStr = "2026/01/23 Ver1.13.0（2/2）";
        else if (newsData == newsPageMax - 27) titleStr = "2026/01/16 Ver1.12.0（1/2）";
        else if (newsData == newsPageMax - 26) titleStr = "2026/01/16 Ver1.12.0（2/2）";
        else if (newsData == newsPageMax - 25) titleStr = "2026/01/09 Ver1.11.0（1/2）";
        else if (newsData == newsPageMax - 24) titleStr = "2026/01/09 Ver1.11.0（2/2）";
        else if (newsData == newsPageMax - 23) titleStr = "2025/12/26 Ver1.10.0-1";
        else if (newsData == newsPageMax - 22) titleStr = "2025/12/19 Ver1.9.0";
        else if (newsData == newsPageMax - 21) titleStr = "2025/12/12 Ver1.8.1";
        else if (newsData == newsPageMax - 20) titleStr = "2025/11/28 Ver1.8.0";
        else if (newsData == newsPageMax - 19) titleStr = "2025/11/14 Ver1.7.0";
        else if (newsData == newsPageMax - 18) titleStr = "2025/11/07 Ver1.6.0（1/2）";
        else if (newsData == newsPageMax - 17) titleStr = "2025/11/07 Ver1.6.0（2/2）";
        else if (newsData == newsPageMax - 16) titleStr = "2025/10/31 Ver1.5.2-3";
        else if (newsData == newsPageMax - 15) titleStr = "2025/10/21 Ver1.5.1";
        else if (newsData == newsPageMax - 14) titleStr = "2025/10/17 Ver1.5.0（1/4）";
        else if (newsData == newsPageMax - 13) titleStr = "2025/10/17 Ver1.5.0（2/4）";
        else if (newsData == newsPageMax - 12) titleStr = "2025/10/17 Ver1.5.0（3/4）";
        else if (newsData == newsPageMax - 11) titleStr = "2025/10/17 Ver1.5.0（4/4）";
        else if (newsData == newsPageMax - 10) titleStr = "2025/10/03 Ver1.4.0（1/2）";
        else if (newsData == newsPageMax - 9) titleStr = "2025/10/03 Ver1.4.0（2/2）";
        else if (newsData == newsPageMax - 8) titleStr = "2025/09/26 Ver1.3.1";
        else if (newsData == newsPageMax - 7) titleStr = "2025/09/19 Ver1.3.0（1/3）";
        else if (newsData == newsPageMax - 6) titleStr = "2025/09/19 Ver1.3.0（2/3）";
        else if (newsData == newsPageMax - 5) titleStr = "2025/09/19 Ver1.3.0（3/3）";
        else if (newsData == newsPageMax - 4) titleStr = "2025/09/05 Ver1.2.0（1/3）";
        else if (newsData == newsPageMax - 3) titleStr = "2025/09/05 Ver1.2.0（2/3）";
        else if (newsData == newsPageMax - 2) titleStr = "2025/09/05 Ver1.2.0（3/3）";
        else if (newsData == newsPageMax - 1) titleStr = "2025/08/13 Ver1.1.0";
        return titleStr;
    }

    // 更新履歴の表示（本文はコードに無いため見出しを表示）
    private void menuNewsText(int newsNo) {
        menuNewsTextOpenFlg = true;
        listPageNews = newsNo;
        informationOpen(menuNewsTitle(newsNo - 1, ""), false, true, 0);
        // ≪・≫ボタンを情報ウィンドウ上に設置（閉じる時に元の位置へ戻す）
        buttonActionList.get(2).setPosition(12, 780);
        buttonActionList.get(2).setZIndex(Z_INFORMATION_BUTTON);
        buttonActionList.get(3).setPosition(464, 780);
        buttonActionList.get(3).setZIndex(Z_INFORMATION_BUTTON);
        sortChildren();
    }

	private void menuOptionClose() {

		titleClose();

		// ボタン破棄
		for (int i=0; i<optionButtonNum; i++) {
			// Unregister before dispose so a freed button can no longer receive touches.
			unregisterTouchArea(buttonList.get(i));
			buttonList.get(i).detachSelf();
			buttonList.get(i).dispose();
			listText[i].detachSelf();
		}
		bottomButtonHide();
		// Hidden nav buttons are parked at y=960 rather than detached, so they can be moved back
		// on the next open.
		buttonActionList.get(2).setPosition(0, 960);		// ≪ボタン
		buttonActionList.get(3).setPosition(0, 960);		// ＞ボタン

		buttonList.clear(); buttonList=null;

		listText = null;

		// Called only after this screen's sprites have been detached and disposed.
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	// オプション画面
	private void menuOptionOpen() {

		menuMode = MENU_MODE_OPTION;

		// Page numbers wrap: going below page 1 lands on page 2, going past page 2 lands on page
		// 1.
		if (listPageOption<=0) listPageOption=2;
		if (3<=listPageOption) listPageOption=1;

		// menuOptionClose loops over optionButtonNum, so it must still match the page that was
		// opened: 9 entries on page 1, 4 on page 2.
		optionButtonNum = 0;
		if (listPageOption==1) optionButtonNum=9;
		else if (listPageOption==2) optionButtonNum=4;
		
		// The background drops to 101 here but is raised to 201 on the party screens. Entries use
		// 701 to 703 to stay above it.
		bgImg.setZIndex(101);

		titleOpen("オプション（"+listPageOption+"/2）", 10);
		bottomButtonAppear();
		
		buttonList = new ArrayList<ButtonSprite>();

		int bY = 150;
		listText = new Text[optionButtonNum];

		for (int i=0; i<optionButtonNum; i++) {
			buttonList.add(i, getBaseActivity().getResourceUtil().getButtonSprite("button/base.png", "button/baseP.png"));
			buttonList.get(i).setZIndex(701);
			buttonList.get(i).setPosition(16, bY);
			// Tags restart at 1001 on every page, so 1001 means a different entry on page 1 than
			// on page 2. Only listPageOption tells them apart.
			buttonList.get(i).setTag(1001+i);
			buttonList.get(i).setOnClickListener(this);
			attachChild(buttonList.get(i));
			registerTouchArea(buttonList.get(i));

			String OptionStr = "";

			if (listPageOption==1) {
				switch (i) {
					case 0:
						OptionStr="更新履歴";
						break;
					case 1:
						OptionStr="プレイマニュアル";
						break;
					case 2:
						OptionStr="引き継ぎ用バックアップ管理";
						break;
					case 3:
						OptionStr="ＢＧＭ切替";
						if (bgmFlg==1) OptionStr+="[ＯＮ]";
						else OptionStr+="[ＯＦＦ]";
						break;
					case 4:
						OptionStr="効果音切替";
						if (soundFlg==1) OptionStr+="[ＯＮ]";
						else OptionStr+="[ＯＦＦ]";
						break;
					case 5:
						OptionStr="マイページＢＧＭ切替";
						break;
					case 6:
						OptionStr="戦闘AUTO保持";
						if (autoHoldFlg==1) OptionStr+="[ＯＮ]";
						else OptionStr+="[ＯＦＦ]";
						break;
					case 7:
						OptionStr="広告解除";
						break;
					case 8:
						OptionStr="直近購入エラー確認/修復";
						break;
				}
			} else if (listPageOption==2) {
				switch (i) {
					case 0:
						OptionStr="GooglePlayへ移動(外部ページ)";
						break;
					case 1:
						OptionStr="お問い合わせ窓口(外部ページ)";
						break;
					case 2:
						OptionStr="プライバシーポリシー(外部ページ)";
						break;
					case 3:
						OptionStr="特定商取引法に基づく表示(外部ページ)";
						break;
				}
			}
			listText[i]=new Text(36,bY+4,fontWhiteMiddle, OptionStr, new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
			listText[i].setZIndex(703);
			attachChild(listText[i]);
			// Rows are 58 px apart from y=150, so the ninth entry on page 1 sits at 150+8*58=614.
			bY+=58;
		}

		// The option screen shows the page arrows at y=780, the party list at y=888.
		buttonActionList.get(2).setPosition(12, 780);		// ≪ボタン
		buttonActionList.get(3).setPosition(464, 780);		// ＞ボタン

		// zIndex values set above take effect only after sortChildren.
		sortChildren();
	}

	// パーティメニュー画面
	private void menuPartyClose() {

		titleClose();

		titleSideBox.detachSelf();
		sideBoxText.detachSelf();

		bgImg.setZIndex(101);

		for (int i=0; i<buttonNum; i++) {
			buttonImgList.get(i).detachSelf(); buttonImgList.get(i).dispose();
			favoriteList.get(i).detachSelf(); favoriteList.get(i).dispose();
			statusList.get(i).detachSelf(); statusList.get(i).dispose();
			partyItemList.get(i).detachSelf(); partyItemList.get(i).dispose();
			partyImgList.get(i).detachSelf(); partyImgList.get(i).dispose();
			listText[i].detachSelf();
		}
		bottomButtonHide();
		buttonActionList.get(2).setPosition(0, 960);		// ≪ボタン
		buttonActionList.get(3).setPosition(0, 960);		// ＞ボタン
		buttonActionList.get(4).setPosition(0, 960);
		buttonActionList.get(5).setPosition(0, 960);

		searchNowButton.setAlpha(0);

		buttonImgList.clear(); buttonImgList=null;
		favoriteList.clear(); favoriteList=null;
		statusList.clear(); statusList=null;

		listText = null;

		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	// パーティリスト画面
	private void menuPartyListClose() {
		bgImg.setZIndex(101);
		buttonActionList.get(2).setPosition(0, 960);		// ≪ボタン
		buttonActionList.get(3).setPosition(0, 960);		// ＞ボタン
		buttonActionList.get(13).setPosition(0, 960);
		for (int i=0; i<3; i++) {
			unregisterTouchArea(buttonList.get(i));
			buttonList.get(i).detachSelf();	buttonList.get(i).dispose();
			unregisterTouchArea(buttonList2.get(i));
			buttonList2.get(i).detachSelf(); buttonList2.get(i).dispose();
			listText[i].detachSelf();
		}
		for (int i=0; i<buttonNum; i++) {
			partyImgList.get(i).detachSelf(); partyImgList.get(i).dispose();
		}
		buttonList.clear(); buttonList=null;
		buttonList2.clear(); buttonList2=null;
		partyImgList.clear(); partyImgList=null;

		listText = null;

		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	// パーティリスト画面(1ページ3パーティ)
	private void menuPartyListOpen() {

		menuMode = MENU_MODE_PARTY_LIST;

		// Three parties per page. For example, listPage 2 shows parties 4, 5 and 6. With
		// listPageMax 10 that gives parties 1 to 30.
		int tmpPartyNo =(listPage-1)*3+1;
		int endPartyNo = tmpPartyNo+3;
		listPageMax = 10;

		bgImg.setZIndex(201);
		bottomButtonHide();

		buttonList = new ArrayList<ButtonSprite>();
		buttonList2 = new ArrayList<ButtonSprite>();
		partyImgList = new ArrayList<Sprite>();
		listText = new Text[3];

		int bY = 6;
		int i = 0;
		int j=0;
		Cursor cursor = null;

		while (tmpPartyNo<endPartyNo) {
			buttonList.add(i, getBaseActivity().getResourceUtil().getButtonSprite("common/title.png", "common/title.png"));

			// With no targetId the title opens party 1000000+n. Otherwise every title gets the
			// same tag 99999981 and is dimmed, while the side button becomes paste.
			if (targetId==0) buttonList.get(i).setTag(1000000+tmpPartyNo);
			else {
				buttonList.get(i).setTag(99999981);
				buttonList.get(i).setAlpha(0.6f);
			}
			buttonList.get(i).setZIndex(701);

			buttonList.get(i).setPosition(10, bY);
			buttonList.get(i).setOnClickListener(this);
			attachChild(buttonList.get(i));
			registerTouchArea(buttonList.get(i));

			if (targetId==0) buttonList2.add(i, getBaseActivity().getResourceUtil().getButtonSprite("button/copy.png", "button/copyP.png"));
			else buttonList2.add(i, getBaseActivity().getResourceUtil().getButtonSprite("button/paste.png", "button/pasteP.png"));
			buttonList2.get(i).setZIndex(701);
			buttonList2.get(i).setPosition(386, bY+3);
			// Copy and paste buttons share the 2000000+n tag. targetId alone decides which action
			// it means.
			buttonList2.get(i).setTag(2000000+tmpPartyNo);
			buttonList2.get(i).setOnClickListener(this);
			attachChild(buttonList2.get(i));
			registerTouchArea(buttonList2.get(i));

			tmpStr.setLength(0);
			tmpStr.append("パーティ");
			tmpStr.append(tmpPartyNo);

			listText[i]=new Text(0,bY+3,fontWhiteMiddle, tmpStr.toString(), new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
			// Centres the label on x=190 using its measured width.
			listText[i].setX(190-(listText[i].getWidth()/2));
			listText[i].setZIndex(703);
			attachChild(listText[i]);
			if (targetId!=0) listText[i].setAlpha(0.6f);

			int pX = 4;
			int pY = bY;

			String SearchSql = "SELECT p.unit_id, u.etc_4 FROM user_party_t p LEFT OUTER JOIN user_unit_t u ON p.unit_id=u.unit_id WHERE p.party_no="+tmpPartyNo+" ORDER BY p.sort_no ASC";

			logD(SearchSql);

			try {
				// SQL文の検索
				cursor = db.rawQuery(SearchSql, null);
				while (cursor.moveToNext()) {
					int imgType = cursor.getInt(1);
					// An etc_4 value of 9 is replaced by rndImgNo, the same substitution the 夢幻回廊
					// list makes.
					if (imgType==9) imgType = rndImgNo;
					// Slots with unit_id 0 still get a clear.png sprite so every row is counted in
					// j, but they take no horizontal space below.
					if (cursor.getInt(0)==0) partyImgList.add(j, getBaseActivity().getResourceUtil().getSprite("clear.png"));
					else partyImgList.add(j, getBaseActivity().getResourceUtil().getSprite("charas/"+cursor.getInt(0)+"_"+imgType+".png"));
					partyImgList.get(j).setPosition(pX, pY+32);
					partyImgList.get(j).setScale(0.7f);
					partyImgList.get(j).setZIndex(702);
					attachChild(partyImgList.get(j));

					// Only the party being copied blinks, looping a 0.8 s fade in and out.
					if (tmpPartyNo==targetId)
						partyImgList.get(j).registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new FadeInModifier(0.8f),new FadeOutModifier(0.8f))));
	
					j++;
					if (cursor.getInt(0)!=0) {
						pX+=48;
						// Images step 48 px from x=4. The eleventh would land at 484, past 460, so
						// ten fit per line before wrapping 70 px down.
						if (460<pX) {
							pY+=70;
							pX=4;
						}
					}
				}
			} finally {
				// Closed after every party's query, because the same cursor variable is reused for
				// the next party.
				if (cursor != null) cursor.close();
			}

			// Each party block is 290 px tall.
			bY+=290; i++;
			tmpPartyNo++;
		}

		// Counts sprites across all three parties, empty slots included. menuPartyListClose
		// disposes exactly this many from partyImgList.
		buttonNum = j;

		buttonActionList.get(2).setPosition(12, 888);		// ≪ボタン
		buttonActionList.get(3).setPosition(464, 888);		// ＞ボタン
		buttonActionList.get(13).setPosition(190, 888);

		sortChildren();
	}

	private void menuPartyMugenClose() {
		titleClose();
		titleSideBox.detachSelf();
		sideBoxText.detachSelf();
		
		bgImg.setZIndex(101);
		buttonActionList.get(13).setPosition(0, 960);

		for (int i=0; i<buttonNum; i++) {
			unregisterTouchArea(buttonList.get(i));
			buttonList.get(i).detachSelf(); buttonList.get(i).dispose();
			favoriteList.get(i).detachSelf(); favoriteList.get(i).dispose();
			statusList.get(i).detachSelf(); statusList.get(i).dispose();
			partyItemList.get(i).detachSelf(); partyItemList.get(i).dispose();
			listText[i].detachSelf();
		}
		
		buttonList.clear(); buttonList=null;
		favoriteList.clear(); favoriteList=null;
		statusList.clear(); statusList=null;

		listText = null;

		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	// 夢幻回廊
	private void menuPartyMugenOpen() {

		menuMode=MENU_MODE_PARTY_MUGEN;					// ユーザーメニュー 夢幻回廊
		getSearchString();
		buttonList = new ArrayList<ButtonSprite>();
		favoriteList = new ArrayList<Sprite>();
		statusList = new ArrayList<Sprite>();
		partyItemList = new ArrayList<Sprite>();
		partyImgList = new ArrayList<Sprite>();
		// Sized to match the LIMIT 30 of the query below.
		listText = new Text[30];

		bgImg.setZIndex(201);

		titleOpen("夢幻回廊", -78);

		// サイドボックス
		attachChild(titleSideBox);
		titleSideBox.setPosition(386,9);

		tmpStr.setLength(0);
		tmpStr.append("30/30");

		sideBoxText=new Text(0,9,fontWhiteMiddle, tmpStr.toString(), new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());
		sideBoxText.setX(456-(sideBoxText.getWidth()/2));
		sideBoxText.setZIndex(302);
		// Red when partyNowFlg is set.
		if (partyNowFlg==true) sideBoxText.setColor(1,0,0);

		attachChild(sideBoxText);
		sideBoxTextFlg = true;

		// Zeroing blue and green turns the text red before it blinks twice (0.8 s). The flag is
		// cleared so the blink plays only once per request.
		if (costBlinkFlg==true) {
			sideBoxText.setBlue(0);
			sideBoxText.setGreen(0);
			sideBoxText.registerEntityModifier(new SequenceEntityModifier(new FadeOutModifier(0.2f),new FadeInModifier(0.2f),new FadeOutModifier(0.2f),new FadeInModifier(0.2f)));
			costBlinkFlg = false;
		}

		int bX = 10;
		int bY = 52;
		int i = 0;
		Cursor cursor = null;

		String SearchSql;
		// Unit 0 is excluded. The 30 rows with the highest etc_5 come first.
		SearchSql = "SELECT u.unit_id, u.rank, u.max_lv, u.lv, u.hp, u.atk, u.range, u.cost, u.etc_1, m.rare, u.equip_1, u.etc_4, m.type FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id<>0 ORDER BY u.etc_5 DESC LIMIT 30;";

		logD(SearchSql);

		try {
			cursor = db.rawQuery(SearchSql, null);
			while (cursor.moveToNext()) {
				final int unitId = cursor.getInt(0);
				int imgType = cursor.getInt(11);
				if (imgType==9) imgType = rndImgNo;

				buttonList.add(i, getBaseActivity().getResourceUtil().getButtonSprite("charas/"+unitId+"_"+imgType+".png", "charas/"+unitId+"_"+imgType+".png"));

				buttonList.get(i).setZIndex(351);
				buttonList.get(i).setPosition(bX, bY);
				buttonList.get(i).setTag(1000000+unitId);
				buttonList.get(i).setOnClickListener(this);
				attachChild(buttonList.get(i));
				registerTouchArea(buttonList.get(i));

				// お気に入り表示
				favoriteList.add(i, getBaseActivity().getResourceUtil().getSprite("favorite/"+(cursor.getInt(8)+".png")));
				favoriteList.get(i).setZIndex(352);
				favoriteList.get(i).setPosition(bX, bY+72);
				attachChild(favoriteList.get(i));

				// ランク/レアリティ
				statusList.add(i, getBaseActivity().getResourceUtil().getSprite("rank/"+(cursor.getInt(9)+"_"+cursor.getInt(1))+".png"));
				statusList.get(i).setPosition(bX+23, bY+82);
				statusList.get(i).setZIndex(352);
				statusList.get(i).setScale(0.75f);
				attachChild(statusList.get(i));

				// 装備スキル
				partyItemList.add(i, getBaseActivity().getResourceUtil().getSprite("items/"+cursor.getInt(10)+".png"));
				partyItemList.get(i).setPosition(bX+76, bY);
				partyItemList.get(i).setZIndex(352);
				attachChild(partyItemList.get(i));

				String listTxt = "";
				if (sortUnitList==5) listTxt = "HP"+cursor.getInt(4);
				else if (sortUnitList==6) listTxt = "ATK"+cursor.getInt(5);
				else if (sortUnitList==9) listTxt = TYPE_LIST[cursor.getInt(12)]+"/EN"+cursor.getInt(7);
				else if (cursor.getInt(3)==90) listTxt = "LV▲/EN"+cursor.getInt(7);
				else listTxt = "LV"+cursor.getInt(3)+"/EN"+cursor.getInt(7);

				// サブステータス
				listText[i]=new Text(bX+2,bY+96,fontWhiteSmall, listTxt, new TextOptions(HorizontalAlign.LEFT),getBaseActivity().getVertexBufferObjectManager());

				listText[i].setZIndex(353);
				attachChild(listText[i]);

				// Columns step 104 px from x=10: 10, 114, 218, 322, 426. The next, 530, is at
				// least 500, so five fit per row, and 30 units fill six rows 120 px apart.
				bX+=104;
				if (500<=bX) {
					bY+=120;
					bX=10;
				}
				i++;
			}
			
		} finally {
			if (cursor != null) cursor.close();
		}

		// menuPartyMugenClose disposes this many entries from each list, so it must equal the
		// number actually added.
		buttonNum = i;

		buttonActionList.get(13).setPosition(190, 780);

		sortChildren();
	}

	private void menuPartyOpen() {
		// 画面モード
		menuMode = MENU_MODE_PARTY;

		// 抽出条件を取得
		final String tmpWhereStr = this.getSearchString();

		final int[] tmpPartyList = new int[30];

		for (int i = 0; i < 30; i ++) {
			tmpPartyList[i] = 0;
		}

		buttonImgList = new ArrayList<>();
		favoriteList = new ArrayList<>();
		statusList = new ArrayList<>();
		partyItemList = new ArrayList<>();
		partyImgList = new ArrayList<>();
		listText = new Text[30];

		int cntNum;
		StringBuilder cntSql;
		float listTotalNum = 0F;

		// 全件数を取得
		cntSql = new StringBuilder(256);
		cntSql.append("SELECT u.unit_id");
		cntSql.append(" FROM user_unit_t u");
		cntSql.append(" LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id");
		cntSql.append(" WHERE u.unit_id<>0");
		cntSql.append(tmpWhereStr);

		logD(cntSql.toString());
		Cursor cur = null;
		try{
			cur = db.rawQuery(cntSql.toString(), null);

			while (cur.moveToNext()) {
				listTotalNum++;
			}

		}finally{
			if( cur != null ) cur.close();
		}

		/* 表示最大ページ数計算 */
		listPagePartyMax = (int)Math.ceil(listTotalNum / 30);

		if (listPageParty < 1) {
			listPageParty = 1;
		}

		// This clamp runs after the lower one. With no matching units the maximum is 0, so the
		// page ends up 0.
		if (listPagePartyMax < listPageParty) {
			listPageParty = listPagePartyMax;
		}

		// 背景画像の表示順変更
		bgImg.setZIndex(201);

		titleOpen("パーティ" + partyNo, -78);

		attachChild(titleSideBox);
		titleSideBox.setPosition(386, 9);

		tmpStr.setLength(0);
		tmpStr.append(getPartyNum(partyNo));
		tmpStr.append("/");
		tmpStr.append(userPartyLimit);

		sideBoxText = new Text(0, 9, fontWhiteMiddle, tmpStr.toString(), new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		sideBoxText.setX(456 - (sideBoxText.getWidth() / 2));
		sideBoxText.setZIndex(302);
		// The count turns red while only the party's own cards are listed.
		if (partyNowFlg) {
			sideBoxText.setColor(1.0F, 0.0F, 0.0F);
		}
		attachChild(sideBoxText);
		sideBoxTextFlg = true;

		// costBlinkFlg is set by menuPartySet when the party limit blocks an add. Zeroing blue and
		// green tints the count red, and two 0.2s fade cycles blink it for 0.8s before the flag is
		// cleared.
		if (costBlinkFlg) {
			sideBoxText.setBlue(0.0F);
			sideBoxText.setGreen(0.0F);

			sideBoxText.registerEntityModifier(
				new SequenceEntityModifier(
					new FadeOutModifier(0.2f),
					new FadeInModifier(0.2f),
					new FadeOutModifier(0.2f),
					new FadeInModifier(0.2f)
				)
			);

			costBlinkFlg = false;
		}

		final StringBuilder listSql;
		// パーティに登録済みの画像チェック用
		cntSql = new StringBuilder(256);
		cntSql.append("SELECT u.sort_no, u.unit_id");
		cntSql.append(" FROM user_party_t u");
		cntSql.append(" WHERE u.party_no=");
		cntSql.append(partyNo);

		logD(cntSql.toString());
		cur = null;
		try{
			cur = db.rawQuery(cntSql.toString(), null);

			while (cur.moveToNext()) {
				// Each sort_no is used directly as an index, so it must fall within 0 to 29. A
				// slot holding 0 means it is empty, and 0 never matches a listed unit because
				// every list query excludes unit_id 0.
				tmpPartyList[cur.getInt(0)] = cur.getInt(1);
			}

		}finally{
			if( cur != null ) cur.close();
		}

		cntNum = 0;

		if (partyNowFlg) {
			// The party-only list has no LIMIT, so it is not paged and ignores the search filter.
			listSql = new StringBuilder(256);
			listSql.append("SELECT u.unit_id, u.rank, u.max_lv, u.lv, u.hp, u.atk, u.range, u.cost, u.etc_1, m.rare, u.equip_1, u.etc_4, m.type");
			listSql.append(" FROM user_party_t p");
			listSql.append(" LEFT OUTER JOIN user_unit_t u ON p.unit_id=u.unit_id");
			listSql.append(" LEFT OUTER JOIN unit_m m ON p.unit_id=m.unit_id");
			listSql.append(" WHERE p.party_no=");
			listSql.append(partyNo);
			listSql.append(" AND p.unit_id<>0");

			listSql.append(" ORDER BY ");
			listSql.append(this.getSortString());

		} else {
			listSql = new StringBuilder(256);
			listSql.append("SELECT u.unit_id, u.rank, u.max_lv, u.lv, u.hp, u.atk, u.range, u.cost, u.etc_1, m.rare, u.equip_1, u.etc_4, m.type");
			listSql.append(" FROM user_unit_t u");
			listSql.append(" LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id");
			listSql.append(" WHERE u.unit_id<>0");
			listSql.append(tmpWhereStr);

			listSql.append(" ORDER BY ");
			listSql.append(this.getSortString());
			listSql.append(" LIMIT ");
			// Page 1 has offset 0 and page 3 has offset 60. Each page holds at most 30 rows, which
			// matches the 30 Text slots in listText.
			listSql.append(((this.listPageParty - 1) * 30));
			listSql.append(", 30");
		}

		logD(listSql.toString());
		cur = null;
		try{
			cur = db.rawQuery(listSql.toString(), null);

			int tmpLeft = 10;
			int tmpTop = 52;


			while (cur.moveToNext()) {
				final int unitId = cur.getInt(0);
				final int rImgNo;
				// An etc_4 value of 9 uses the shared rndImgNo image instead of a per-unit image
				// number.
				if (cur.getInt(11) == 9) {
					rImgNo = rndImgNo;

				} else {
					rImgNo = cur.getInt(11);
				}

				buttonImgList.add(cntNum, getBaseActivity().getResourceUtil().getSprite("charas/" + unitId + "_" + rImgNo + ".png"));
				buttonImgList.get(cntNum).setZIndex(351);
				buttonImgList.get(cntNum).setPosition(tmpLeft, tmpTop);
				attachChild(buttonImgList.get(cntNum));

				favoriteList.add(cntNum, getBaseActivity().getResourceUtil().getSprite("favorite/" + cur.getInt(8) + ".png"));
				favoriteList.get(cntNum).setZIndex(352);
				favoriteList.get(cntNum).setPosition(tmpLeft, tmpTop + 72);
				attachChild(favoriteList.get(cntNum));

				statusList.add(cntNum, getBaseActivity().getResourceUtil().getSprite("rank/" + cur.getInt(9) + "_" + cur.getInt(1) + ".png"));
				statusList.get(cntNum).setPosition(tmpLeft + 23, tmpTop + 82);
				statusList.get(cntNum).setZIndex(352);
				statusList.get(cntNum).setScale(0.75F);
				attachChild(statusList.get(cntNum));

				// 表示文字列
				final String showStr;

				partyItemList.add(cntNum, getBaseActivity().getResourceUtil().getSprite("items/" + cur.getInt(10) + ".png"));
				partyItemList.get(cntNum).setPosition(tmpLeft + 76, tmpTop);
				partyItemList.get(cntNum).setZIndex(352);
				attachChild(partyItemList.get(cntNum));

				partyImgList.add(cntNum, getBaseActivity().getResourceUtil().getSprite("common/selected.png"));
				partyImgList.get(cntNum).setPosition(tmpLeft, tmpTop);
				// The overlay starts invisible and is dimmed to 0.3 only for units already placed
				// in this party.
				partyImgList.get(cntNum).setAlpha(0.0F);
				partyImgList.get(cntNum).setZIndex(353);
				attachChild(partyImgList.get(cntNum));

				for (int j = 0; j < 30; j ++) {
					if (tmpPartyList[j] == unitId) {
						partyImgList.get(cntNum).setAlpha(0.3f);

					}
				}

				// ソート状態によって値変更
				if (sortUnitList == 5) {
					showStr = "HP" + cur.getInt(4);

				} else if (sortUnitList == 6) {
					showStr = "ATK" + cur.getInt(5);

				} else if (sortUnitList == 9) {
					// m.type is used as an index into TYPE_LIST, so it must be within that array's
					// range.
					showStr = TYPE_LIST[cur.getInt(12)] + "/EN" + cur.getInt(7);

				} else {
					// Level 90 is shown as a marker instead of the number.
					if (cur.getInt(3) == 90) {
						showStr = "LV" + '\u25b2' + "/EN" + cur.getInt(7);

					} else {
						showStr = "LV" + cur.getInt(3) + "/EN" + cur.getInt(7);
					}
				}

				listText[cntNum] = new Text(
					tmpLeft + 2,
					tmpTop + 96,
					fontWhiteSmall,
					showStr,
					new TextOptions(HorizontalAlign.LEFT),
					getBaseActivity().getVertexBufferObjectManager()
				);

				listText[cntNum].setZIndex(353);
				attachChild(listText[cntNum]);


				cntNum++;

				// 416 / 4 is integer division and gives 104, so columns start at x 10, 114, 218,
				// 322 and 426. The next value, 530, wraps to a new row 120 lower, giving 5 columns
				// and 6 rows per 30-card page.
				tmpLeft = tmpLeft + 416 / 4;

				if (500 <= tmpLeft) {
					tmpLeft = 10;
					tmpTop = tmpTop + 120;
				}
			}

		}finally{
			if( cur != null ) cur.close();
		}

		// Close routines iterate up to buttonNum, so it must equal the number of cards actually
		// drawn.
		buttonNum = cntNum;

		// ボタン表示
		bottomButtonAppear();

		if (partyNowFlg) {
			// Buttons 2 and 3 are parked at y 960 while the unpaged party-only list is shown.
			buttonActionList.get(2).setPosition(0, 960);
			buttonActionList.get(3).setPosition(0, 960);

		} else {
			buttonActionList.get(2).setPosition(12, 780);
			buttonActionList.get(3).setPosition(464, 780);
		}

		buttonActionList.get(4).setPosition(100, 780);
		buttonActionList.get(5).setPosition(280, 780);

		this.searchNowButtonDisplay();

		// チュートリアル
		if (guidanceParty == 0 && 1005 <= tutorialId) {
			guidanceFlg = true;
			guidanceParty = 1;

			editor.putInt("guidanceParty", 1);
			editor.commit();

			tipsOpen("■Tips\n右上の編成カード数をタップすると、\n「編成中カード一覧」を表示します。");

			guidanceArrow = getBaseActivity().getResourceUtil().getSprite("common/arrowR.png");

			guidanceArrow.setPosition(310, 0);

			guidanceArrow.setZIndex(903);

			guidanceArrow.registerEntityModifier(
				new LoopEntityModifier(
					new SequenceEntityModifier(
						new FadeInModifier(0.6F),
						new FadeOutModifier(0.6F)
					)
				)
			);

			attachChild(guidanceArrow);
		}

		// Children are re-sorted here so the z-indexes set above decide the draw order.
		sortChildren();
	}

	/**
	 * Copies each slot of party targetId into party mPID at the same sort_no. Slots of mPID with
	 * no matching sort_no in targetId keep their units.
	 */
	private void menuPartyPaste(final int mPID) {
		// ------------
		// コピー前の編成情報取得
		// ------------
		String showStr = "SELECT p.sort_no, p.unit_id"
						+ " FROM user_party_t p"
						+ " WHERE p.party_no=";

		final StringBuilder listString = new StringBuilder(256);

		listString.append(showStr).append(this.targetId);

		logD(listString.toString());
		Cursor cur = null;
		try{
			cur = db.rawQuery(listString.toString(), null);

			while (cur.moveToNext()) {
				// The buffer is reused for the UPDATE only after rawQuery has already taken the
				// SELECT string.
				listString.setLength(0);

				listString.append("UPDATE user_party_t SET unit_id=");
				listString.append(cur.getInt(1));
				listString.append(" WHERE party_no=");
				listString.append(mPID);
				listString.append(" AND sort_no=");
				listString.append(cur.getInt(0));

				logD(listString.toString());

				db.execSQL(listString.toString());
			}

		}finally{
			if( cur != null ) cur.close();
		}
	}

	/**
	 * Toggles mUID in the current party. If the unit is already present it is cleared; otherwise
	 * it goes into the lowest empty slot.
	 */
	private void menuPartySet(final int mUID) {
		boolean existFlg = false;
		int sortNum = -1;
		// The count is taken before any change, so the limit check below compares against the
		// party as it was.
		final int partyNum = this.getPartyNum(partyNo);

		// ------------
		// 現在表示している編成に登録済かチェック
		// ------------
		String searchSql = "SELECT p.sort_no"
							+ " FROM user_party_t p"
							+ " WHERE p.party_no="
							+ partyNo
							+ " AND p.unit_id="
							+ mUID;

		logD(searchSql);
		Cursor cur = null;
		try{
			cur = db.rawQuery(searchSql, null);

			if (cur.moveToFirst()) {
				sortNum = cur.getInt(0);
				existFlg = 0 <= sortNum;
			}

		}finally{
			if( cur != null ) cur.close();
		}

		if (existFlg) {// unit_idがすでに登録済の場合、unit_id = 0 でクリア
			pressSound.play();

			String updateSql = "UPDATE user_party_t"
							+ " SET unit_id=0"
							+ " WHERE party_no="
							+ partyNo
							+ " AND unit_id="
							+ mUID;

			logD(updateSql);

			// This clears every slot of this party holding mUID, not just the first one found.
			db.execSQL(updateSql);

		}
		else {
			// パーティに登録済じゃない場合
			// 空き(unit_id=0)の最小のsort_noを上書きする

			// select
			searchSql = "SELECT p.sort_no"
							+ " FROM user_party_t p"
							+ " WHERE p.party_no="
							+ partyNo
							+ " AND p.unit_id=0"
							+ " ORDER BY p.sort_no ASC";

			cur = null;
			try{
				cur = db.rawQuery(searchSql, null);

				if (cur.moveToFirst()) {
					sortNum = cur.getInt(0);
				}else{
					sortNum = -1;
				}

			}finally{
				if( cur != null ) cur.close();
			}

			// A missing free slot is checked before the limit, and only the limit case asks for
			// the count to blink.
			if (sortNum < 0) {								// sort_noが取れていない
				cancellSound.play();

			}
			else if (userPartyLimit <= partyNum) {			// パーティ上限を超えるので処理しない
				cancellSound.play();

				costBlinkFlg = true;
			}
			else {
				pressSound.play();

				// update
				String updateSql = "UPDATE user_party_t"
								+ " SET unit_id=" + mUID
								+ " WHERE party_no=" + partyNo
								+ " AND sort_no=" + sortNum;

				logD(updateSql);

				db.execSQL(updateSql);

			}
		}
	}

	/**
	 * Returns true when a card was tapped and toggled. The screen is then rebuilt by closing and
	 * reopening it.
	 */
	private boolean menuPartyTapCheck() {
		boolean unitTapFlg = false;

		final String tmpWhereStr = this.getSearchString();

		// ------------
		// タップされたカードの判定
		// ------------
		int tmpLeft = 10;
		int tmpTop = 52;
		final StringBuilder listSql;
		Cursor cur = null;

		if (partyNowFlg) {
			listSql = new StringBuilder(256);
			listSql.append("SELECT u.unit_id, u.rank, u.max_lv, u.lv, u.hp, u.atk, u.range, u.cost, u.etc_1, m.rare, u.equip_1, u.etc_4");
			listSql.append(" FROM user_party_t p");
			listSql.append(" LEFT OUTER JOIN user_unit_t u ON p.unit_id=u.unit_id");
			listSql.append(" LEFT OUTER JOIN unit_m m ON p.unit_id=m.unit_id");
			listSql.append(" WHERE p.party_no=");
			listSql.append(partyNo);
			listSql.append(" AND p.unit_id<>0");

			listSql.append(" ORDER BY ");
			listSql.append(this.getSortString());

		} else {
			listSql = new StringBuilder(256);
			listSql.append("SELECT u.unit_id");
			listSql.append(" FROM user_unit_t u");
			listSql.append(" LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id");
			listSql.append(" WHERE u.unit_id<>0");
			listSql.append(tmpWhereStr);

			listSql.append(" ORDER BY ");
			listSql.append(this.getSortString());
			listSql.append(" LIMIT ");
			listSql.append((this.listPageParty - 1) * 30);
			listSql.append(", 30");
		}

		logD(listSql.toString());
		try{
			cur = db.rawQuery(listSql.toString(), null);

			LOOP_OUT:
			while (cur.moveToNext()) {
				// The hit box is 100x100 inside a 104x120 cell and uses strict comparisons, so
				// taps on borders and gaps hit nothing. This query, its ORDER BY and its LIMIT
				// must match menuPartyOpen, because the nth row is taken to be the nth drawn cell.
				if (tmpLeft < touchToX && touchToX < tmpLeft + 100 && tmpTop < touchToY && touchToY < tmpTop + 100) {
					// カード情報判定
					final int unitId = cur.getInt(0);

					if (unitId != 0) {
						// 編成の登録・解除をして再表示
						unitTapFlg = true;

						menuPartySet(unitId);

						menuPartyClose();

						menuPartyOpen();

						// Resetting to 0 keeps a stale touch from hitting again, since no cell
						// starts at or below 0.
						touchToX = 0.0F;
						touchToY = 0.0F;

						break LOOP_OUT;

					}
				}

				tmpLeft = tmpLeft + 416 / 4;

				if (500 <= tmpLeft) {
					tmpLeft = 10;
					tmpTop = tmpTop + 120;
				}
			}

		}finally{
			if( cur != null ) cur.close();
		}

		return unitTapFlg;
	}

	/**
	 * Opens the detail of the tapped card using the same cell layout and query as
	 * menuPartyTapCheck.
	 */
	private void menuPartyUnitDetailCheck(final boolean targetChange) {
		final String tmpWhereStr = this.getSearchString();

		final StringBuilder listSql;
		Cursor cur = null;

		// タップされたカードの判定
		int tmpLeft = 10;
		int tmpTop = 52;

		if (this.partyNowFlg) {
			listSql = new StringBuilder(256);
			listSql.append("SELECT u.unit_id, u.rank, u.max_lv, u.lv, u.hp, u.atk, u.range, u.cost, u.etc_1, m.rare, u.equip_1, u.etc_4");
			listSql.append(" FROM user_party_t p");
			listSql.append(" LEFT OUTER JOIN user_unit_t u ON p.unit_id=u.unit_id");
			listSql.append(" LEFT OUTER JOIN unit_m m ON p.unit_id=m.unit_id");
			listSql.append(" WHERE p.party_no=");
			listSql.append(this.partyNo);
			listSql.append(" AND p.unit_id<>0");

			listSql.append(" ORDER BY ");
			listSql.append(this.getSortString());

		} else {
			listSql = new StringBuilder(256);
			listSql.append("SELECT u.unit_id");
			listSql.append(" FROM user_unit_t u");
			listSql.append(" LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id");
			listSql.append(" WHERE u.unit_id<>0");
			listSql.append(tmpWhereStr);

			listSql.append(" ORDER BY ");
			listSql.append(this.getSortString());
			listSql.append(" LIMIT ");
			listSql.append((this.listPageParty - 1) * 30);
			listSql.append(", 30");
		}

		logD(listSql.toString());
		try{
			cur = db.rawQuery(listSql.toString(), null);

			LOOP_OUT:
			while (cur.moveToNext()) {
				if (tmpLeft < touchToX && touchToX < tmpLeft + 100 && tmpTop < touchToY && touchToY < tmpTop + 100) {
					// カード情報判定
					final int unitId = cur.getInt(0);

					if (unitId != 0) {
						// 詳細画面へ遷移
						this.targetUnitId = cur.getInt(0);

						this.touchToX = 0.0F;
						this.touchToY = 0.0F;

						this.backMenuPartyFlg = true;
						this.pageMoveAfterFlg = true;

						// 詳細オープン
						this.menuPartyClose();

						this.menuUnitDetailOpen();

						this.pressSound.play();

						break LOOP_OUT;

					}
				}

				tmpLeft = tmpLeft + 416 / 4;

				if (500 <= tmpLeft) {
					tmpLeft = 10;
					tmpTop = tmpTop + 120;
				}
			}

		}finally{
			if( cur != null ) cur.close();
		}

		// When targetChange is set, pageMoveAfterFlg is cleared even if a card was just opened.
		if (targetChange) {
			pageMoveAfterFlg = false;
		}

		// Long-tap state is reset whether or not a card was hit.
		longTapCheckCount = 0;
		longTapCheckFlg = false;
		effectExeFlg = false;
	}

	private void menuQuestClose() {
		titleClose();
		buttonActionList.get(2).setPosition(0, 960);
		buttonActionList.get(3).setPosition(0, 960);

		buttonActionList.get(13).setPosition(0, 960);
		bottomButtonHide();

		titleSideBox.setZIndex(301);
		titleSideBox.detachSelf();

		sideBoxText.detachSelf();

		// Both buttonList and listText must hold at least buttonNum entries.
		for (int i = 0; i < buttonNum; i ++) {
			unregisterTouchArea(buttonList.get(i));
			buttonList.get(i).detachSelf();
			buttonList.get(i).dispose();

			listText[i].detachSelf();
		}

		buttonList.clear();
		buttonList = null;
		listText = null;

		// Textures are released only after every sprite using them has been detached and the lists
		// dropped.
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	private void menuQuestConfirmClose() {
		questStartConfirmFlg = false;
		bottomCartain.setAlpha(0.0F);
		confirmClose();

		buttonActionList.get(17).setPosition(0, 960);
		buttonActionList.get(18).setPosition(0, 960);

		// This loop expects partyImgList to hold at least 30 sprites.
		for (int i = 0; i < 30; i ++) {
			partyImgList.get(i).detachSelf();
			partyImgList.get(i).dispose();
		}

		partyImgList.clear();
		partyImgList = null;

		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

    //=============================================================================================
    private void menuQuestConfirmOpen(){
        // Marks that the start confirmation is open.
        questStartConfirmFlg = true;
        int attr[] = {0,0,0,0,0,0};
        int questDifficult = userDifficult;
        // These areas always use difficulty 1, whatever the user's setting.
        if ( targetAreaId == 8 || targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) questDifficult = 1;
        int questAp = questDifficult;

        bottomCartain.setAlpha(0.6f);

        int difficultTmpFlg = 0;
        if ( 2 <= questDifficult && !progressCheck(1)){ questAp = questDifficult + 1; difficultTmpFlg = 1;}
        if ( 3 <= questDifficult && !progressCheck(2)){ questAp += 2; difficultTmpFlg = 1;}

        int questNeedAp = 0;
        int questMoney = 0;
        int questClearQId = 0;
        int enemyLv = 0;
        int enemyNum = 0;
        int unAvailable = 0;
        Cursor c = null;

        // The shared builder is cleared so text from an earlier dialog is not carried over.
        tmpStr.setLength(0);
        try{
            String sql;
            sql = "SELECT a.area_id, q.quest_name, q.quest_type, q.need_ap, q.money, u.quest_id," +
                    " q.enemy_lv, q.enemy_num" +
                    " FROM quest_m q" +
                    " LEFT OUTER JOIN area_m a ON q.area_id=a.area_id AND q.area_no=a.area_no" +
                    " LEFT OUTER JOIN user_quest_t u ON q.area_id=u.area_id AND u.diff="+questDifficult +
                    " WHERE q.quest_id="+targetQuestId;

            c = db.rawQuery(sql, null);
            // With no matching quest row, no title is written and the cost stays 0.
            if (c.moveToFirst()) {

                tmpStr.append("■");

                // テキスト
                if (targetAreaId == 1)                                                tmpStr.append("チュートリアル-");
                else if(targetAreaId == 12 || targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) tmpStr.append("");
                else                                                                  tmpStr.append(areaList[targetAreaId]).append("-");
                tmpStr.append( c.getString(1));

                if (targetAreaId == 17) tmpStr.append("（月１回挑戦可能）");


                // need_ap is multiplied by the difficulty multiplier, e.g. need_ap 5 with questAp
                // 6 costs 30.
                questNeedAp = c.getInt(3) * questAp;
                // questClearQId stays 0 unless the user's recorded quest_id reaches this quest.
                if (targetQuestId <= c.getInt(5)){
                    // クリア済みクエストの場合
                    questClearQId = c.getInt(5);
                }

                // Areas 9 and 14 cost BP; every other area costs AP.
                if (targetAreaId == 9 || targetAreaId == 14){
                    tmpStr.append("\n消費ＢＰ：").append(questNeedAp);
                    if(userBp < questNeedAp){
                        tmpStr.append("【ＢＰ不足】");
                        unAvailable = 1;
                    }
                } else {
                    tmpStr.append("\n消費ＡＰ：").append(questNeedAp);
                    if(userAp < questNeedAp){
                        tmpStr.append("【ＡＰ不足】");
                        unAvailable = 1;
                    } else {
                        // The note about the lower-difficulty surcharge appears only when the cost
                        // is affordable and nonzero.
                        if (difficultTmpFlg != 0 && questNeedAp != 0) tmpStr.append("【下位難度分増加】");
                    }
                }

                if ( 2 <= targetAreaId && targetAreaId <= 7) {
                    // Gold scales with the same multiplier as the cost and prints with thousands
                    // separators.
                    tmpStr.append("\n獲得ゴールド：").append(String.format("%,d", c.getInt(4) * questAp));
                }
                enemyLv = c.getInt(6);
                enemyNum = c.getInt(7);
            }
        } finally {
            if(c != null) {c.close();}
        }

        // Enemy level scale in percent: 100 for difficulty 1, 150 for 2, 200 for 3.
        int enemyLvTmp = 100;													// エネミーLVレンジ(%)
        if ( questDifficult == 2) enemyLvTmp = 150;
        else if ( questDifficult == 3) enemyLvTmp = 200;

        int enemyCount = 0;
        int enemyLvSum = 0;
        try{
            String sql;
            sql = "SELECT e.lv, m.attr FROM quest_enemy_m e" +
                    " LEFT OUTER JOIN unit_m m ON e.unit_id=m.unit_id WHERE e.quest_id="+targetQuestId;
            // The first cursor was already closed in its finally, so reusing c is fine.
            c = db.rawQuery(sql, null);

            while(c.moveToNext()){
                enemyCount++;
                // attr from unit_m must be 1 to 6, mapped to indexes 0 to 5; any other value
                // throws out of bounds.
                attr[c.getInt(1)-1]++;
                // The integer product is divided before rounding, so the fraction is dropped.
                // Example: Lv 7 at 150% gives 1050/100 = 10, not 11.
                enemyLvSum = enemyLvSum + Math.round(c.getInt(0) * enemyLvTmp /100);
            }
        } finally {
            if(c != null) {c.close();}
        }

        tmpStr.append("\n敵編成：");
    // Areas 13, 14 and 17 show fixed composition text instead of the counted enemies. Quest 13002
    // shows goldAttr's attribute.
    if (targetAreaId == 13){
      if( targetQuestId == 13002){
        if( goldAttr == 1){
          tmpStr.append("火100");
        } else if( goldAttr == 2){
          tmpStr.append("水100");
        } else if( goldAttr == 3){
          tmpStr.append("地100");
        } else if( goldAttr == 4){
          tmpStr.append("光100");
        } else if( goldAttr == 5){
          tmpStr.append("闇100");
        } else if( goldAttr == 6){
          tmpStr.append("理100");
        } else {
          tmpStr.append("？100");
        }
      } else {
        tmpStr.append("？100");
      }
    } else if (targetAreaId == 14){
      tmpStr.append("？100");

    } else if (targetAreaId == 17){
			tmpStr.append("？50");

    } else {
      // With no quest_enemy_m rows, the attribute and count come from the area or quest id, and
      // the level from the quest row's enemy_lv.
      if (enemyCount > 0){
        for (int i = 0; i < 6; i++) {
          if (attr[i] != 0) {
            tmpStr.append(attrList[i + 1]);
            tmpStr.append(attr[i]);
          }
        }

        // The average is integer division, so a sum of 25 over 2 enemies shows Lv 12.
        tmpStr.append("\n敵Lv：").append(Math.round( enemyLvSum / enemyCount));
        if ( 2 <= targetAreaId && targetAreaId <= 7 &&
                80 <= targetQuestId % 1000 && (targetQuestId % 5) == 0){
          tmpStr.append("/敵配置固定");
        }
      } else {
        // Areas 2 to 7 map in order onto attrList entries 1 to 6.
        if(targetAreaId == 2){
          tmpStr.append(attrList[1]);
        } else if(targetAreaId == 3){
          tmpStr.append(attrList[2]);
        } else if(targetAreaId == 4){
          tmpStr.append(attrList[3]);
        } else if(targetAreaId == 5){
          tmpStr.append(attrList[4]);
        } else if(targetAreaId == 6){
          tmpStr.append(attrList[5]);
        } else if(targetAreaId == 7){
          tmpStr.append(attrList[6]);
        } else if (targetAreaId == 9 && targetQuestId > 9100) {
          // Odd ids show the first three attributes, even ids the last three.
          if (targetQuestId % 2 == 1) {
            tmpStr.append("火").append("水").append("地");
          }
          if (targetQuestId % 2 == 0) {
            tmpStr.append("光").append("闇").append("理");
          }
        } else if (targetAreaId == 10 && targetQuestId > 10100) {
          if (targetQuestId % 10 == 1) tmpStr.append("火");
          if (targetQuestId % 10 == 2) tmpStr.append("水");
          if (targetQuestId % 10 == 3) tmpStr.append("地");
          if (targetQuestId % 10 == 4) tmpStr.append("光");
          if (targetQuestId % 10 == 5) tmpStr.append("闇");
          if (targetQuestId % 10 == 6) tmpStr.append("理");
        } else if (targetAreaId == 11 && targetQuestId > 11100) {
          if (targetQuestId % 10 == 1) tmpStr.append("火");
          if (targetQuestId % 10 == 2) tmpStr.append("水");
          if (targetQuestId % 10 == 3) tmpStr.append("地");
          if (targetQuestId % 10 == 4) tmpStr.append("光");
          if (targetQuestId % 10 == 5) tmpStr.append("闇");
          if (targetQuestId % 10 == 6) tmpStr.append("理");
          if (targetQuestId % 10 == 7) tmpStr.append("火").append("水").append("地");
          if (targetQuestId % 10 == 8) tmpStr.append("光").append("闇").append("理");
          if (targetQuestId % 10 == 9) tmpStr.append("火").append("水").append("地");
          if (targetQuestId % 10 == 0) tmpStr.append("光").append("闇").append("理");
        } else {
          tmpStr.append("？");
        }
        tmpStr.append(enemyNum);
        // The same percent scaling as the per-enemy sum, with the same truncation.
        tmpStr.append("\n敵Lv：").append(Math.round( enemyLv * enemyLvTmp / 100));
      }
    }

    // Counts real cards in the shown party. The draw-based areas set it to 1 so the empty-party
    // check below never blocks them.
    int tmpInt = 0;
    partyImgList = new ArrayList<>();

  if (targetAreaId == 8){
    if ( 8100 < targetQuestId){
      tmpStr.append("\n【敵増援数：∞】");
    } else {
      tmpStr.append("\n【初期自陣：１０/敵増援数：２】");
    }
    tmpStr.append("\n※全所持カードから\n　ランダムでドローされます\n※自陣カードが全滅するまで\n　無限にドローできます\n※同一カードが複数回\n　出現することもあります");
    // Thirty transparent placeholders keep partyImgList filled and attached for areas that have no
    // fixed party.
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;

  } else if( targetAreaId == 13 ) {
    if(targetQuestId == 13002) {
      tmpStr.append("\n【敵増援数：∞/敵陣EN上限20】\n");
      tmpStr.append("※選択中パーティで挑戦しますが\n　自陣カードが全滅するまで\n　無限に追加ドローできます\n");
      tmpStr.append("※編成中カードを使用した後は\n　ランダムドローに移行します\n");
      tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます");
    } else {
      tmpStr.append("\n【自増援数：２/敵増援数：∞】\n");
      tmpStr.append("※全所持カードから合計30枚まで\n　ランダムで編成されます\n");
      tmpStr.append("※自陣全滅時も戦闘継続します\n");
      tmpStr.append("※ターン経過で\n　出現敵Lvが上昇します\n");
      tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます");
    }
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;

  } else if( targetAreaId == 14){
    tmpStr.append("\n【敵増援数：∞/敵HP倍増】\n");
    tmpStr.append("※上限30枚まで自由にドローできます\n");
    tmpStr.append("※自陣全滅時も戦闘継続します\n");
    tmpStr.append("※ターン経過で\n　出現敵Lvが上昇します\n");
    tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます\n");
    tmpStr.append("※AUTOモードは使用できません");
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;
  } else if( targetAreaId == 17){
    tmpStr.append("\n【敵増援数：∞】\n【敵装備使用/敵陣EN上限20】\n");
    tmpStr.append("※上限60枚まで\n　自由にドローできます\n");
    tmpStr.append("※自陣全滅時も戦闘継続します\n");
    tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます\n");
    tmpStr.append("※AUTOモードは使用できません");
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;
  //--------------------------------------------------------------------- 選択中パーティで挑戦
  } else {
    if (targetAreaId == 9){
      if ( 9100 < targetQuestId){
        tmpStr.append("\n【敵増援数：２/敵HP倍増】\n");
      } else {
        tmpStr.append("\n【敵増援数：２】\n");
      }

    } else if (targetAreaId == 10){
      if ( 10130 < targetQuestId && (targetQuestId % 10 == 9 || targetQuestId % 10 == 0)){
        tmpStr.append("\n【敵増援数：２/敵配置固定】\n");
      } else {
        tmpStr.append("\n【敵増援数：２】\n");
      }

    } else if (targetAreaId == 11){
      tmpStr.append("\n【増援数∞/EN上限20】\n");
      tmpStr.append("※自陣全滅時も戦闘継続");

		} else if (targetAreaId == 12){
		  if(targetQuestId == 12001){
        tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else if(targetQuestId == 12003){
        tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else if(targetQuestId == 12005){
        tmpStr.append("\n【自増援数：２/敵増援数：２】\n");
      } else if(targetQuestId == 12006){
        tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else if(targetQuestId == 12010){
        tmpStr.append("\n【自増援数：10】\n");
      } else if(targetQuestId == 12015){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12017){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12018){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12019){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12020){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12023){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12024){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12025){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12028){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12029){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12030){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(12030 < targetQuestId && targetQuestId < 13000){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(12011 <= targetQuestId && targetQuestId < 13000){
          tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else {
        tmpStr.append("\n【自増援数：２】\n");
      }
        tmpStr.append("※自陣全滅時も戦闘継続");

    } else if (targetAreaId == 15){
        tmpStr.append("\n【増援数∞/EN上限20/敵ライン固定】");
        tmpStr.append("\n※自陣全滅時も戦闘継続");

    } else if (targetAreaId == 16){
      tmpStr.append("\n【敵増援数：２/敵配置固定】\n");

    } else if (targetAreaId == 1){                                                          // チュートリアルダンジョン
      tmpStr.append("\n\n");

    } else if ( 2 <= targetAreaId && targetAreaId <= 8){
      // Only quest numbers within the area above 60 show reinforcement counts.
      if (60 < targetQuestId % 1000) tmpStr.append("\n【自増援数：２/敵増援数：∞】");
      else tmpStr.append("\n");
    } else if ( 8 <= targetAreaId){
      tmpStr.append("\n\n");
    }

    tmpStr.append("\n▽選択中パーティ");

    try{
      String sql;
      sql = "SELECT u.unit_id, uu.etc_4" +
              " FROM user_party_t u" +
              " LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id" +
              " LEFT OUTER JOIN user_unit_t uu ON u.unit_id=uu.unit_id WHERE u.party_no="+partyNo+
              " ORDER BY u.sort_no ASC";

      c = db.rawQuery(sql, null);

      // Cards start at (40, 396) and step 26 px right, wrapping 60 px down once x reaches 420.
      // That is 15 cards per row, since 40+26*15 = 430.
      int imgX = 40;
      int imgY = 396;
      int id = 0;

      while ( c.moveToNext()) {
        if ( c.getInt(0) == 0){
          partyImgList.add(id, getBaseActivity().getResourceUtil().getSprite("clear.png"));
        } else {
          int tmpImgNo = c.getInt(1);
          // An etc_4 of 9 selects the random image, replaced by rndImgNo.
          if ( tmpImgNo == 9){
            tmpImgNo = rndImgNo;
          }
          partyImgList.add(id, getBaseActivity().getResourceUtil().getSprite("charas/"+ c.getInt(0) +"_"+ tmpImgNo +".png"));
          tmpInt++;
        }
        // The z-index takes effect only after sortChildren at the end.
        partyImgList.get(id).setZIndex(723);
        partyImgList.get(id).setScale(0.6f);
        partyImgList.get(id).setPosition(imgX, imgY);
        attachChild(partyImgList.get(id));
        id++;
        // Empty slots (unit_id 0) still get a transparent sprite but do not advance the position.
        if ( c.getInt(0) != 0){
          imgX = imgX + 26;
          if ( 420 <= imgX){
            imgX = 40;
            imgY = imgY + 60;
          }
        }
      }
    } finally {
      if(c != null) {c.close();}
    }
  }

  // Button 18 is placed beside 17 only for a cleared quest with a nonzero cost. Otherwise it moves
  // to (0, 960), the position this method uses to move a button out of the row.
  if (questDifficult <= questClearQId){
    if(questNeedAp == 0){
      buttonActionList.get(17).setPosition(170f, 660f);
      buttonActionList.get(18).setPosition(0f, 960f);
    } else {
      buttonActionList.get(17).setPosition(60f, 660f);
      buttonActionList.get(18).setPosition(280f, 660f);
    }
  } else {
    buttonActionList.get(17).setPosition(170f, 660f);
    buttonActionList.get(18).setPosition(0f, 960f);
  }
  // These areas never show button 17.
  if (targetAreaId == 8 || targetAreaId == 14 || targetAreaId == 17) {
    buttonActionList.get(17).setPosition(0f, 960f);
  }

  // ------------------------------------------------------------------------------------ パーティ０枚チェック
  if( tmpInt <= 0) {
    tmpStr.append("\n\n選択中パーティに\nカードが編成されていません。");
    unAvailable = 1;
  }
  //------------------------------------------------------------------------------------------ 表示
  confirmOpen(tmpStr.toString(),true);

  buttonActionList.get(11).setPosition(280f, 560f);
  buttonActionList.get(12).setPosition(60f, 560f);

  // When AP, BP or party cards are lacking, button 11 is moved out of the row.
  if (unAvailable != 0)	buttonActionList.get(11).setPosition(0f, 960f);

    bottomCartain.setAlpha(0.6f);
    // Applies the z-index set on the party images.
    sortChildren();
  }

	/*
	 * クエスト一覧
	 */
	private void menuQuestOpen() {
		// クエスト一覧モード
		menuMode = MENU_MODE_QUEST_LIST;

		// EXTRA areas (8, 13, 14, 17) always read progress and the label at difficulty 1, whatever
		// userDifficult is.
		int area = userDifficult;
		// EXTRA
		if (targetAreaId == 8 || targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) {
			area = 1;
		}
		// 解放済みの最大エリアNoを取得
		listPageAreaMax = 0;
		// An area page counts as unlocked when it has no prerequisite, or the stored progress
		// quest_id at this difficulty has reached its pre_quest_id.
		String sql = "SELECT a.area_no FROM area_m a LEFT OUTER JOIN user_quest_t u ON a.area_id=u.area_id AND u.diff=" + area 
				+ " WHERE a.area_id=" + targetAreaId 
				+ " AND (a.pre_quest_id=0 OR (u.quest_id IS NOT NULL AND a.pre_quest_id <= u.quest_id)) "
				+ "ORDER BY a.area_no DESC;";
		logD(sql);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst())	listPageAreaMax = cursor.getInt(0);
		} finally {
			if (cursor != null)		cursor.close();
		}
		// 最小値
		if (listPageArea < 1) {
			listPageArea = 1;
		}
		// 最新値
		if (listPageAreaMax < listPageArea) {
			listPageArea = listPageAreaMax;
		}

		// 画像再配置
		tmpStr.setLength(0);
		if (targetAreaId == 1) {
			tmpStr.append("チュートリアル");
		} else {
			tmpStr.append(areaList[targetAreaId]);
		}
		titleOpen(tmpStr.toString(), 10);
		attachChild(titleSideBox);
		titleSideBox.setPosition(386, 97);
		// ラベル(NORMAL/HARD/LUNATIC/HELL/EXTRA)
		String hardTxt = "NORMAL";

		// EXTRA
		if (targetAreaId == 8 || targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) {
			hardTxt = "EXTRA";
		// HELL
		} else if (area == 4) {
			hardTxt = "HELL";
		// LUNATIC
		} else if (area == 3) {
			hardTxt = "LUNATIC";
		// HARD
		} else if (area == 2) {
			hardTxt = "HARD";
		}

		// Created at x=0 because the width is only known after layout; then it is centred on
		// x=456.
		sideBoxText = new Text(0, 97, fontWhiteMiddle, hardTxt, 
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		sideBoxText.setX(456 - (sideBoxText.getWidth() / 2));
		sideBoxText.setZIndex(302);
		attachChild(sideBoxText);
		sideBoxTextFlg = true;

		// クリア状況付きで一覧表示
		int posY = 150;
		buttonList = new ArrayList<>();
		// Ten slots only: an area page with more than ten unlocked quests would overflow this
		// array.
		listText = new Text[10];
		sql = "SELECT q.quest_id, q.quest_name, u.quest_id, q.pre_quest_id FROM quest_m q " 
				+ "LEFT OUTER JOIN user_quest_t u ON q.area_id=u.area_id AND u.diff=" + area 
				+ " WHERE q.area_id=" + targetAreaId + " AND q.area_no=" + listPageArea 
				+ " AND (q.pre_quest_id=0 OR (u.quest_id IS NOT NULL AND q.pre_quest_id <= u.quest_id)) "
				+ "ORDER BY q.quest_id ASC";
		logD(sql);
		int cnt = 0;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				// Rows are 58px apart from y=150, so the tenth row sits at 150 + 9*58 = 672, above
				// the bottom buttons at y=780.
				buttonList.add(cnt, getBaseActivity().getResourceUtil().getButtonSprite(
						"button/base.png", "button/baseP.png"));
				buttonList.get(cnt).setZIndex(701);
				buttonList.get(cnt).setPosition(16, posY);
				// 押下時の識別子としてクエストIDを利用
				buttonList.get(cnt).setTag(1000000 + cursor.getInt(0));
				buttonList.get(cnt).setOnClickListener(this);
				attachChild(buttonList.get(cnt));
				registerTouchArea(buttonList.get(cnt));
				String clearMark = "";
				// クリアフラグ
				if (cursor.getInt(0) <= cursor.getInt(2)) {
					clearMark = "★";
				}
				listText[cnt] = new Text(36, posY + 4, fontWhiteMiddle, clearMark + cursor.getString(1), new TextOptions(HorizontalAlign.LEFT), 
						getBaseActivity().getVertexBufferObjectManager());
				listText[cnt].setZIndex(703);
				attachChild(listText[cnt]);
				posY += 58;
				cnt++;
			}
		} finally {
			if (cursor != null)		cursor.close();
		}
		buttonNum = cnt;

		// ボタンを配置して表示
		buttonActionList.get(2).setPosition(12, 780);
		buttonActionList.get(3).setPosition(464, 780);
		buttonActionList.get(13).setPosition(190, 780);
		bottomButtonAppear();
		// チュートリアル実行判定
		if (targetAreaId != 1
				&& targetAreaId != 8
				&& guidanceDifficult == 0) {
			guidanceFlg = true;
			guidanceDifficult = 1;
			editor.putInt("guidanceDifficult", 1);
			editor.commit();

			tipsOpen("■Tips\n"
					+ "右上の難易度表示をタップすると\n"
					+ "高難度に挑戦できます。\n"
					+ "なおNORMALから始めても\n"
					+ "先にHARD/LUNATICへ挑んでも\n"
					+ "最終的な報酬量は変わりません。");

			guidanceArrow = getBaseActivity().getResourceUtil().getSprite("common/arrowR.png");
			guidanceArrow.setPosition(310, 87);
			guidanceArrow.setZIndex(903);
			guidanceArrow.registerEntityModifier(
				new LoopEntityModifier(
					new SequenceEntityModifier(
						new FadeInModifier(0.6f),
						new FadeOutModifier(0.6f)
					)
				)
			);
			attachChild(guidanceArrow);
		}
		// Needed after every setZIndex/attachChild above, or the new z-order is not applied.
		sortChildren();
	}

	private void menuQuestSkip() {
		int needAp = 0;
		int getMoney = 0;
		// If the quest row is missing, cost and reward stay 0 and targetAreaId keeps its old
		// value, so the skip still succeeds with nothing gained.
		String sql = "SELECT q.area_id, q.need_ap, q.money FROM quest_m q WHERE q.quest_id=" + targetQuestId;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				targetAreaId = cursor.getInt(0);
				// Cost and reward scale by userDifficult, e.g. need_ap 10 at difficulty 3 costs 30,
				// except in the areas that the quest list and confirm fix at difficulty 1.
				int area = userDifficult;
				if (targetAreaId == 8 || targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) area = 1;
				needAp = cursor.getInt(1) * area;
				getMoney = cursor.getInt(2) * area;
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		// エリア9はBP消費
		if ((targetAreaId != 9 && userAp < needAp)) {
			cancellSound.play();
		} else if (targetAreaId == 9 && userBp < needAp) {
			cancellSound.play();
		} else {
			tmpStr.setLength(0);
			tmpStr.append("---Quest Clear!---\n\n");
			StartPressedSound.play();
			// エリア9は秘封石
			if (targetAreaId == 9) {
				tmpStr.append("秘封石");
				tmpStr.append(String.format("%,d", getMoney));
				tmpStr.append("個を獲得！\n");
				userStone += getMoney;
				// カンスト処理
				if (999999999 < userStone) {
					userStone = 999999999;
				}
				userBp -= needAp;
				if (userBp < 0) {
					userBp = 0;
				}
			// 通常エリアはゴールド
			} else {
				tmpStr.append(String.format("%,d", getMoney));
				tmpStr.append("ゴールドを獲得！\n");
				userMoney += getMoney;
				// カンスト処理
				if (999999999 < userMoney) {
					userMoney = 999999999;
				}
				userAp -= needAp;
				if (userAp < 0) {
					userAp = 0;
				}
			}
			// No WHERE clause: every user_t row receives these values.
			sql = "UPDATE user_t SET user_money=" + userMoney + ", user_stone=" + userStone 
					+ ", user_ap=" + userAp + ", user_bp=" + userBp;
			logD(sql);
			db.execSQL(sql);
			// ヘッダー再配置
			headerDelete();
			headerCreate();

			confirmOpen(tmpStr.toString(), false);
			informationText.setX(270 - (informationText.getWidth() / 2));
			sortChildren();
			questSkipConfirmFlg = true;
		}
	}

	/*
	* 開始判定
	*/
	private void menuQuestStart() {
		int needAp = 0;
		int area = userDifficult;
		// 難易度倍率なし
		if (targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) {
			area = 1;
		}
		String sql = "SELECT q.need_ap FROM quest_m q WHERE q.quest_id=" + targetQuestId;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				needAp = cursor.getInt(0) * area;
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		if (targetAreaId == 17) {
			abyssSet(true);
			// 装備中のequip_3を取得
			sql = "SELECT u.equip_3 FROM user_unit_t u WHERE u.equip_3<>0 ORDER BY u.equip_3 DESC;";
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					cursor.getInt(0);
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		// エリア9と14はBP消費
		if ((targetAreaId != 9 && targetAreaId != 14) && needAp <= userAp) {
			menuQuestClose();
			// Written before free() so the quest id and status 11 are stored when the scene
			// switches to toScene 1.
			sql = "UPDATE user_t SET user_quest_id=" + targetQuestId + ", user_quest_status=11;";
			logD(sql);
			db.execSQL(sql);
			toScene = 1;
			free();
		} else if ((targetAreaId == 9 || targetAreaId == 14) && needAp <= userBp) {
			menuQuestClose();
			sql = "UPDATE user_t SET user_quest_id=" + targetQuestId + ", user_quest_status=11;";
			logD(sql);
			db.execSQL(sql);
			toScene = 1;
			free();
		}
	}

	/*
	 * トークン詳細削除
	 */
	private void menuTokenDetailClose() {
		bgImg.setZIndex(101);
		unitDetailFrame.detachSelf();
		unitIllust.detachSelf();
		infoText1.detachSelf();
		infoText2.detachSelf();
		infoText3.detachSelf();
		infoText4.detachSelf();
		buttonActionList.get(8).setPosition(0, 960);
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

	/*
	 * トークン詳細表示
	 */
	private void menuTokenDetailOpen(final int tokenId) {
		// トークン詳細モード
		menuMode = MENU_MODE_UNIT_TOKEN;
		// Lifts the background from 101 above the list so the detail view covers it; the close
		// methods restore 101.
		bgImg.setZIndex(201);
		attachChild(unitDetailFrame);

		int userTokenLv = 0;
		String sql;
		Cursor cursor = null;

		// Only unit 20031 reads an owned level; every other token keeps 0 and shows the LV80
		// labels.
		if (targetUnitId == 20031) {
			try {
				// 所持レベルを取得
				sql = "SELECT u.lv FROM user_unit_t u WHERE u.unit_id=20031";
				cursor = db.rawQuery(sql, null);
				if (cursor.moveToFirst()) {
					userTokenLv = cursor.getInt(0);
				} else {
					popAlert("データ取得エラー", "menuUnitDetailOpen/user_unit_t\n"
							+ "データ読み込みに失敗しました。\n"
							+ "大変申し訳ありませんが、\n"
							+ "アプリを再起動してください。");
				}
			} finally {
				if (cursor != null) cursor.close();
			}
		}

		try {
			sql = "SELECT m.hp, m.atk, m.range, m.cost, m.title, m.name, m.rare, m.skill_text FROM unit_m m WHERE m.unit_id=" + tokenId;
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				// 立ち絵番号を決定
				int imgNo = 1;
				if (tokenId == 17039) {
					imgNo = (this.shanhaiNo == 9) ? rndImgNo : this.shanhaiNo;
				}
				// 画像配置
				unitIllust = getBaseActivity().getResourceUtil().getSprite("chara/" + tokenId + "_" + imgNo + ".png");
				unitIllust.setPosition(0, -1);
				unitIllust.setZIndex(351);
				attachChild(unitIllust);
				unitIllustFlg = true;
				// キャラ名
				infoText1 = new Text(0, 787, fontWhiteMiddle, cursor.getString(5), new TextOptions(HorizontalAlign.LEFT), 
						getBaseActivity().getVertexBufferObjectManager());
				infoText1.setX(270 - (infoText1.getWidth() / 2));
				infoText1.setZIndex(411);
				attachChild(infoText1);
				infoText1Flg = true;
				// ヘッダ情報
				int posY = 840;
				tmpStr.setLength(0);
				tmpStr.append((userTokenLv == 90) ? "▽極限突破時\nHP\nATK\nEN" : "▽LV80時\nHP\nATK\nEN");

				// ラベル
				infoText2 = new Text(16, posY, fontWhiteSmall, tmpStr.toString(), new TextOptions(HorizontalAlign.LEFT), 
						getBaseActivity().getVertexBufferObjectManager());
				infoText2.setZIndex(411);
				attachChild(infoText2);
				infoText2Flg = true;
				// 数値
				tmpStr.setLength(0);
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(0));
				tmpStr.append("\n");
				tmpStr.append(cursor.getInt(1));
				// At level 90 EN is shown as 0 and the column starts at x=60 instead of 70.
				if (userTokenLv == 90) {
					tmpStr.append("\n0");
					infoText3 = new Text(60, posY, fontWhiteSmall, tmpStr.toString(), new TextOptions(HorizontalAlign.LEFT), 
							getBaseActivity().getVertexBufferObjectManager());
				} else {
					tmpStr.append("\n");
					tmpStr.append(cursor.getInt(3));
					infoText3 = new Text(70, posY, fontWhiteSmall, tmpStr.toString(), new TextOptions(HorizontalAlign.LEFT), 
							getBaseActivity().getVertexBufferObjectManager());
				}
				infoText3.setZIndex(411);
				attachChild(infoText3);
				infoText3Flg = true;
				// スキル
				infoText4 = new Text(126, posY, fontWhiteSmall, cursor.getString(7), new TextOptions(HorizontalAlign.LEFT), 
						getBaseActivity().getVertexBufferObjectManager());
				infoText4.setZIndex(411);
				attachChild(infoText4);
				infoText4Flg = true;

			} else {
				popAlert("データ取得エラー", "menuUnitDetailOpen/user_unit_t\n"
						+ "データ読み込みに失敗しました。\n"
						+ "大変申し訳ありませんが、\n"
						+ "アプリを再起動してください。");
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		// 専用ボタン表示
		if (tokenId == 17039) {
			// Only 17039 shows action button 8; the close methods park it at y=960 again, the spot
			// used to hide the other action buttons.
			buttonActionList.get(8).setPosition(476, 898);
		}
		sortChildren();
	}

	/*
	 * ユニット詳細削除
	 */
	private void menuUnitDetailClose() {
		bgImg.setZIndex(101);
		unitDetailFrame.detachSelf();
		unitIllust.detachSelf();
		unitRankImg.detachSelf();
		infoText1.detachSelf();
		infoText2.detachSelf();
		infoText3.detachSelf();
		infoText4.detachSelf();
		buttonEtc1.detachSelf();
		// Detaching alone leaves the button registered as a touch area, so it would still receive
		// taps.
		unregisterTouchArea(buttonEtc1);
		buttonEtc2.detachSelf();
		unregisterTouchArea(buttonEtc2);
		buttonActionList.get(6).setPosition(0, 960);
		buttonActionList.get(7).setPosition(0, 960);
		buttonActionList.get(8).setPosition(0, 960);
		buttonActionList.get(23).setPosition(0, 960);
		unitEnchantImg.detachSelf();
		// Disposed, not just detached, so unitEnchantImg must be created again before the unit
		// detail reopens.
		unitEnchantImg.dispose();
		ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
		System.gc();
	}

    //===================================================================================
    //カードリストの生成
    //===================================================================================
	private void menuUnitListOpen() {
		//メニューモード設定
		this.menuMode = MENU_MODE_UNIT_LIST;

        //ユニットリスト条件
        String listCondition = getSearchString();

		//リスト初期化
        buttonList = new ArrayList<ButtonSprite>();
        favoriteList = new ArrayList<Sprite>();
        statusList = new ArrayList<Sprite>();
		// Fixed at 30 to match the page size in the LIMIT clause. Raising the page size past 30
		// would overflow this array.
		listText = new Text[30];
		partyItemList = new ArrayList<Sprite>();

        //(UNIT)ユニットリスト表示
		Cursor cursorStage = null;
		int buffPosx = 10; int buffPosy = 52; int number = 0;
        //カード枚数の確認
        String sqlCommandList = "SELECT u.unit_id " +
                "FROM user_unit_t u " +
                "LEFT OUTER JOIN unit_m m " +
                "ON u.unit_id=m.unit_id " +
                "WHERE u.unit_id<>0" + listCondition;
        logD(sqlCommandList);

		// Kept as a float so the division below is not integer division.
		float maxcount = 0;
		try {
			cursorStage = db.rawQuery(sqlCommandList, null);
			
			while(cursorStage.moveToNext()) {
				maxcount += 1;
			}
		} finally {
			if(cursorStage != null) {
				cursorStage.close();
			}
		}
		// Page count is rounded up, so a partial page still counts: 61 cards gives ceil(61/30.0) =
		// 3 pages, and 0 cards gives 0.
		listPageUnitMax = (int)Math.ceil(maxcount/30);
		// The lower bound is applied first and the upper bound second, so when there are no cards
		// the upper bound wins and the page becomes 0.
		if(listPageUnit < 1){
			listPageUnit = 1;
		}
		if(listPageUnitMax<listPageUnit){
			listPageUnit = listPageUnitMax;
		}

        //ユニットリスト表示
        bgImg.setZIndex(201);
        titleOpen("カード管理（" + listPageUnit + "/" + listPageUnitMax + "）", -78);
        //カードリストの取得
        sqlCommandList = "SELECT u.unit_id, u.rank, u.max_lv, u.lv, u.hp, u.atk, u.range, u.cost, u.etc_1, m.rare, "
                + "u.equip_1, u.etc_4, m.type " +
                "FROM user_unit_t u " +
                "LEFT OUTER JOIN unit_m m " +
                "ON u.unit_id=m.unit_id " +
                "WHERE u.unit_id<>0" + listCondition;
        sqlCommandList += " ORDER BY " + getSortString();
        // MySQL-style "offset, count" form. Page 3 gives "LIMIT 60, 30", which is rows 61 to 90.
        sqlCommandList += " LIMIT " + (listPageUnit - 1) * 30 + ", 30";
		logD(sqlCommandList);

		// Cleared so the finally block below only closes this second cursor.
		cursorStage = null;
		try {
			cursorStage = db.rawQuery(sqlCommandList, null);
			
			while(cursorStage.moveToNext()) {
				//アイコン画像
				String imgPath = "" ;
				// An etc_4 of 9 swaps in the shared rndImgNo instead of a fixed image number.
				if(cursorStage.getInt(11) == 9){
					imgPath = "charas/" + cursorStage.getInt(0) + "_" + rndImgNo + ".png";
				} else {
					imgPath = "charas/" + cursorStage.getInt(0) + "_" + cursorStage.getInt(11) + ".png";
				}

				// Here number always equals the list size, so this appends. All four lists and
				// listText stay index-aligned by number.
				buttonList.add(number, getBaseActivity().getResourceUtil().getButtonSprite(imgPath,imgPath));
				buttonList.get(number).setZIndex(351);
				buttonList.get(number).setPosition(buffPosx, buffPosy);
				// Offsetting by 1000000 keeps card tags apart from small tags such as 1001 and
				// 1002 on the detail buttons. Unit 17034 becomes tag 1017034.
				buttonList.get(number).setTag(1000000 + cursorStage.getInt(0));
				buttonList.get(number).setOnClickListener(this);
				attachChild(buttonList.get(number));
				registerTouchArea(buttonList.get(number));	

				favoriteList.add(number, getBaseActivity().getResourceUtil().getSprite("favorite/"+ cursorStage.getInt(8) + ".png"));
				favoriteList.get(number).setZIndex(352);
				favoriteList.get(number).setPosition(buffPosx, buffPosy+72);
				attachChild(favoriteList.get(number));

				//ランクの表示
				statusList.add(number, getBaseActivity().getResourceUtil().getSprite("rank/" + cursorStage.getInt(9) + "_" + cursorStage.getInt(1) + ".png"));
				statusList.get(number).setPosition(buffPosx+23, buffPosy+82);
				statusList.get(number).setZIndex(352);
				statusList.get(number).setScale(0.75f);
				attachChild(statusList.get(number));

				//装備表示
				partyItemList.add(number, getBaseActivity().getResourceUtil().getSprite("items/" + cursorStage.getInt(10) + ".png"));
				partyItemList.get(number).setPosition(buffPosx+76, buffPosy);
				partyItemList.get(number).setZIndex(352);
				attachChild(partyItemList.get(number));

				//レベル
				String buffLv = "";
				// The label shows the stat the list is sorted by. Any other sort value falls
				// through to level and EN.
				if(sortUnitList==5) {//HPチェック
					buffLv = "HP" + cursorStage.getInt(4);
				}else if(sortUnitList==6) {//ATKチェック
					buffLv = "ATK" + cursorStage.getInt(5);
				}else if(sortUnitList==9){//戦闘タイプ
					// m.type is used directly as an index into TYPE_LIST.
					buffLv = TYPE_LIST[cursorStage.getInt(12)] + "/EN" + cursorStage.getInt(7);
				}else{//レベル
					// A level of exactly 90 is shown as "▲" instead of the number.
					if(cursorStage.getInt(3) == 90){
						buffLv = "LV▲/EN" + cursorStage.getInt(7);
					}else{
						buffLv = "LV" + cursorStage.getInt(3) + "/EN" + cursorStage.getInt(7);
					}
				}
				listText[number] = new Text(buffPosx + 2, buffPosy+96,
						fontWhiteSmall, buffLv
						, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
				listText[number].setZIndex(353);
				attachChild(listText[number]);

				//折り返し位置
				buffPosx += 104; if(500 <= buffPosx) { buffPosx = 10; buffPosy += 120; }
				//カウントアップ
				number += 1;
			}
		} finally {
			if(cursorStage != null) {
				cursorStage.close();
			}
		}
		// menuUnitListClose walks exactly this many entries, so it must match what was attached
		// above.
		buttonNum = number;

        //画面下部ボタン群表示
        bottomButtonAppear();
        //全装備解除ボタン
        attachChild(titleSideBox);
        titleSideBox.setPosition(386,9);
        sideBoxText = new Text(0, 9,
                fontWhiteMiddle, "全装備解除"
                , new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        // Centres the text on x=456 whatever its rendered width.
        sideBoxText.setX(456.0f - sideBoxText.getWidth() / 2);
        sideBoxText.setZIndex(302);
        attachChild(sideBoxText);
        sideBoxTextFlg = true;
        // These action buttons become visible by moving on screen. Closing parks them at y=960.
        buttonActionList.get(2).setPosition(12,780);
        buttonActionList.get(3).setPosition(464,780);
        buttonActionList.get(4).setPosition(100,780);
        buttonActionList.get(5).setPosition(280,780);
        //検索ボタン検査
        searchNowButtonDisplay();

        //描画順設定
		sortChildren();
	}

	//===================================================================================
	//カードリストの終了
	//===================================================================================
	private void menuUnitListClose() {
		//タイトルバー削除
		titleClose();
		//背景の表示順を戻す
        bgImg.setZIndex(101);
		//リストボタン一括削除
		for(int i = 0; i < buttonNum; i++) {
			unregisterTouchArea(buttonList.get(i));
			buttonList.get(i).detachSelf();
			buttonList.get(i).dispose();

			favoriteList.get(i).detachSelf();
			favoriteList.get(i).dispose();

			statusList.get(i).detachSelf();
			statusList.get(i).dispose();
			
			partyItemList.get(i).detachSelf();
			partyItemList.get(i).dispose();

			listText[i].detachSelf();
		}
        bottomButtonHide();
        //全装備解除ボタン
		titleSideBox.detachSelf();
		sideBoxText.detachSelf();
        buttonActionList.get(2).setPosition(0,960);
        buttonActionList.get(3).setPosition(0,960);
        buttonActionList.get(4).setPosition(0,960);
        buttonActionList.get(5).setPosition(0,960);
		searchNowButton.setAlpha(0f);
		//登録ボタンリスト解放
		buttonList.clear();
		buttonList = null;
		favoriteList.clear();
		favoriteList = null;
		statusList.clear();
		statusList = null;
		listText = null;
		partyItemList.clear();
		partyItemList = null;

		//メモリ解放
        ResourceUtil.getInstance(this.getBaseActivity()).resetAllTexture();
        System.gc();
	}

	//===================================================================================
	//カード詳細表示
	//===================================================================================
	private void menuUnitDetailOpen() {
        //メニューモード設定
        this.menuMode = MENU_MODE_UNIT_DETAIL;
		//背景の最前面化
        bgImg.setZIndex(201);
		//ユニット詳細表示枠の表示
		attachChild(unitDetailFrame);

		//ユニットデータの表示
		String sqlCommandList = "SELECT u.rank, u.max_lv, u.lv, u.exp, u.hp, u.atk, u.range, u.cost, u.equip_1, " +
                "u.equip_2, u.equip_3, u.equip_4, u.equip_5, u.etc_1, u.etc_2, u.etc_3, u.etc_4, u.etc_5, " +
                "m.title, m.name, m.rare, m.skill_text " +
                "FROM user_unit_t u " +
				"LEFT OUTER JOIN unit_m m " +
				"ON u.unit_id=m.unit_id " +
        		"WHERE u.unit_id=" + targetUnitId;
		Cursor cursorStage = null;
		try {
			cursorStage = db.rawQuery(sqlCommandList, null);
			
			// Only the first matching row is read.
			if(cursorStage.moveToFirst()) {

                //キャラクター画像
				int changeImg = cursorStage.getInt(16);
				if(changeImg ==  9){
					changeImg = rndImgNo;
				}
                unitIllust = getBaseActivity().getResourceUtil().getSprite("chara/" + targetUnitId+"_"+changeImg + ".png");
                unitIllust.setPosition(0,0);
                unitIllust.setZIndex(351);
                attachChild(unitIllust);
                unitIllustFlg = true;

                //ランクの表示
                unitRankImg = getBaseActivity().getResourceUtil().getSprite("rank/" + cursorStage.getInt(20) + "_" + cursorStage.getInt(0) + ".png");
                unitRankImg.setPosition(452, 756);
                unitRankImg.setZIndex(352);
                attachChild(unitRankImg);
                unitRankImgFlg = true;

				//ユニット名の表示
				infoText1 = new Text(0, 787,
                        fontWhiteMiddle, "[" + cursorStage.getString(18) + "]" + cursorStage.getString(19)
                        , new TextOptions(HorizontalAlign.LEFT), this.getBaseActivity().getVertexBufferObjectManager());
				// Centres the name on x=270.
				infoText1.setX(270 - infoText1.getWidth() / 2);
				infoText1.setZIndex(411);
				attachChild(infoText1);
				infoText1Flg = true;

				//LV・HP・ATK・ENの表示
				int wordY = 840;
				infoText2 = new Text(16, wordY,
                        fontWhiteSmall, "LV\nHP\nATK\nEN"
						, new TextOptions(HorizontalAlign.LEFT), this.getBaseActivity().getVertexBufferObjectManager());
				infoText2.setZIndex(411);
				attachChild(infoText2);
				infoText2Flg = true;
				tmpStr.setLength(0);
				// A level of 90 is shown as "80▲" instead of the usual "lv/max_lv" form.
				if(cursorStage.getInt(2)==90){
					tmpStr.append(80).append("▲");
				}else {
					tmpStr.append(cursorStage.getInt(2)).append("/").append(cursorStage.getInt(1));
				}
				tmpStr.append("\n").append(cursorStage.getInt(4)).append("\n").append(cursorStage.getInt(5));	//HP・ATKの表示
				tmpStr.append("\n").append(cursorStage.getInt(7));	//EN

				infoText3 = new Text(60, wordY,
                        fontWhiteSmall, tmpStr.toString(),
						new TextOptions(HorizontalAlign.LEFT), this.getBaseActivity().getVertexBufferObjectManager());
				infoText3.setZIndex(411);
				attachChild(infoText3);
				infoText3Flg = true;

				//Skillの表示
				infoText4 = new Text(126, wordY,
                        fontWhiteSmall, cursorStage.getString(21),
						new TextOptions(HorizontalAlign.LEFT), this.getBaseActivity().getVertexBufferObjectManager());
				infoText4.setZIndex(411);
				attachChild(infoText4);
				infoText4Flg = true;
				
				//装備品の表示
				unitEnchantImg = getBaseActivity().getResourceUtil().getSprite("item/" + cursorStage.getInt(8) + ".png");
				unitEnchantImg.setPosition(420, 899);
				unitEnchantImg.setZIndex(702);
				attachChild(unitEnchantImg);

				//お気に入り・拠点表示
				buttonEtc1Open("button/unit/favorite" + cursorStage.getInt(13) + ".png", "button/unit/favorite" + cursorStage.getInt(13) + "P.png", 476, 838, 1001);
				buttonEtc2Open("button/unit/mypage" + cursorStage.getInt(14) + ".png", "button/unit/mypage" + cursorStage.getInt(14) + "P.png", 476, 896, 1002);

			}else{
                //user_unit_tのデータ取得に失敗
                popAlert("データ取得エラー", "menuUnitDetailOpen/user_unit_t\nデータ読み込みに失敗しました。\n"
                        + "大変申し訳ありませんが、\nアプリを再起動してください。");
            }
		} finally {
			if(cursorStage != null) {
				cursorStage.close();
			}
		}

        //アクションボタン再配置
		buttonActionList.get(6).setPosition(420, 840);//ユニット情報更新ボタン
		buttonActionList.get(7).setPosition(420, 898);//装着可能装備参照ボタン
		// Buttons 8 and 23 share the slot at (362, 897). The illustration search takes priority,
		// and the token button is placed only when there is no illustration.
		if(imgSearch(targetUnitId)) {
			buttonActionList.get(8).setPosition(362, 897);//イラスト検索ボタン
		}else if(tokenSearch(targetUnitId)){
			buttonActionList.get(23).setPosition(362, 897);//トークン入手先検索ボタン
		}
		// For this unit the token button goes to the upper slot, so it can appear alongside button
		// 8.
		if(targetUnitId==17034){
			buttonActionList.get(23).setPosition(362, 840);//トークン入手先検索ボタン
		}

        //描画順設定
		sortChildren();	
	}

	//===================================================================================
	//マイページ切替
	//===================================================================================
	private void menuUnitMypageChange() {
		//拠点表示設定の取得
		String query = "SELECT u.etc_2 " +
				"FROM user_unit_t u " +
				"WHERE u.unit_id=" + targetUnitId;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			if(cursor.moveToFirst()) {
				String update = "";
				
				// Toggle rule: 0 becomes 1, and any non-zero value becomes 0.
				if(cursor.getInt(0) == 0) {
					update = "UPDATE user_unit_t "
						+ "SET etc_2=1 "
						+ "WHERE unit_id=" + targetUnitId;
					messageDisplay("拠点表示カードに設定しました。");
				} else {
					update = "UPDATE user_unit_t "
						+ "SET etc_2=0 "
						+ "WHERE unit_id=" + targetUnitId;
					messageDisplay("拠点表示を解除しました。");
				}
				logD(update);
				// The update runs while the query cursor is still open. The cursor is closed only
				// in the finally block.
				db.execSQL(update);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}		
	}

    /**
     * Only one message text exists at a time: an earlier one is detached and disposed before the
     * new one is built. Every call restarts messageCount at 180.
     */
    private void messageDisplay(String mes) {
        if (messageFlg) {
            messageText.detachSelf();
            messageText.dispose();
            messageText = null;
        }
        messageFrame.setAlpha(1.0f);
        messageText = new Text(0, 0, fontWhiteMiddle , mes, new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
        messageText.setZIndex(1002);
        messageText.setAlpha(1.0f);
        // Centers the text on x 270, y 438 using its measured size.
        messageText.setX(270f - messageText.getWidth() / 2.0f);
        messageText.setY(438f - messageText.getHeight() / 2.0f);
        attachChild(messageText);
        messageFlg = true;
        messageCount = 180;
        sortChildren();
    }

    /**
     * This runs only with 100 or more units. If the highest etc_5 among rows with a nonzero
     * unit_id is 0 or below, or there are no such rows, up to 30 random units get etc_5 values 1,
     * 2, 3 and so on.
     */
    private void mugenSet() {
        if (100 <= unitNum) {
            int maxMugenNo = 0;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT u.etc_5 FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.etc_5 DESC;", null);
                if (cursor.moveToFirst()) {
                    maxMugenNo = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (maxMugenNo <= 0) {
                String sql = "SELECT u.unit_id FROM user_unit_t u ORDER BY RANDOM() LIMIT 30";
                logD(sql);
                try {
                    cursor = db.rawQuery(sql, null);
                    int mugenNo = 0;
                    while (cursor.moveToNext()) {
                        mugenNo++;
                        sql = "UPDATE user_unit_t SET etc_5=" + mugenNo + " WHERE unit_id=" + cursor.getInt(0);
                        logD(sql);
                        db.execSQL(sql);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * This undoes what mypageOpen attached. Unregistering stops the detached button from receiving
     * touches.
     */
    private void mypageClose() {
        unitIllustClose();
        bottomButtonHide();
        buttonEtc1.detachSelf();
        unregisterTouchArea(buttonEtc1);
    }

    private void mypageOpen() {
        menuMode = MENU_MODE_HOME;
        // The server check runs only once tutorialId has reached 1005 and apHealCount has reached
        // apHealLimit. The counter is reset so the next check waits until it climbs again.
        if (1005 <= tutorialId && apHealLimit <= apHealCount) {
            int a;
            apHealCount = 0;
            effectExeFlg = true;
            confirmOpen("通信待機中です…", true);
            // Buttons 11 and 12 are moved to y 960 while the wait dialog is open.
            buttonActionList.get(11).setPosition(0, 960);
            buttonActionList.get(12).setPosition(0, 960);
            try {
                URL url = new URL("http://www.game-server.example/minuteStamp.html");
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoInput(true);//URL接続からデータを読み取る場合はtrue
                httpConn.setDoOutput(true);//URL接続にデータを書き込む場合はtrue
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.connect();
                if (httpConn.getResponseCode() == 200) {
                    tmpStr.setLength(0);
                    InputStream in = httpConn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    String[] getRep = sb.toString().split("@");
                    //取得した文字列は「日時@分単位のスタンプ」の形式
                    nowDay = getRep[0].substring(0, 10);
                    String nowTime = getRep[0].substring(0, 16);
                    int nowStamp = Integer.parseInt(getRep[1]);
                    boolean updateFlg = false, apUpFlg = false;
                    int bairitsu = 1;
                    if (userPreApStamp != 0) {
                        if (userPreApTime.substring(0, 4).equals("2025")) {
                            // At the year rollover nowDay, nowTime and nowStamp are pinned to
                            // fixed values, so the stamp saved below is that fixed point rather
                            // than the server's.
                            if (nowTime.substring(0, 4).equals("2026")) {
                                //年度切り替わりタイミングの処理
                                nowDay = "2026/01/01";
                                nowTime = "2026/01/01-00:00";
                                tmpStr.append("【2025→2026年度：切替中】\n\n");
                                nowStamp = 29453220;
                            }
                        } else {
                            // bairitsu stays 1 only while userPreApTime starts with the year
                            // checked above; any other stored year triples the recovery.
                            bairitsu = 3;
                        }
                    }
                    tmpStr.append("前回ログイン：");
                    tmpStr.append(userPreApTime);
                    tmpStr.append("\n");
                    tmpStr.append("今回ログイン：");
                    tmpStr.append(nowTime);
                    tmpStr.append("\n");
                    // A zero stamp means first login. The day is stored as its digits with the
                    // slashes removed, so later days compare as larger ints.
                    if (userPreApStamp == 0) {
                        updateFlg = true;
                        userEtc6 = Integer.parseInt(nowDay.replace("/", ""));
                    } else {
                        if (userPreApStamp != nowStamp) {
                            updateFlg = true;
                            apUpFlg = true;
                            // Minutes since the stored stamp, multiplied by bairitsu. For example,
                            // 90 minutes at bairitsu 3 restores 270 AP and 270 BP, each capped at
                            // 999999.
                            a = nowStamp - userPreApStamp;
                            tmpStr.append("\n▽");
                            tmpStr.append(String.format("%,d", a));
                            tmpStr.append("分経過\n・ＡＰとＢＰが");
                            a = a * bairitsu;
                            tmpStr.append(String.format("%,d", a));
                            tmpStr.append("回復！\n　ＡＰ：");
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("→");
                            userAp = userAp + a;
                            if (999999 < userAp) {
                                userAp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("\n　ＢＰ：");
                            tmpStr.append(String.format("%,d", userBp));
                            tmpStr.append("→");
                            userBp = userBp + a;
                            if (999999 < userBp) {
                                userBp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userBp));
                        }
                        if (10 <= userPreApTime.length() && !userPreApTime.substring(0, 10).equals(nowDay)) {
                            a = Integer.parseInt(nowDay.replace("/", ""));
                            // userEtc5 resets only when the day number is greater than userEtc6,
                            // so an earlier day never resets it.
                            if (userEtc6 < a) {
                                userEtc6 = a;
                                userEtc5 = 0;
                                updateFlg = true;
                            }
                            // The first 7 characters hold year and month. A new month clears
                            // userEtc4 and userEtc7, restores the area 8 label, clears equip_3 and
                            // equip_4 on every unit and calls abyssSet(false).
                            if (!userPreApTime.substring(0, 7).equals(nowDay.substring(0, 7))) {
                                userEtc4 = 0;
                                userEtc7 = 0;
                                areaList[8] = "アビスゲート【月１回限定】";
                                db.execSQL("UPDATE user_unit_t SET equip_3=0, equip_4=0");
                                abyssSet(false);
                            }
                        }
                        // userEtc4 at 0 or below means the monthly bonus is still due. Setting it
                        // to 1 limits the bonus to once per month, until the month change above
                        // clears it.
                        if (userEtc4 <= 0) {
                            updateFlg = true;
                            apUpFlg = true;
                            userEtc4 = 1;
                            tmpStr.append("\n\n▽月間ログインボーナス！\n・ＡＰとＢＰが");
                            tmpStr.append(String.format("%,d", 30000));
                            tmpStr.append("回復！\n　ＡＰ：");
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("→");
                            userAp = userAp + 30000;
                            if (999999 < userAp) {
                                userAp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("\n　ＢＰ：");
                            tmpStr.append(String.format("%,d", userBp));
                            tmpStr.append("→");
                            userBp = userBp + 30000;
                            if (999999 < userBp) {
                                userBp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userBp));
                        }
                        // Clamp again so the saved values stay in range even when no recovery ran
                        // in this call.
                        if (999999 < userAp) {
                            userAp = 999999;
                        }
                        if (999999 < userBp) {
                            userBp = 999999;
                        }
                        if (999999999 < userStone) {
                            userStone = 999999999;
                        }
                    }
                    effectExeFlg = false;
                    confirmClose();
                    // updateFlg decides whether values are saved; the summary in tmpStr is shown
                    // only when AP or BP were raised. A first login saves without showing
                    // anything.
                    if (updateFlg) {
                        userPreApTime = nowTime;
                        userPreApStamp = nowStamp;
                        String u = "UPDATE user_t SET user_stone=?, user_ap=?, user_bp=?, user_pre_ap_time=?, user_pre_ap_stamp=?, user_etc_4=?, user_etc_5=?, user_etc_6=?, user_etc_7=?";
                        logD(u);
                        db.execSQL(u, new Object[]{userStone, userAp, userBp, userPreApTime, userPreApStamp, userEtc4, userEtc5, userEtc6, userEtc7});
                        if (apUpFlg) {
                            loginConfirmFlg = true;
                            informationOpen(tmpStr.toString(), false, true, 0);
                        }
                    }
                } else {
                    // On a non-200 reply no user value changes; only the wait dialog and
                    // effectExeFlg are cleared.
                    httpConn.getErrorStream();
                    confirmClose();
                    effectExeFlg = false;
                }
            } catch (Exception e) {
                confirmClose();
                effectExeFlg = false;
            }
        }
        unitIllustOpen(78);
        bottomButtonAppear();
        // The first matching condition picks buttonEtc1. The clear.png cases place an empty button
        // at the origin.
        if (userDemoNo <= 0) {
            buttonEtc1Open("clear.png", "clear.png", 0, 0, 99999981);
        } else if (userEtc9 < 4) {
            buttonEtc1Open("button/mypage/present.png", "button/mypage/presentP.png", 440, 98, 4000);
        } else if (userEtc5 <= 0) {
            buttonEtc1Open("button/mypage/ad.png", "button/mypage/adP.png", 440, 98, 3000);
        } else if (towerSinceFlg) {
            buttonEtc1Open("clear.png", "clear.png", 0, 0, 99999981);
        } else if (userEtc2 < 1) {
            buttonEtc1Open("button/mypage/x.png", "button/mypage/xP.png", 440, 98, 1000);
        } else if (userEtc3 < 1) {
            buttonEtc1Open("button/mypage/gplay.png", "button/mypage/gplayP.png", 440, 98, 2000);
        } else {
            buttonEtc1Open("clear.png", "clear.png", 0, 0, 99999981);
        }
        sortChildren();
    }

    /**
     * Trims and filters newName in place.
     */
    private void newNameCheck() {
        // The cut to 8 characters happens before filtering. Every replacement below swaps one
        // character or removes it, so the length never grows past 8.
        if (8 < newName.length()) {
            newName = newName.substring(0, 8);
        }
        //使えない記号は取り除くか全角に置き換える
        newName = newName.replaceAll("\n", "");
        newName = newName.replaceAll("\"", "");
        newName = newName.replaceAll("_", "＿");
        newName = newName.replaceAll(":", "：");
        newName = newName.replaceAll("'", "");
        newName = newName.replaceAll("#", "＃");
        newName = newName.replaceAll("\\$", "");
        newName = newName.replaceAll("@", "＠");
        newName = newName.replaceAll("\\{", "");
        newName = newName.replaceAll("\\}", "");
        if (newName.length() <= 0) {
            newName = "　";
        }
    }

    /**
     * A unitId of 0, or a unit that already has a row, leaves everything unchanged. A rank of -1
     * means no row was found.
     */
    private void newUnitGet(int unitId, int maxLv) {
        if (unitId != 0) {
            String sql = "SELECT u.unit_id, u.rank, u.max_lv FROM user_unit_t u WHERE u.unit_id=" + unitId;
            Cursor cursor = null;
            int rank = -1;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    rank = cursor.getInt(1);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (rank < 0) {
                sql = "INSERT INTO user_unit_t VALUES (" + unitId + ", " + newUnitNo + ", 0, 60, " + maxLv + ", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);";
                logD(sql);
                db.execSQL(sql);
                // The new row took the current newUnitNo, so the counters advance only after the
                // insert. statusCalculate then sees the new row.
                ++newUnitNo;
                ++unitNum;
                statusCalculate(unitId);
            }
        }
    }

	private void objectCreate() {
		// カーテン表示
		cartain = new Rectangle(0, 0, 540, 960, getBaseActivity()
				.getVertexBufferObjectManager());
		cartain.setColor(0.0f, 0.0f, 0.0f);
		cartain.setAlpha(1.0f);
		// Z 999 puts the black curtain over everything but messageFrame (1001). At alpha 1 the
		// scene starts fully black.
		cartain.setZIndex(999);
		attachChild(cartain);

		// カーテン表示
		whiteCartain = new Rectangle(0, 0, 540, 960, getBaseActivity()
				.getVertexBufferObjectManager());
		whiteCartain.setColor(1.0f, 1.0f, 1.0f);
		whiteCartain.setAlpha(0.0f);
		whiteCartain.setZIndex(999);
		attachChild(whiteCartain);

		// 下カーテン表示
		bottomCartain = new Rectangle(0, 856, 540, 104, getBaseActivity()
				.getVertexBufferObjectManager());
		bottomCartain.setColor(0.0f, 0.0f, 0.0f);
		bottomCartain.setAlpha(0.0f);
		bottomCartain.setZIndex(999);
		attachChild(bottomCartain);

		// カーテン表示
		hideCartain = new Rectangle(0, 0, 540, 960, getBaseActivity()
				.getVertexBufferObjectManager());
		hideCartain.setColor(0.0f, 0.0f, 0.0f);
		hideCartain.setAlpha(0.6f);
		// Z 800 sits above the action buttons (701 to 723) but below the sort buttons (801).
		hideCartain.setZIndex(800);
		attachChild(hideCartain);
		// Attached and at once detached, so it is built up front but stays off the scene until
		// attached again. endBox, endText, the boxes and the title sprites follow the same
		// pattern.
		hideCartain.detachSelf();

		bgImg = getBaseActivity().getResourceUtil().getSprite(
				"bg/background.png");
		bgImg.setPosition(0, 0);
		bgImg.setZIndex(101);
		attachChild(bgImg);

		messageFrame = getBaseActivity().getResourceUtil().getSprite(
				"bg/message.png");
		messageFrame.setPosition(10, 378);
		messageFrame.setAlpha(0.0f);
		messageFrame.setZIndex(1001);
		attachChild(messageFrame);

		endBox = getBaseActivity().getResourceUtil()
				.getSprite("bg/confirm.png");
		endBox.setPosition(10, 94);
		endBox.setZIndex(981);
		attachChild(endBox);
		endBox.detachSelf();
		// Relies on fontWhiteMiddle already being assigned, since nothing in this method sets it.
		endText = new Text(
				68,
				190,
				fontWhiteMiddle,
				"アプリを終了します。\nよろしいですか？\n\n※ゲームの進行状況は\n　自動的にセーブされています。",
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());

		endText.setZIndex(982);
		attachChild(endText);
		endText.detachSelf();

		endYes = getBaseActivity().getResourceUtil().getButtonSprite(
				"button/confirmYes.png", "button/confirmYesP.png");
		// Y 960 places the button just below the visible area.
		endYes.setPosition(280, 960);
		endYes.setZIndex(983);
		endYes.setTag(99999991);
		endYes.setOnClickListener(this);
		attachChild(endYes);
		registerTouchArea(endYes);

		endNo = getBaseActivity().getResourceUtil().getButtonSprite(
				"button/confirmNo.png", "button/confirmNoP.png");
		endNo.setPosition(60, 960);
		endNo.setZIndex(983);
		endNo.setTag(99999992);
		endNo.setOnClickListener(this);
		attachChild(endNo);
		registerTouchArea(endNo);

		// インフォメーションボックス
		informationBox = getBaseActivity().getResourceUtil().getSprite(
				"bg/information.png");
		informationBox.setPosition(10, 10);
		informationBox.setZIndex(721);
		attachChild(informationBox);
		informationBox.detachSelf();

		// コンファームボックス
		confirmBox = getBaseActivity().getResourceUtil().getSprite(
				"bg/confirm.png");
		confirmBox.setPosition(10, 100);
		confirmBox.setZIndex(721);
		attachChild(confirmBox);
		confirmBox.detachSelf();

		// ヘッダーボックス
		headerBox = getBaseActivity().getResourceUtil().getSprite(
				"common/headerBox.png");
		headerBox.setPosition(0, 0);
		// The header, gauge, money and stone sprites are built here but not attached by this
		// method.
		headerBox.setZIndex(121);

		// AP表示
		userApVarImg = getBaseActivity().getResourceUtil().getSprite(
				"common/gauge.png");
		userApVarImg.setPosition(140, 10);
		userApVarImg.setZIndex(122);

		userApVar = getBaseActivity().getResourceUtil().getSprite(
				"common/varB.png");
		userApVar.setPosition(159, 17);
		userApVar.setZIndex(124);

		// BP表示
		userBpVarImg = getBaseActivity().getResourceUtil().getSprite(
				"common/gauge.png");
		userBpVarImg.setPosition(140, 43);
		userBpVarImg.setZIndex(122);

		userBpVar = getBaseActivity().getResourceUtil().getSprite(
				"common/varG.png");
		userBpVar.setPosition(159, 50);
		userBpVar.setZIndex(124);

		// 円表示
		userMoneyImg = getBaseActivity().getResourceUtil().getSprite(
				"common/money.png");
		userMoneyImg.setPosition(0, -4);
		userMoneyImg.setZIndex(122);

		// 魔石表示
		userStoneImg = getBaseActivity().getResourceUtil().getSprite(
				"common/stone.png");
		userStoneImg.setPosition(0, 32);
		userStoneImg.setZIndex(123);

		titleBox = getBaseActivity().getResourceUtil().getSprite(
				"common/title.png");
		titleBox.setZIndex(301);
		attachChild(titleBox);
		titleBox.detachSelf();

		titleSideBox = getBaseActivity().getResourceUtil().getSprite(
				"common/subStatusBg.png");
		titleSideBox.setPosition(386, 87);
		titleSideBox.setZIndex(301);
		attachChild(titleSideBox);
		titleSideBox.detachSelf();

		buttonBottom = new ArrayList<ButtonSprite>();
		// 下部メニュー
		int edtx = 0;
		// Six 90-wide buttons at x 0, 90, ... 450 span the 540 width, with tags 100001 to 100006.
		for (int i = 0; i < 6; i++) {
			buttonBottom.add(i, getBaseActivity().getResourceUtil()
					.getButtonSprite("button/bottom/" + (i + 1) + ".png",
							"button/bottom/" + (i + 1) + "P.png"));
			buttonBottom.get(i).setTag(100001 + i);
			buttonBottom.get(i).setPosition(edtx, 960);
			buttonBottom.get(i).setZIndex(601);
			buttonBottom.get(i).setOnClickListener(this);
			attachChild(buttonBottom.get(i));
			registerTouchArea(buttonBottom.get(i));
			edtx = edtx + 90;
		}

		// キャラ詳細ベース
		unitDetailFrame = getBaseActivity().getResourceUtil().getSprite(
				"unit/frameBox.png");
		unitDetailFrame.setPosition(0, 778);
		unitDetailFrame.setZIndex(401);
		attachChild(unitDetailFrame);
		unitDetailFrame.detachSelf();

		searchNowButton = getBaseActivity().getResourceUtil().getSprite(
				"button/search/topN.png");
		searchNowButton.setPosition(280, 780);
		searchNowButton.setZIndex(704);
		// Attached but invisible at alpha 0.
		searchNowButton.setAlpha(0);
		attachChild(searchNowButton);

		// キャラ選択カーソル、キャラ詳細のボタン等
		buttonActionList = new ArrayList<ButtonSprite>();
		for (int i = 0; i < 4; i++) {
			buttonActionList.add(i, getBaseActivity().getResourceUtil()
					.getButtonSprite("button/cursor/main" + (i + 1) + ".png",
							"button/cursor/main" + (i + 1) + "P.png"));
			buttonActionList.get(i).setTag(i + 300001);
		}
		// 1: ソート、2: 検索
		buttonActionList.add(
				4,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/sort/top.png", "button/sort/topP.png"));
		buttonActionList.get(4).setTag(99999971);

		buttonActionList.add(
				5,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/search/top.png", "button/search/topP.png"));
		buttonActionList.get(5).setTag(99999972);

		buttonActionList.add(
				6,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/unit/lvup.png", "button/unit/lvupP.png"));
		buttonActionList.get(6).setTag(99999951);

		buttonActionList.add(
				7,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/unit/enchant.png",
						"button/unit/enchantP.png"));
		buttonActionList.get(7).setTag(99999961);

		buttonActionList.add(
				8,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/unit/img.png", "button/unit/imgP.png"));
		buttonActionList.get(8).setTag(99999931);

		buttonActionList.add(
				9,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/close.png", "button/closeP.png"));
		buttonActionList.get(9).setTag(99999989);

		buttonActionList.add(
				10,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/confirmOk.png", "button/confirmOkP.png"));
		buttonActionList.get(10).setTag(99999941);

		// YES
		buttonActionList.add(
				11,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/confirmYes.png", "button/confirmYesP.png"));
		// Action tags are not unique: 10 and 11 share 99999941, 9 and 13 share 99999989, 12 and 20
		// share 99999942, 14 and 15 share 1000, 17 and 19 share 4000, and 18 and 22 share 3000.
		// The click handler sees each pair as one button.
		buttonActionList.get(11).setTag(99999941);

		buttonActionList.add(
				12,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/confirmNo.png", "button/confirmNoP.png"));
		buttonActionList.get(12).setTag(99999942);

		buttonActionList.add(
				13,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/back.png", "button/backP.png"));
		buttonActionList.get(13).setTag(99999989);

		buttonActionList.add(
				14,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/gacha/point.png", "button/gacha/pointP.png"));
		buttonActionList.get(14).setTag(1000);

		buttonActionList.add(
				15,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/unit/lvup10.png", "button/unit/lvup10P.png"));
		buttonActionList.get(15).setTag(1000);

		buttonActionList.add(
				16,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/quest/ap.png", "button/quest/apP.png"));
		buttonActionList.get(16).setTag(99999981);

		buttonActionList.add(
				17,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/quest/party.png", "button/quest/partyP.png"));
		buttonActionList.get(17).setTag(4000);

		buttonActionList.add(
				18,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/quest/skip.png", "button/quest/skipP.png"));
		buttonActionList.get(18).setTag(3000);

		buttonActionList.add(
				19,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/remove.png", "button/removeP.png"));
		buttonActionList.get(19).setTag(4000);

		buttonActionList.add(
				20,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/confirmOk.png", "button/confirmOkP.png"));
		buttonActionList.get(20).setTag(99999942);

		buttonActionList.add(
				21,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/gacha/profile.png",
						"button/gacha/profileP.png"));
		buttonActionList.get(21).setTag(2000);

		buttonActionList.add(
				22,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/gacha/lvup.png", "button/gacha/lvupP.png"));
		buttonActionList.get(22).setTag(3000);

		buttonActionList.add(
				23,
				getBaseActivity().getResourceUtil().getButtonSprite(
						"button/unit/check.png", "button/unit/checkP.png"));
		buttonActionList.get(23).setTag(99999921);

		// The bound of 24 must match the entries added above (indexes 0 to 23). Adding a button
		// without raising it leaves that button unpositioned, unattached and untouchable. Every
		// button starts at (0, 960), just below the 960-high screen, yet stays registered for
		// touch.
		for (int i = 0; i < 24; i++) {
			buttonActionList.get(i).setPosition(0, 960);
			buttonActionList.get(i).setZIndex(701);
			buttonActionList.get(i).setOnClickListener(this);
			attachChild(buttonActionList.get(i));
			registerTouchArea(buttonActionList.get(i));
		}
		// These overrides must follow the loop, which sets every button to 701 first. Index 9
		// (891) and index 19 (841) draw above hideCartain (800); the 723 ones only clear the boxes
		// at 721.
		buttonActionList.get(9).setZIndex(891);// 消し
		buttonActionList.get(10).setZIndex(723);
		buttonActionList.get(11).setZIndex(723);
		buttonActionList.get(12).setZIndex(723);
		buttonActionList.get(15).setZIndex(723);

		buttonActionList.get(17).setZIndex(723);
		buttonActionList.get(18).setZIndex(723);
		buttonActionList.get(19).setZIndex(841);// 消し
		buttonActionList.get(20).setZIndex(723);

		// ソートボタン
		buttonSortList = new ArrayList<ButtonSprite>();
		int edty = 520;
		edtx = 20;
		// Three sort buttons fit per row: x runs 20, 190, 360, and the next step to 530 passes
		// 500, so it wraps to x 20 and y grows by 80. The nine buttons make rows at y 520, 600 and
		// 680, each pushed 960 down, with tags 10001 to 10009.
		for (int i = 0; i < 9; i++) {
			buttonSortList.add(i, getBaseActivity().getResourceUtil()
					.getButtonSprite("button/sort/" + (i + 1) + ".png",
							"button/sort/" + (i + 1) + "P.png"));
			buttonSortList.get(i).setTag(i + 10001);
			buttonSortList.get(i).setPosition(edtx, edty + 960);
			buttonSortList.get(i).setZIndex(801);
			buttonSortList.get(i).setOnClickListener(this);
			attachChild(buttonSortList.get(i));
			registerTouchArea(buttonSortList.get(i));
			edtx = edtx + 170;
			if (500 < edtx) {
				edtx = 20;
				edty = edty + 80;
			}
		}
	}

	/***
	 * クエスト進行状況チェック。
	 * 
	 * @param questDifficulty
	 */
	private boolean progressCheck(int questDifficulty) {
		// Returns true only when the highest cleared quest_id for this difficulty and targetAreaId
		// is at least targetQuestId. No rows gives false.
		String sql = "SELECT u.quest_id FROM user_quest_t u WHERE u.diff="
				+ questDifficulty + " AND u.area_id=" + targetAreaId
				+ " ORDER BY u.quest_id DESC";

		logD(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			// moveToFirst is false on an empty result, so the check falls through to false.
			if (c.moveToFirst()) {
				if (targetQuestId <= c.getInt(0)) {
					return true;
				}
			}
			return false;
		} finally {
			// c stays null if rawQuery throws, hence the guard before close.
			if (c != null) {
				c.close();
			}
		}

	}

	/***
	 * 指定クエスト以降のクリア記録があるかチェックする。
	 * 
	 * @param AreaId
	 * @param QuestId
	 * @param Diff
	 */
	private boolean questClearCheck(int AreaId, int QuestId, int Diff) {
		// True if any row for the area and difficulty has quest_id at least QuestId. For example,
		// QuestId 3 matches a stored 5 but not a 2.
		String sql = "SELECT u.quest_id FROM  user_quest_t u WHERE u.area_id="
				+ AreaId + " AND u.diff=" + Diff + " AND " + QuestId
				+ "<=u.quest_id;";
		logD(sql);
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);

			if (c.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/***
	 * 何画面から遷移したのか判断して戻す。
	 */
	private void searchBack() {
		// Closing and then reopening rebuilds the list under the current search flags. Any other
		// menuMode does nothing.
		if (menuMode == MENU_MODE_UNIT_LIST) {
			menuUnitListClose();
			menuUnitListOpen();
		} else if (menuMode == MENU_MODE_PARTY) {

			menuPartyClose();
			menuPartyOpen();

		} else if (menuMode == MENU_MODE_GACHA_LIST) {

			menuGachaListClose();
			menuGachaListOpen();
		}
	}

	/***
	 * 該当フラグをもとに変更
	 */
	private void searchChanage(int tag) {
		// 切替
		if (tag == 1) {
			// Toggles between 0 and 1. Any non-zero stored value turns into 0.
			if (unitSearchFlg11 == 0) {
				unitSearchFlg11 = 1;
			} else {
				unitSearchFlg11 = 0;
			}
		} else if (tag == 2) {
			if (unitSearchFlg12 == 0) {
				unitSearchFlg12 = 1;
			} else {
				unitSearchFlg12 = 0;
			}
		} else if (tag == 3) {
			if (unitSearchFlg13 == 0) {
				unitSearchFlg13 = 1;
			} else {
				unitSearchFlg13 = 0;
			}
		} else if (tag == 4) {
			if (unitSearchFlg14 == 0) {
				unitSearchFlg14 = 1;
			} else {
				unitSearchFlg14 = 0;
			}
		} else if (tag == 5) {
			if (unitSearchFlg15 == 0) {
				unitSearchFlg15 = 1;
			} else {
				unitSearchFlg15 = 0;
			}
		} else if (tag == 6) {
			if (unitSearchFlg16 == 0) {
				unitSearchFlg16 = 1;
			} else {
				unitSearchFlg16 = 0;
			}
		} else if (tag == 7) {
			if (unitSearchFlg21 == 0) {
				unitSearchFlg21 = 1;
			} else {
				unitSearchFlg21 = 0;
			}
		} else if (tag == 8) {
			if (unitSearchFlg22 == 0) {
				unitSearchFlg22 = 1;
			} else {
				unitSearchFlg22 = 0;
			}
		} else if (tag == 9) {
			if (unitSearchFlg23 == 0) {
				unitSearchFlg23 = 1;
			} else {
				unitSearchFlg23 = 0;
			}
		} else if (tag == 10) {// 4段階でまわす
			// Cycles 0, 1, 2, 3, then back to 0.
			unitSearchFavo++;
			if (3 < unitSearchFavo) {
				unitSearchFavo = 0;
			}
		}
		// クリア
		else if (tag == 11) {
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
		} else if (13 <= tag && tag <= 21) {// 13-21の種別
			// Tags 13 to 21 map to types 1 to 9 (tag 15 gives type 3). Picking the current type
			// again resets it to 0, so at most one type is active.
			int type = tag - 12;

			if (unitSearchType == type) {
				unitSearchType = 0;
			} else {
				unitSearchType = type;
			}

		} else if (tag == 22) {
			if (unitSearchDraw == 0) {
				unitSearchDraw = 1;
			} else {
				unitSearchDraw = 0;
			}
		}

		// データ保存
		editor.putInt("unitSearchFlg11", unitSearchFlg11);
		editor.putInt("unitSearchFlg12", unitSearchFlg12);
		editor.putInt("unitSearchFlg13", unitSearchFlg13);
		editor.putInt("unitSearchFlg14", unitSearchFlg14);
		editor.putInt("unitSearchFlg15", unitSearchFlg15);
		editor.putInt("unitSearchFlg16", unitSearchFlg16);
		editor.putInt("unitSearchFlg21", unitSearchFlg21);
		editor.putInt("unitSearchFlg22", unitSearchFlg22);
		editor.putInt("unitSearchFlg23", unitSearchFlg23);
		editor.putInt("unitSearchFavo", unitSearchFavo);
		editor.putInt("unitSearchType", unitSearchType);
		editor.putInt("unitSearchDraw", unitSearchDraw);
		// All twelve values are written on every call, even for a tag that matched no branch.
		// commit writes synchronously.
		editor.commit();

		// Any change to the search conditions clears the party change flag.
		partyNowFlg = false;
	}

    /**
     * Reverses searchListOpen. The search buttons are disposed here and buttonSearchList is set to
     * null, so nothing may read it until searchListOpen runs again.
     */
    private void searchListClose() {
        hideCartain.detachSelf();
        // This uses the same menuMode 401 test as searchListOpen, so the main buttons are
        // re-registered only in the modes where they were unregistered.
        if (menuMode != MENU_MODE_PARTY){
            for (int i = 0; i < buttonNum; i++) { // Re-enable pressing buttons
                this.registerTouchArea(buttonList.get(i));
            }
        }

        // 22 must match the number of buttons searchListOpen adds.
        for (int i = 0; i < 22; i++) {
            this.unregisterTouchArea(buttonSearchList.get(i));
            buttonSearchList.get(i).detachSelf();
            buttonSearchList.get(i).dispose();
        }
        buttonSearchList.clear();
        buttonSearchList = null;
        // Textures are reset only after every search button is disposed. System.gc is only a hint
        // to the runtime.
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
        sortChildren();
        searchListOpenFlg = false;
    }

    /**
     * Rebuilds all 22 search buttons from the current flags on each call. The flag value is part
     * of the file name, e.g. unitSearchFlg11 = 1 loads "button/search/attr1_1.png".
     */
    private void searchListOpen() {
        searchListOpenFlg = true;
        attachChild(hideCartain);
        if (menuMode != MENU_MODE_PARTY){
            for (int i = 0; i < buttonNum; i++) { // Disable pressing buttons
                this.unregisterTouchArea(buttonList.get(i));
            }
        }

        buttonSearchList = new ArrayList<>();
        // Index layout that the loops and tags below depend on: 0-5 attribute, 6-8 rarity, 9
        // favourite, 10 reset, 11 OK, 12-20 type, 21 summon only.
        buttonSearchList.add(0,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/attr1_" + unitSearchFlg11 + ".png",
                        "button/search/attr1_" + unitSearchFlg11 + ".png"));
        buttonSearchList.add(1,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/attr2_" + unitSearchFlg12 + ".png",
                        "button/search/attr2_" + unitSearchFlg12 + ".png"));
        buttonSearchList.add(2,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/attr3_" + unitSearchFlg13 + ".png",
                        "button/search/attr3_" + unitSearchFlg13 + ".png"));
        buttonSearchList.add(3,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/attr4_" + unitSearchFlg14 + ".png",
                        "button/search/attr4_" + unitSearchFlg14 + ".png"));
        buttonSearchList.add(4,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/attr5_" + unitSearchFlg15 + ".png",
                        "button/search/attr5_" + unitSearchFlg15 + ".png"));
        buttonSearchList.add(5,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/attr6_" + unitSearchFlg16 + ".png",
                        "button/search/attr6_" + unitSearchFlg16 + ".png"));
        buttonSearchList.add(6,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/rare1_" + unitSearchFlg21 + ".png",
                        "button/search/rare1_" + unitSearchFlg21 + ".png"));
        buttonSearchList.add(7,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/rare2_" + unitSearchFlg22 + ".png",
                        "button/search/rare2_" + unitSearchFlg22 + ".png"));
        buttonSearchList.add(8,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/rare3_" + unitSearchFlg23 + ".png",
                        "button/search/rare3_" + unitSearchFlg23 + ".png"));
        buttonSearchList.add(9,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/favo_" + unitSearchFavo + ".png",
                        "button/search/favo_" + unitSearchFavo + ".png"));
        buttonSearchList.add(10,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/reset.png",
                        "button/search/resetP.png"));
        buttonSearchList.add(11,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/ok.png",
                        "button/search/okP.png"));
        buttonSearchList.add(12,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_1.png",
                        "button/search/type_1.png"));
        buttonSearchList.add(13,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_2.png",
                        "button/search/type_2.png"));
        buttonSearchList.add(14,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_3.png",
                        "button/search/type_3.png"));
        buttonSearchList.add(15,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_4.png",
                        "button/search/type_4.png"));
        buttonSearchList.add(16,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_5.png",
                        "button/search/type_5.png"));
        buttonSearchList.add(17,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_6.png",
                        "button/search/type_6.png"));
        buttonSearchList.add(18,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_7.png",
                        "button/search/type_7.png"));
        buttonSearchList.add(19,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_8.png",
                        "button/search/type_8.png"));
        buttonSearchList.add(20,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_9.png",
                        "button/search/type_9.png"));
        buttonSearchList.add(21,
                getBaseActivity().getResourceUtil().getButtonSprite("button/search/type_0.png",
                        "button/search/type_0.png"));

        // Attribute buttons, X:28, +84 (one line)
        int xPos = 28;
        // This gives x = 28, 112, 196, 280, 364, 448 at y 420.
        for (int i = 0; i < 6; i++) {
            buttonSearchList.get(i).setPosition(xPos, 420);
            xPos += 84;
        }

        // Rarity buttons, X:70, +140 (one line)
        xPos = 70;
        // This gives x = 70, 210, 350 at y 530.
        for (int i = 6; i < 9; i++) {
            buttonSearchList.get(i).setPosition(xPos, 530);
            xPos += 140;
        }

        // Type buttons and summon only button, X:58, +90 (two lines)
        xPos = 58;
        int yPos = 110;
        // Indices 12-16 form the first row at y 110 (x 58 to 418). Indices 17-21 form the second
        // row at y 200.
        for (int i = 12; i < 22; i++) {
            // Set the position
            buttonSearchList.get(i).setPosition(xPos, yPos);
            // Set the transparency
            if (i == 21) { // Summon only button
                if (unitSearchDraw == 1) {
                    buttonSearchList.get(i).setAlpha(1.0f);
                } else {
                    buttonSearchList.get(i).setAlpha(0.6f); // unselected
                }
            } else { // Type button
                // Index i stands for type i - 11, so index 12 is type 1 and index 20 is type 9.
                // Only the selected type is drawn fully opaque.
                if (unitSearchType == i - 11) {
                    buttonSearchList.get(i).setAlpha(1.0f);
                } else {
                    buttonSearchList.get(i).setAlpha(0.6f); // unselected
                }
            }
            // Placement method
            xPos += 90;
            // The wrap comes after the += 90, so index 17 starts the second row at x 58.
            if (i == 16) {
                xPos = 58;
                yPos = 200;
            }
        }

        buttonSearchList.get(9).setPosition(238.0f, 310.0f); // Favorite
        buttonSearchList.get(10).setPosition(60.0f, 660.0f); // Reset
        buttonSearchList.get(11).setPosition(320.0f, 660.0f); // OK

        for (int i = 0; i < 22; i++) {
            if (i == 11) { // OK button
                // OK gets its own tag. Every other button gets 30001 + index, e.g. favourite 30010
                // and reset 30011; 30012 is never assigned.
                buttonSearchList.get(i).setTag(99999989);
            } else { // Search buttons
                buttonSearchList.get(i).setTag(30001 + i);
            }

            buttonSearchList.get(i).setZIndex(801);
            buttonSearchList.get(i).setOnClickListener(this); // onClickListener
            attachChild(buttonSearchList.get(i));
            registerTouchArea(buttonSearchList.get(i));
        }

        // Z indices set above only take effect once the children are re-sorted.
        sortChildren();
    }

    /**
     * Makes the "search active" button opaque when any filter is set. It never lowers the alpha.
     */
    private void searchNowButtonDisplay() {
        if (unitSearchFlg11 != 0 || unitSearchFlg11 != 0 || unitSearchFlg12 != 0 ||
                unitSearchFlg13 != 0 || unitSearchFlg14 != 0 || unitSearchFlg15 != 0 ||
                unitSearchFlg16 != 0 || unitSearchFlg21 != 0 || unitSearchFlg22 != 0 ||
                unitSearchFlg23 != 0 || unitSearchFavo != 0 || unitSearchType != 0 ||
                unitSearchDraw != 0) {
            searchNowButton.setAlpha(1.0f);
        }
    }

    /**
     * In-place Fisher-Yates shuffle using rnd. Arrays of length 0 or 1 are returned untouched.
     */
    private void shuffleArray(final int[] arrayList) {
        final int length = arrayList.length;

        if (length <= 1)
            return;

        for (int i = length - 1; i > 0; --i) {
            // The bound is inclusive of i, so an element may stay where it is.
            final int j = rnd.nextInt(i + 1);
            // swap(list, i, j)
            final int temp = arrayList[j];
            arrayList[j] = arrayList[i];
            arrayList[i] = temp;
        }
    }

    /**
     * Only sort kinds 0-9 are stored. Any other value is silently ignored and the previous sort
     * stays. commit() writes synchronously.
     */
    private void sortChanage(int targetSortUnitList) {
        if (targetSortUnitList >= 0 && targetSortUnitList <= 9) {
            this.sortUnitList = targetSortUnitList;
            editor.putInt("sortUnitList", targetSortUnitList);
            editor.commit();
        }
    }

    /**
     * Reverses sortListOpen by moving the 9 sort buttons back down 960. Calls must alternate with
     * sortListOpen, or the offsets add up.
     */
    private void sortListClose() {
        hideCartain.detachSelf();
        if (menuMode != MENU_MODE_PARTY){
            for (int i = 0; i < buttonNum; i++) { // Re-enable pressing buttons
                registerTouchArea(buttonList.get(i));
            }
        }

        for (int i = 0; i < 9; i++) { // Sort list of buttons
            buttonSortList.get(i).setY(buttonSortList.get(i).getY() + 960);
        }

        // Action button 9 is parked at y 960 while the list is closed.
        buttonActionList.get(9).setPosition(0, 960);
        sortChildren();
        sortListOpenFlg = false;
    }

    /**
     * Shows the sort list by lifting its 9 buttons 960 and placing action button 9 at (450, 430).
     */
    private void sortListOpen() {
        sortListOpenFlg = true;
        attachChild(hideCartain);
        if (menuMode != MENU_MODE_PARTY){
            for (int i = 0; i < buttonNum; i++) { // Disable pressing buttons
                unregisterTouchArea(buttonList.get(i));
            }
        }

        for (int i = 0; i < 9; i++) { // Sort list of buttons
            buttonSortList.get(i).setY(buttonSortList.get(i).getY() - 960);
        }

        buttonActionList.get(9).setPosition(450, 430);
        sortChildren();
    }

    /**
     * Recomputes hp, atk, range and cost for one owned unit and writes them back. A token of 0
     * does nothing.
     */
    private void statusCalculate(int unitToken) {

        float[] statusF = new float[6];
        int[] statusI = new int[6];

        for (int i = 0; i < 6; i++) {
            statusF[i] = 0;
            statusI[i] = 0;
        }

        if (unitToken != 0) { // Skip if no unit
            // The LEFT OUTER JOIN keeps the unit row even without a master row.
            String query = "SELECT u.lv, u.equip_1, u.equip_2, m.hp, m.atk, m.range, m.cost, m.hp_ex, m.atk_ex, m.cost_ex FROM user_unit_t u LEFT OUTER JOIN unit_m m ON " +
                    "u.unit_id=m.unit_id WHERE u.unit_id=" + unitToken;
            logD(query);
            Cursor cursor = null; // コマンドカーソル

            boolean readSuccessFlg = false;

            try {
                cursor = db.rawQuery(query, null);

                // When the unit has no row, an alert is shown and readSuccessFlg stays false, so
                // no UPDATE runs.
                if (cursor.moveToFirst()) {

                    int unitLevel = cursor.getInt(0);

                    // Get the member of status and status member of equipment
                    if (unitLevel == 90) { // Max of level
                        statusF[0] = cursor.getInt(7);
                        statusF[1] = cursor.getInt(8);
                        statusF[3] = cursor.getInt(9);
                    } else { // Ordinary
                        // All operands are ints, so division truncates before floor. For example,
                        // hp 1000 at level 40 gives 500 + 1000*40/80/2 = 750, and at level 80
                        // gives 1000. The product is computed in int.
                        statusF[0] = (int) Math.floor(cursor.getInt(3) / 2)
                                + (int) Math.floor(cursor.getInt(3) * unitLevel / 80 / 2);
                        statusF[1] = (int) Math.floor(cursor.getInt(4) / 2)
                                + (int) Math.floor(cursor.getInt(4) * unitLevel / 80 / 2);
                        statusF[3] = cursor.getInt(6);
                    }
                    // Range comes from the master row at every level.
                    statusF[2] = cursor.getInt(5);
                    statusF[4] = cursor.getInt(1);
                    statusF[5] = cursor.getInt(2);

                    readSuccessFlg = true;

                } else {
                    popAlert("データ取得エラー", "statusCalculate_1\nデータ読み込みに失敗しました。\n" +
                            "大変申し訳ありませんが、\nアプリを再起動してください。");
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Round numbers
            int[] statusRound = new int[4];

            // Only the first four values are written. The equipment ids in slots 4 and 5 are not
            // rounded or stored.
            for (int i = 0; i < 4; i++) {
                statusRound[i] = Math.round(statusF[i]);
                // Negative results are clamped to 0.
                if (statusRound[i] < 0) statusRound[i] = 0;
            }

            // Write the calculated status back to the DB
            if (readSuccessFlg) {
                // tmpStr is shared, so it is cleared before reuse.
                tmpStr.setLength(0);
                tmpStr.append("UPDATE user_unit_t SET");
                tmpStr.append("  hp=");
                tmpStr.append(statusRound[0]);
                tmpStr.append(", atk=");
                tmpStr.append(statusRound[1]);
                tmpStr.append(", range=");
                tmpStr.append(statusRound[2]);
                tmpStr.append(", cost=");
                tmpStr.append(statusRound[3]);
                tmpStr.append(" WHERE unit_id=");
                tmpStr.append(unitToken);
                String sql = tmpStr.toString();
                logD(sql);
                db.execSQL(sql);
            }
        }
    }

    /**
     * Target unit of scrolling process
     *
     * @param flg true to move forward, false to move back
     */
    private void targetUnitIdScroll(boolean flg) {
        pageMoveSound.play();
        effectExeFlg = true; // Flag effect is running
        // Restarts the counter the scroll effect is timed with.
        updateHandlerCount = 0;
        updateHandlerUnitScrollFlg = true;


        boolean firstFlg = false; // Target unit is the first of the list
        boolean scrollFlg = false; // Target unit found while moving forward

        // Holds the starting unit, because the backward scan overwrites targetUnitId as it goes.
        int tmpInt = targetUnitId;
        int prevTmp = 0; // Previous unit of the list
        int firstTmp = 0; // First unit of the list

        String query;
        // Mode 503 scrolls through every master unit with a non-zero rarity, owned or not. Other
        // modes scroll only owned units.
        if (menuMode == MENU_MODE_GACHA_LIST_DETAIL){
            query = "SELECT m.unit_id, m.rare FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id<>0 AND m.rare<>0";
        }else {
            query = "SELECT u.unit_id FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id<>0";
        }
        query += this.getSearchString() + " ORDER BY " + this.getSortString();
        logD(query);
        Cursor cursor = null; // Command cursor
        try {
            cursor = db.rawQuery(query, null);

            while (cursor.moveToNext()) {
                // First unit
                if (firstTmp == 0) {
                    firstTmp = cursor.getInt(0);
                    if (targetUnitId == firstTmp) {
                        firstFlg = true;
                    }
                }
                // Scroll
                if (flg) { // Forward
                    if (scrollFlg) {
                        targetUnitId = cursor.getInt(0);
                        scrollFlg = false; // Next unit found, no wrap to the first
                        break;
                    } else if (targetUnitId == cursor.getInt(0)) {
                        scrollFlg = true;
                    }
                } else { // Back
                    // The start was the first unit, so each later row overwrites the target and
                    // the last row wins.
                    if (firstFlg) { // Wrap to the last unit
                        targetUnitId = cursor.getInt(0);
                        continue;
                    }
                    if (prevTmp != 0) {
                        targetUnitId = prevTmp;
                    }
                    // On reaching the start, targetUnitId already holds the row before it.
                    if (tmpInt == cursor.getInt(0)) {
                        break;
                    }
                    prevTmp = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // scrollFlg is still set only if the start was the last row, so the target wraps to the
        // first.
        if (scrollFlg && firstTmp != 0) { // When the end of the list first
            targetUnitId = firstTmp;
        }
    }

    /**
     * Shows a tips box with a new Text on each call. Action button 10 moves into view and buttons
     * 11 and 12 are parked at y 960.
     */
    private void tipsOpen(String text) {

        confirmBox.setPosition(10, 140);
        attachChild(confirmBox);

        informationText = new Text(68, 220, fontWhiteMiddle, text,
                new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        informationText.setZIndex(722);
        attachChild(informationText);
        informationTextFlg = true;

        // Place the action buttons
        buttonActionList.get(10).setPosition(170, 660);
        buttonActionList.get(11).setPosition(0, 960);
        buttonActionList.get(12).setPosition(0, 960);
        sortChildren();

    }

    private void titleClose() {
        titleBox.detachSelf();
        titleText.detachSelf();
    }

    private void titleOpen(String text, int segment) {
        // Add title
        titleBox.setPosition(6, 84 + segment);
        attachChild(titleBox);
        // The text is created at x 0 because its width is known only after creation. It is then
        // centred on x 186, e.g. width 100 gives x 136.
        titleText = new Text(0, 87 + segment, fontWhiteMiddle, text,
                new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        titleText.setX(186 - (titleText.getWidth() / 2));
        titleText.setZIndex(302);
        attachChild(titleText);
        titleBoxFlg = true;
    }

    /**
     * Linear scan of TOKEN_LIST. Returns false for an empty list.
     */
    private boolean tokenSearch(int value) {
        for (int i = 0; i < TOKEN_LIST.length; i++) {
            if (TOKEN_LIST[i] == value) return true;
        }
        return false;
    }

    /**
     * Grants 30000 stones once. After the grant, userEtc2 is 1, so later calls do nothing.
     */
    private void twitterRewardExe() {
        if (userEtc2 < 1) {
            userEtc2 = 1;
            userStone = userStone + 30000;
            // 報酬を追加
            String sql = "UPDATE user_t SET user_stone=" + userStone + ", user_etc_2=" + userEtc2;
            logD(sql);
            db.execSQL(sql);
        }
    }

    /**
     * Inserts 300 - i rows of random values in 0-9999, e.g. i = 250 adds 50 rows. With i >= 300
     * nothing is inserted.
     */
    private void unitDischargeAdd(int i) {
        // start a transaction
        db.beginTransaction();
        try {
            String sql;
            for (; i < 300; i++) {
                sql = "INSERT INTO discharge_t (rare, discharge_no) VALUES " +
                        "(" + rnd.nextInt(10000) + ", " + rnd.nextInt(10000) + ");";
                logD(sql);
                db.execSQL(sql);
            }
            // mark the transaction successful (committed in endTransaction)
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Textures are reset only after both sprites are detached.
     */
    private void unitIllustClose() {
        unitIllust.detachSelf();
        unitRankImg.detachSelf();
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    private void unitIllustOpen(int y) {

        //ランダムユニットのイラスト＆ランクアイコン表示
        Cursor unitCursor = null;
        // A unit id of 0 means no unit was found. In that case the illustration falls back to
        // chara/0_1.png.
        int openRank = 0, openUnitId = 0, openRare = 0, openImgNo = 1;

        try {
            unitCursor = db.rawQuery("SELECT u.unit_id, u.rank, m.rare, u.etc_4 " +
                    "FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.etc_2=1 ORDER BY RANDOM();", null);

            // The rows come back in random order, so the first row is a random pick.
            if (unitCursor.moveToFirst()) {//etc_2=1のユニットを優先してランダム
                openUnitId = unitCursor.getInt(0);
                openRank = unitCursor.getInt(1);
                openRare = unitCursor.getInt(2);
                openImgNo = unitCursor.getInt(3);
            }
        } finally {
            if (unitCursor != null) {
                unitCursor.close();
            }
        }

        //該当なしなら全ユニットからランダム
        if (openUnitId == 0) {

            try {
                unitCursor = db.rawQuery("SELECT u.unit_id, u.rank, m.rare, u.etc_4 " +
                        "FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id ORDER BY RANDOM();", null);

                if (unitCursor.moveToFirst()) {
                    openUnitId = unitCursor.getInt(0);
                    openRank = unitCursor.getInt(1);
                    openRare = unitCursor.getInt(2);
                    openImgNo = unitCursor.getInt(3);
                }
            } finally {
                if (unitCursor != null) {
                    unitCursor.close();
                }
            }
        }

        String openStr;
        // tmpStr is a shared buffer, so it must be cleared before every new string is built.
        tmpStr.setLength(0);

        if (openUnitId == 0) {
            tmpStr.append("chara/0_1.png");
        } else {
            tmpStr.append("chara/");
            tmpStr.append(openUnitId);
            tmpStr.append("_");

            // Image number 9 is replaced with the random background index rndImgNo.
            if (openImgNo == 9) {
                openImgNo = rndImgNo;
            }

            tmpStr.append(openImgNo);
            tmpStr.append(".png");
        }
        openStr = tmpStr.toString();

        unitIllust = getBaseActivity().getResourceUtil().getSprite(openStr);
        unitIllust.setPosition(0, y);
        unitIllust.setZIndex(351);
        attachChild(unitIllust);

        tmpStr.setLength(0);
        tmpStr.append("rank/");
        tmpStr.append(openRare);
        tmpStr.append("_");
        tmpStr.append(openRank);
        tmpStr.append(".png");

        openStr = tmpStr.toString();

        unitRankImg = getBaseActivity().getResourceUtil().getSprite(openStr);
        // The rank icon is placed at x 452, 756 px below the top of the illustration.
        unitRankImg.setPosition(452, y + 756);
        unitRankImg.setZIndex(352);
        attachChild(unitRankImg);

    }

    //ユニット強化確認画面共通（対象はtargetUnitId）
    private void unitLvConfirmOpen() {

        unitLvConfirmFlg = true;//ユニット強化確認画面起動
        Cursor cursor = null;
        String sql = "SELECT u.max_lv, u.lv, m.rare, m.hp_ex, m.atk_ex, m.cost_ex " +
                "FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id=" +
                targetUnitId;

        // If no row is found, all values stay 0, so maxlv <= lv holds and the max-level message is
        // shown.
        int maxlv = 0, lv = 0, costExplosion = 0, rare = 0, atk = 0, hp = 0;

        try {
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {//現在のlvと最大lvを取得
                maxlv = cursor.getInt(0);
                lv = cursor.getInt(1);
                rare = cursor.getInt(2);
                hp = cursor.getInt(3);
                atk = cursor.getInt(4);
                costExplosion = cursor.getInt(5);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The division happens in integer arithmetic before Math.floor, so the cost is (lv+1)³ −
        // lv³ divided by 8 and truncated. For example, lv 10 gives (1331 − 1000) / 8 = 41, and lv
        // 0 gives 1 / 8 = 0, which the next check raises to 1.
        int upCost = (int) Math.floor(((lv + 1) * (lv + 1) * (lv + 1) - (lv * lv * lv)) / 8);

        if (upCost < 1) {
            upCost = 1;
        }

        tmpStr.setLength(0);

        // Level 80 is tested before maxlv, so the limit-break text is shown even when 80 is the
        // unit's maximum.
        if (lv == 80) {

            int limitCost = 0;

            // The limit-break cost depends on rare: 1 costs 3000, 2 costs 10000, and any other
            // value costs 30000. unitLvUpExe uses the same table.
            if (rare == 1) {
                limitCost = 3000;
            } else if (rare == 2) {
                limitCost = 10000;
            } else {
                limitCost = 30000;
            }

            tmpStr.append("■現在Lv：");
            tmpStr.append(lv);

            tmpStr.append("\n\n");
            tmpStr.append(String.format("%,d", limitCost));

            tmpStr.append("Ｇを消費して\n対象カードを極限突破します。\n\n▽極限突破時ステータス\n・HP  ");

            tmpStr.append(hp);

            tmpStr.append("\n・ATK ");

            tmpStr.append(atk);

            tmpStr.append("\n・EN  ");

            tmpStr.append(costExplosion);

            tmpStr.append("\n\n▽所持金：");

            tmpStr.append(String.format("%,d", userMoney));

            tmpStr.append("Ｇ\nよろしいですか？");

        } else if (maxlv <= lv) {//最大レベル到達済みの場合
            tmpStr.append("\n\n選択中のカードは\n最大レベルに到達しました。");

        } else {
            tmpStr.append("■現在Lv：");
            tmpStr.append(lv);

            tmpStr.append("\n\n");
            tmpStr.append(String.format("%,d", upCost));

            tmpStr.append("Ｇを消費して\n対象カードのレベルを強化します。\n\n▽所持金：");

            tmpStr.append(String.format("%,d", userMoney));

            tmpStr.append("Ｇ\nよろしいですか？");

        }

        informationOpen(tmpStr.toString(), true, true, 0);

        // The buttons at 11, 12 and 15 are set for each case, and (0, 960) is where a button is
        // parked when it isn't used. Button 20 is only placed in the max-level case.
        if (lv == 80) {//極限突破パターン

            buttonActionList.get(11).setPosition(280, 580);
            buttonActionList.get(12).setPosition(60, 580);
            buttonActionList.get(15).setPosition(0, 960);

        } else if (maxlv <= lv) {//80以外最大レベルパターン

            buttonActionList.get(11).setPosition(0, 960);
            buttonActionList.get(12).setPosition(0, 960);
            buttonActionList.get(15).setPosition(0, 960);
            buttonActionList.get(20).setPosition(170, 600);

        } else {//80以外1段階強化パターン

            buttonActionList.get(11).setPosition(280, 580);
            buttonActionList.get(12).setPosition(60, 580);
            buttonActionList.get(15).setPosition(170, 680);

        }
    }//ユニット強化確認画面共通終了

    //ユニット強化実行
    private void unitLvUpExe(int exeLv) {

        Cursor cursor = null;
        String sql = "SELECT u.max_lv, u.lv, m.rare FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id=" +
                targetUnitId;//選択ユニットのデータを取得

        // If no row is found, lv 0 and maxlv 60 are used.
        int maxlv = 60, lv = 0, afterLv = 0, rare = 0;

        try {
            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {//現在のlvと最大lvを取得
                maxlv = cursor.getInt(0);
                lv = cursor.getInt(1);
                afterLv = lv;
                rare = cursor.getInt(2);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        boolean limitCheck = true;

        // Level 80 is let through even when it is at or above maxlv, because from 80 the only
        // action is the limit break.
        if (maxlv <= lv && lv != 80) {//レベルが最大以上の場合
            cancellSound.play();
        } else {

            if (lv != 80) {
                // Tries up to exeLv levels, one at a time. Each level's cost comes off userMoney
                // in memory right away. The loop stops early when a level can't be paid for or
                // when maxlv is reached.
                for (int i = lv; i < lv + exeLv; i++) {
                    int upCost = (int) Math.floor(((i + 1) * (i + 1) * (i + 1) - (i * i * i)) / 8);

                    if (upCost < 1) {//最低補正
                        upCost = 1;
                    }

                    if (userMoney >= upCost) {//所持金からコスト引き算
                        userMoney -= upCost;

                        if (maxlv <= i + 1) {//最大lvの場合確認
                            afterLv = i + 1;
                            break;
                        } else {
                            afterLv = i + 1;
                        }
                    } else {
                        break;
                    }
                }

                // Nothing is written or played as a level-up unless at least one level was
                // actually gained.
                limitCheck = afterLv != lv;//1段階以上強化できたか
            } else {

                int limitCost = 0;

                if (rare == 1) {
                    limitCost = 3000;
                } else if (rare == 2) {
                    limitCost = 10000;
                } else {
                    limitCost = 30000;
                }

                // A limit break sets both lv and max_lv to 90, so the unit can't go past 90.
                if (limitCost <= userMoney) {//所持金からコスト引き算
                    userMoney -= limitCost;
                    afterLv = 90;
                    maxlv = 90;
                } else {
                    limitCheck = false;
                }
            }

            if (limitCheck) {//所持金からレベルアップ

                unitGrowSound.play();

                // The money update and the unit update are committed together. If either fails,
                // the transaction ends without being marked successful.
                db.beginTransaction();

                try {
                    sql = "UPDATE user_t SET user_money=" + userMoney;//所持金をセット
                    logD(sql);
                    db.execSQL(sql);

                    sql = "UPDATE user_unit_t SET lv=" + afterLv + ", max_lv=" + maxlv + " WHERE unit_id=" + targetUnitId;
                    logD(sql);
                    db.execSQL(sql);

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }

                statusCalculate(targetUnitId);//レベルアップ後のステータス処理

                // The old money text is detached before a new one is created, so two texts never
                // overlap.
                userMoneyText.detachSelf();
                userMoneyTextOpen();//所持金

                //以下ユニット詳細画面の再読み込み
                informationClose();

                menuUnitDetailClose();

                menuUnitDetailOpen();

                // At 90 there is nothing left to confirm, so the dialog flag is cleared. Otherwise
                // the dialog reopens with the next cost and the new balance.
                if (afterLv == 90) {
                    unitLvConfirmFlg = false;
                } else {
                    unitLvConfirmOpen();
                }

            } else {
                cancellSound.play();
            }
        }
    }

    private void unitStatusUpdate(int openUnitId) {
        String sql = "SELECT u.unit_id FROM user_unit_t u WHERE u.unit_id="
                + openUnitId;//選択ユニットのデータを取得

        logD(sql);
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(sql, null);
            // Stats are only recalculated when the player owns the unit.
            if (cursor.moveToFirst()) {//所持ユニットの場合のみ
                statusCalculate(openUnitId);//ステータス再計算
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //所持金テキスト表示（右寄せ）
    private void userMoneyTextOpen() {
        userMoneyText = new Text(0, 6, fontWhiteMiddle, String.format("%,d", userMoney),
                new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
        // Right-aligns the text at x 518 and puts the "Ｇ" image 52 px left of its left edge. For
        // example, a width of 100 puts the text at 418 and the image at 366.
        userMoneyText.setX(518 - userMoneyText.getWidth());
        userMoneyText.setZIndex(125);
        attachChild(userMoneyText);

        userMoneyImg.setX(466 - userMoneyText.getWidth());//"Ｇ"画像をテキスト左に配置
    }

    public void bgmChange(boolean mute) {
        if (bgmFlg == 1 && !mute) {
            // The 0–100 setting is mapped to 0.0–1.0, so 75 becomes 0.75. The cast to float comes
            // first so the division isn't truncated to 0.
            float volumeNum = (float) bgmVolume / 100;
            if (bgmPlay != null) {
                bgmPlay.setVolume(volumeNum);
            }
        } else {
            if (bgmPlay != null) {
                bgmPlay.setVolume(0);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent pKeyEvent) {

        switch (pKeyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                int eventKeyCode = pKeyEvent.getKeyCode();
                if (eventKeyCode == KeyEvent.KEYCODE_BACK && !endConfirmFlg) {
                    endConfirmOpen();
                }
                break;
            case KeyEvent.ACTION_UP:
                break;
        }

        // Returns false for every key, including Back.
        return false;
    }

    //バックキーなどによる終了確認用
    public void endConfirmOpen() {

        // The flag stops the box and text from being attached a second time while the dialog is
        // already showing.
        if (!endConfirmFlg) {
            endConfirmFlg = true;
            attachChild(endBox);
            attachChild(endText);

            endYes.setY(640);
            endNo.setY(640);

            // Re-sorts the children so the newly attached dialog is drawn according to its
            // z-index.
            sortChildren();
        }
    }

	/**
	 * Steps run in a fixed order: preferences, fonts, database reset and reads, upgrades, UI,
	 * tutorial gating, then the delayed start. Later steps read fields filled by earlier ones.
	 */
	@Override
	public void init() {
        logD("MenuScene_init:nativeHeap_"+Debug.getNativeHeapAllocatedSize()/1024+"KB");

        logD("MenuScene_init_Preferences");
        //データ読み出し
        pre = getBaseActivity().getSharedPreferences("PrefrencesFile", 0);
        editor = pre.edit();
        bgmNo = pre.getInt("bgmNo", 101);
        bgmFlg = pre.getInt("bgmFlg", 1);
        bgmVolume = pre.getInt("bgmVolume", 100);
        soundFlg = pre.getInt("soundFlg", 1);
        soundVolume = pre.getInt("soundVolume", 100);
        targetAreaId = pre.getInt("targetAreaId", 0);
        listPageArea = pre.getInt("listPageArea", 0);

        partyNo = pre.getInt("partyNo",1);
        sortUnitList = pre.getInt("sortUnitList", 1);
        unitSearchFlg11 = pre.getInt("unitSearchFlg11", 0);
        unitSearchFlg12 = pre.getInt("unitSearchFlg12", 0);
        unitSearchFlg13 = pre.getInt("unitSearchFlg13", 0);
        unitSearchFlg14 = pre.getInt("unitSearchFlg14", 0);
        unitSearchFlg15 = pre.getInt("unitSearchFlg15", 0);
        unitSearchFlg16 = pre.getInt("unitSearchFlg16", 0);
        unitSearchFlg21 = pre.getInt("unitSearchFlg21", 0);
        unitSearchFlg22 = pre.getInt("unitSearchFlg22", 0);
        unitSearchFlg23 = pre.getInt("unitSearchFlg23", 0);
        unitSearchFavo = pre.getInt("unitSearchFavo", 0);
        unitSearchType = pre.getInt("unitSearchType", 0);
        unitSearchDraw = pre.getInt("unitSearchDraw", 0);
        autoHoldFlg = pre.getInt("autoHoldFlg", 1);
        goldAttr = pre.getInt("goldAttr", 1);
        // goldAttr is clamped to at least 1.
        if(goldAttr < 1){ goldAttr=1;}

        shanhaiNo = pre.getInt("shanhaiNo", 1);
        // shanhaiNo is clamped to at least 1.
        if(shanhaiNo <= 0){shanhaiNo=1;}
        // Picks 1 or 2.
        rndImgNo = rnd.nextInt(2) + 1;

        guidanceParty = pre.getInt("guidanceParty", 0);
        guidanceDifficult = pre.getInt("guidanceDifficult", 0);

        bgmChange(false);
        soundChange(false);

        //フォントイニシャライズ
        droidFontTexture1 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        this.fontWhiteSmall = FontFactory.create(getBaseActivity().getFontManager(), droidFontTexture1, getBaseActivity().getResourceUtil().getTypeface(),
                18, true, Color.rgb(255, 255, 255));
        this.fontWhiteSmall.load();
        droidFontTexture2 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        this.fontWhiteMiddle = FontFactory.create(getBaseActivity().getFontManager(), droidFontTexture2, getBaseActivity().getResourceUtil().getTypeface(),
                24, true, Color.rgb(255, 255, 255));
        this.fontWhiteMiddle.load();

        // One cursor is reused across several queries. Each use is closed in its own finally
        // block.
        Cursor cursor = null;
        // Makes sure battle rows 1 and 2 exist before they are cleared below. An UPDATE on a
        // missing row changes nothing.
        for(int i=1; i <= 2; i++) {
            String sql = "SELECT u.data FROM user_battle_t u WHERE u.user_battle_id="+i;
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                if (!cursor.moveToFirst()) {
                    // Stores the text 'NULL', not SQL NULL, matching the value written by the
                    // clears below.
                    db.execSQL("INSERT INTO user_battle_t VALUES ("+i+", 'NULL');");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Each menu entry resets quest state and empties both battle slots.
        db.execSQL("UPDATE user_t SET user_quest_id=0, user_quest_status=1;");
        db.execSQL("UPDATE user_battle_t SET data='NULL' WHERE user_battle_id=1;");
        db.execSQL("UPDATE user_battle_t SET data='NULL' WHERE user_battle_id=2;");

        // The cursor indexes below follow this column order. Index 0 (user_id) is not read.
        String sql1 = "SELECT u.user_id, u.user_code, u.user_password, u.user_name, u.user_money, u.user_stone, u.user_ap, u.user_bp, u.user_pre_ap_time, u.user_pre_ap_stamp, u.user_difficult, " +
                "u.user_quest_id, u.user_quest_status, u.user_demo_no, u.user_gacha_pt, u.user_etc_1, u.user_etc_2, u.user_etc_3, u.user_etc_4, u.user_etc_5, u.user_etc_6, u.user_etc_7, u.user_etc_8, u.user_etc_9 FROM user_t u";
        logD(sql1);
        try {
            cursor = db.rawQuery(sql1, null);
            if (cursor.moveToFirst()) {
                userCode = cursor.getString(1);
                // The stored texts "null" and "empty" are replaced with display placeholders.
                if(userCode.equals("null")){ userCode = "なし";}
                userPass = cursor.getString(2);
                if(userPass.equals("null")){ userPass = "なし";}
                userName = cursor.getString(3);
                if(userName.equals("empty")){ userName = "　";}
                userMoney = cursor.getInt(4);
                userStone = cursor.getInt(5);
                userAp = cursor.getInt(6);
                userBp = cursor.getInt(7);
                userPreApTime = cursor.getString(8);
                userPreApStamp = cursor.getInt(9);
                userDifficult = cursor.getInt(10);
                userQuestId = cursor.getInt(11);
                userQuestStatus = cursor.getInt(12);
                userDemoNo = cursor.getInt(13);
                userGachaPt = cursor.getInt(14);
                userEtc1 = cursor.getInt(15);
                userEtc2 = cursor.getInt(16);
                userEtc3 = cursor.getInt(17);
                userEtc4 = cursor.getInt(18);
                userEtc5 = cursor.getInt(19);
                userEtc6 = cursor.getInt(20);
                userEtc7 = cursor.getInt(21);
                userEtc8 = cursor.getInt(22);
                userEtc9 = cursor.getInt(23);
            } else {
                popAlert("データ取得エラー", "user_t\nデータ読み込みに失敗しました。\n大変申し訳ありませんが、\nアプリを再起動してください。");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String sql2 = "SELECT COUNT(u.unit_id) FROM user_unit_t u WHERE u.unit_id<>0";
        logD(sql2);
        try {
            cursor = db.rawQuery(sql2, null);
            if (cursor.moveToFirst()) {
                unitNum = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        mugenSet();
        // Once the final stage is cleared, a saved selection of the old area is moved to the
        // replacement area, and its list label is renamed. The mapping is 9→14, 11→15, 10→16 and
        // 8→17.
        if(questClearCheck(9, 9200, 3)){
            endTowerFlg = true;
            if(targetAreaId == 9){ targetAreaId=14; }
            areaList[9] = "ヘブンズアリーナ";
        }
        // Runs between the tower check and the raid/colosseum checks. Keep this order.
        arenaSet();
        if(questClearCheck(11, 11200, 3)){
            endRaidFlg = true;
            if(targetAreaId == 11){ targetAreaId=15; }
            areaList[11] = "エクストラレイド";
        }
        if(questClearCheck(10, 10200, 3)){
            endColosseumFlg = true;
            if(targetAreaId == 10){ targetAreaId=16; }
            areaList[10] = "ワールドコロッセオ";
        }
        if(questClearCheck(8, 8200, 1)){
            endRogueFlg = true;
            if(targetAreaId == 8){ targetAreaId=17; }
            if (userEtc7 == 1){
                areaList[8] = "アビスゲート【挑戦済】";
            }else{
                areaList[8] = "アビスゲート【月１回限定】";
            }
        }

        // Runs after the abyss label has been chosen above.
        abyssSet(false);
        if(unitNum != 0) {
            db.execSQL("UPDATE user_unit_t SET etc_3=0;");
        }
        // The next acquisition number is the highest existing get_no plus one. For example, a max
        // of 57 gives 58. With no units, newUnitNo is left unchanged.
        String sql3 = "SELECT u.get_no FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.get_no DESC;";
        try {
            cursor = db.rawQuery(sql3, null);
            if (cursor.moveToFirst()) {
                newUnitNo = cursor.getInt(0) + 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only the first matching row is checked. This can clear towerSinceFlg but never sets it.
        String sql = "SELECT u.quest_id FROM user_quest_t u WHERE u.area_id=9;";
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                if((cursor.getInt(0) >= 9020)){
                    towerSinceFlg = false;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // tutorialId stays unchanged if area 1 has no row. The gating below depends on this value.
        String sql4 = "SELECT u.quest_id FROM user_quest_t u WHERE u.area_id=1;";
        Cursor cursor4 = null;
        logD(sql4);
        try {
            cursor4 = db.rawQuery(sql4, null);
            if (cursor4.moveToFirst()) {
                tutorialId = cursor4.getInt(0);
            }
        } finally {
            if (cursor4 != null) {
                cursor4.close();
            }
        }
        //アップデート
        if(userEtc1 < 34) {
            userEtc1=34;
            // Only players whose area-1 progress has reached 1005 get the 20000 stones.
            if (1005 <= tutorialId) {
                userStone = userStone + 20000;
            }
            // The user_t updates have no WHERE clause, so they touch every row. The read above
            // only uses the first row, so this assumes one user row.
            db.execSQL("UPDATE user_t SET user_stone=" + userStone + ", user_etc_1="+userEtc1);
        }
        if(userEtc1 < 39) {
            userEtc1=39;
            //APとBPに20000追加
            userAp = userAp + 20000;
            userBp = userBp + 20000;
            db.execSQL("UPDATE user_t SET user_ap="+userAp+", user_bp="+userBp+", user_etc_1="+userEtc1);
        }
        // Each of the 18 cleared checks adds 3000 stones and 30000 money. With all cleared that is
        // 54000 stones and 540000 money.
        if(userEtc1 < 56) {
            userEtc1=56;
            if (questClearCheck(2, 2100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(2, 2100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(2, 2100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(3, 3100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(3, 3100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(3, 3100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(4, 4100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(4, 4100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(4, 4100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(5, 5100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(5, 5100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(5, 5100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(6, 6100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(6, 6100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(6, 6100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(7, 7100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(7, 7100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(7, 7100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            db.execSQL("UPDATE user_t SET user_money="+userMoney+", user_stone="+userStone+", user_etc_1="+userEtc1);
        }
        if(userEtc1 < 80) {
            userEtc1=80;
            // The level is saved before the recalculation loop runs, so the recalculation is not
            // repeated on the next entry.
            db.execSQL("UPDATE user_t SET user_etc_1="+userEtc1);
            // 所持ユニット全てのステータスを再計算
            String sql6 = "SELECT u.unit_id FROM user_unit_t u";
            Cursor cursor6 = null;
            try {
                cursor6 = db.rawQuery(sql6, null);
                while(cursor6.moveToNext()){
                    int id = cursor6.getInt(0);
                    statusCalculate(id);
                }
            } finally {
                if (cursor6 != null) {
                    cursor6.close();
                }
            }
        }
        // buttonBottom must hold at least six buttons before the tutorial gating below indexes
        // 2–5.
        objectCreate();
        headerCreate();

        // A player with no units gets the starter cards. The first three fill party 1, slots 0–2.
        if(unitNum <= 0){
            newUnitGet(22811, 1); newUnitGet(22821, 1); newUnitGet(22831, 1);
            newUnitGet(16011, 1); newUnitGet(16021, 1); newUnitGet(16031, 1);
            newUnitGet(18011, 1); newUnitGet(18021, 1);
            db.execSQL("UPDATE user_party_t SET unit_id=22811 WHERE party_no=1 AND sort_no=0;");
            db.execSQL("UPDATE user_party_t SET unit_id=22821 WHERE party_no=1 AND sort_no=1;");
            db.execSQL("UPDATE user_party_t SET unit_id=22831 WHERE party_no=1 AND sort_no=2;");
        }

        int questOpenFlg = pre.getInt("questOpenFlg", 0);

        // One-shot request flag. It is cleared and committed before the quest menu opens, so it
        // fires only once. Otherwise targetAreaId is reset to 0, which overrides the remapping
        // above.
        if(questOpenFlg == 1) {
            editor.putInt("questOpenFlg", 0);
            editor.commit();
            menuQuestOpen();
        }else{
            targetAreaId = 0;
            mypageOpen();
        }

        // Tutorial gating. Buttons still locked get tag 99999981 and alpha 0. Below 1001, buttons
        // 2–5 are hidden. Below 1002, buttons 2, 4 and 5 are hidden. Below 1005, buttons 4 and 5
        // are hidden.
        if(tutorialId < 1001) {
            buttonBottom.get(2).setTag(99999981); buttonBottom.get(2).setAlpha(0);
            buttonBottom.get(3).setTag(99999981); buttonBottom.get(3).setAlpha(0);
            buttonBottom.get(4).setTag(99999981); buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981); buttonBottom.get(5).setAlpha(0);
        }else if(tutorialId < 1002) {
            buttonBottom.get(2).setTag(99999981); buttonBottom.get(2).setAlpha(0);
            buttonBottom.get(4).setTag(99999981); buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981); buttonBottom.get(5).setAlpha(0);
            informationOpen("編成機能が解放されました。\n\n本ゲームではパーティに\n" +
                    "30枚までカードを編成できます。\n\n" +
                    "編成カードは戦闘開始時に6枚、\n" +
                    "ターンごとに1枚ずつ\n" +
                    "ランダムに自陣へ並んでいきます。\n", false, true, 0);
            menuTutorialOpenFlg = true;
        }else if(tutorialId < 1003) {
            buttonBottom.get(4).setTag(99999981);
            buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981);
            buttonBottom.get(5).setAlpha(0);
            informationOpen("管理機能が解放されました。\n管理画面ではカードの強化ができます。\n\n早速レベルを上げてみましょう。", false, true, 0);
            menuTutorialOpenFlg = true;
        }else if(tutorialId < 1005) {
            buttonBottom.get(4).setTag(99999981);
            buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981);
            buttonBottom.get(5).setAlpha(0);
        }else if(userDemoNo == 0) {
            userDemoNo = 1;
            db.execSQL("UPDATE user_t SET user_demo_no=1;");
        }

        int unitDischargeNum = 0;
        String sql5 = "SELECT COUNT(u.discharge_id) FROM discharge_t u";
        try {
            cursor = db.rawQuery(sql5, null);
            if (cursor.moveToFirst()) {
                unitDischargeNum = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The discharge table is topped up whenever it has fewer than 300 rows. The current count
        // is passed in.
        if(unitDischargeNum < 300){
            unitDischargeAdd(unitDischargeNum);
        }

        logD("MenuScene_init_initHandler");
        // Runs once, 2 seconds after init. It fades the curtain, then enables touch and per-frame
        // updates, so input is ignored while the scene is still being built.
        initHandler = new TimerHandler(2, new ITimerCallback() {

            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                cartain.registerEntityModifier( new FadeOutModifier(0.6f));
                MenuScene.this.setOnSceneTouchListener(MenuScene.this);
                registerUpdateHandler(menuUpdateHandler);
                try {
                    // If the asset fails to load, bgmPlay is not replaced and is not assigned
                    // here, so the null check below skips playback when nothing was assigned.
                    bgmPlay = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "music/" + bgmNo + ".mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Applied again now that the music object exists. The call during init ran before
                // any music was loaded.
                MenuScene.this.bgmChange(false);

                if(bgmPlay != null) {
                    bgmPlay.setLooping(true);
                    bgmPlay.play();
                }
                effectExeFlg = false;
            }
        });
        registerUpdateHandler(initHandler);
    }

    /**
     * Taps are routed in a fixed order: a running effect first, then the exit dialog, then each
     * open overlay flag, then the tab bar, and only then the current menuMode screen. The first
     * matching branch wins, so while any dialog flag is set, taps never reach the screen
     * underneath.
     */
    @Override
    public void onClick(ButtonSprite pButtonSprite,
                        float pTouchAreaLocalX, float pTouchAreaLocalY) {
        logD("MenuScene_onClick:" + pButtonSprite.getTag());

        int tmpTag = pButtonSprite.getTag();

        // While an effect is running, every tap does nothing but play the cancel sound, including
        // YES on the exit dialog.
        if(effectExeFlg){
            cancellSound.play();
        }else if(endConfirmFlg){
            if(tmpTag == 99999991){

                //リソース開放
                ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
                //ゲーム終了
                getBaseActivity().finish();
            }else if(tmpTag == 99999992){
                /*CANCEL*/
                cancellSound.play();
                endConfirmClose();
            }
        }else if(tmpTag == 99999981){
            cancellSound.play();
        }else if(menuTutorialOpenFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                informationClose();
                menuTutorialOpenFlg = false;
            }
        }else if(itemBuyConfirmFlg){
            if(tmpTag == 99999941){
                /*YES*/
                if(userPreApStamp <= 0){
                    cancellSound.play();
                }else if(userEtc6 <= 0){
                    cancellSound.play();
                }else{
                    pressSound.play();
                    itemBuyConfirmFlg = false;
                    confirmClose();

                    // The target scene number is stored before free() is called. Scenes 11 and 22
                    // below follow the same order.
                    toScene = 21;
                    free();
                }
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                itemBuyConfirmFlg = false;
                confirmClose();
                menuOptionOpen();
            }
        }else if(menuPrOpenFlg){
            if(tmpTag == 99999941){
                /*YES*/
                menuPrOpenFlg = false;
                cancellSound.play();
                // The three banner buttons are detached and unregistered on both paths, so no tap
                // reaches them after the dialog closes.
                buttonEtc2.detachSelf();
                unregisterTouchArea(buttonEtc2);
                buttonEtc3.detachSelf();
                unregisterTouchArea(buttonEtc3);
                buttonEtc4.detachSelf();
                unregisterTouchArea(buttonEtc4);
                informationClose();
            }else if(tmpTag == 1000 || tmpTag == 2000 || tmpTag == 3000){
                menuPrOpenFlg = false;

                buttonEtc2.detachSelf();
                unregisterTouchArea(buttonEtc2);
                buttonEtc3.detachSelf();
                unregisterTouchArea(buttonEtc3);
                buttonEtc4.detachSelf();
                unregisterTouchArea(buttonEtc4);

                informationClose();

                // Any of the three banners (1000/2000/3000) marks userEtc5 and grants 100 stones
                // before the matching store page opens.
                userEtc5 = 1;

                mypageClose();
                mypageOpen();

                userStone += 100;

                // The UPDATE has no WHERE clause, so it writes these values to every row of
                // user_t.
                db.execSQL("UPDATE user_t SET user_stone="+userStone+", user_etc_5="+userEtc5);

                if(tmpTag == 1000){
                    getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.DungeonsWitches");
                }else if(tmpTag == 2000){
                    getBaseActivity().browserStart("https://booth.pm/ja/items/1234567");
                }else if(tmpTag == 3000){
                    getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.ThSLG&hl=ja");
                }
            }
        }else if(menuPlayStoreOpenFlg){
            if(tmpTag == 99999941){
                /*YES*/
                menuPlayStoreOpenFlg = false;
                informationClose();
                // userEtc3 is set and saved when YES is tapped, before the browser opens.
                userEtc3 = 1;
                db.execSQL("UPDATE user_t SET user_etc_3="+userEtc3);
                getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.ThCard");
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                menuPlayStoreOpenFlg = false;
                informationClose();
            }
        }else if(menuTwitterOpenFlg){
            if(tmpTag == 99999941){
                /*YES*/
                pressSound.play();
                menuTwitterOpenFlg = false;
                informationClose();
                //特典
                twitterRewardExe();

                getBaseActivity().browserStart("https://x.com/example_author/status/1000000000000000000");
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                menuTwitterOpenFlg = false;
                informationClose();
            }
        }else if(guidanceFlg){
            if(tmpTag == 99999941){
                /*YES*/
                pressSound.play();
                confirmClose();
                guidanceArrow.detachSelf();
                guidanceFlg = false;
            }
        }else if(enchantRemoveConfirmFlg){
            if(tmpTag == 99999941){
                //解除
                itemGetSound.play();
                enchantRemoveConfirmFlg = false;
                allEnchantRemoveExe();
                confirmClose();
                menuUnitListOpen();
            }else if(tmpTag == 99999942) {
                /*CANCEL*/
                cancellSound.play();
                enchantRemoveConfirmFlg = false;
                confirmClose();
                menuUnitListOpen();
            }
        }else if(apologyPresentFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                informationClose();
                apologyPresentFlg = false;

                mypageClose();
                mypageOpen();

                headerDelete();
                headerCreate();
            }
        }else if(loginConfirmFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                informationClose();
                loginConfirmFlg = false;

                headerDelete();
                headerCreate();
            }
        }else if(apHealConfirmFlg){
            if(tmpTag == 99999941){
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                bottomCartain.setAlpha(0);
                confirmClose();
                apHealConfirmFlg = false;
            }
        }else if(questSkipConfirmFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                confirmClose();
                questSkipConfirmFlg = false;
                menuQuestConfirmOpen();
            }
        }else if(questStartConfirmFlg){
            if(tmpTag == 99999941) {
                /*YES*/
                if(targetAreaId == 17 && userEtc7 == 1){
                    cancellSound.play();
                    messageDisplay("今月は既に挑戦済みです。");
                }else {
                    StartPressedSound.play();
                    menuQuestConfirmClose();
                    menuQuestStart();
                }
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                menuQuestConfirmClose();
            }else if(tmpTag == 3000){
                /*SKIP*/
                menuQuestConfirmClose();
                menuQuestSkip();
            }else if(tmpTag == 4000){
                pressSound.play();

                backQuestConfirmFlg = true;
                menuQuestConfirmClose();
                menuQuestClose();

                // Opens party selection for this quest and sets backQuestConfirmFlg so that
                // leaving the party list returns to this confirm. Area 13 uses the mugen party
                // screen, except quest 13002.
                if(targetAreaId == 13 && targetQuestId != 13002){
                    menuPartyMugenOpen();
                }else{
                    // Party lists show three per page, so the page holding the current party is
                    // ceil(partyNo / 3). For example, partyNo 7 gives page 3.
                    listPage = (int)Math.ceil(partyNo / 3.0f);
                    targetId = 0;
                    menuPartyListOpen();
                }
            }
        }else if(sortListOpenFlg){
            if(tmpTag == 99999989){
                cancellSound.play();
                sortListClose();
            }else if(10000 < tmpTag && tmpTag < 20000){
                pressSound.play();

                sortListClose();

                // Sort tags 10001–19999 carry the sort key as tag minus 10000, e.g. 10003 → 3.
                tmpTag = tmpTag - 10000;
                sortChanage(tmpTag);
                searchBack();
            }
        }else if(searchListOpenFlg){
            if(tmpTag == 99999989) {
                pressSound.play();
                searchListClose();
                searchBack();
            }else if(30000 < tmpTag && tmpTag < 40000){
                // Search tags 30001–39999 carry the option as tag minus 30000. The list is closed
                // and reopened to redraw it, not left closed.
                int howToOrderTmp = tmpTag - 30000;
                pressSound.play();
                searchChanage(howToOrderTmp);
                searchListClose();
                searchListOpen();
            }
        }else if(gachaInfoFlg){
            if(tmpTag == 99999941) {
                pressSound.play();
                informationClose();
                menuGachaOpen();
                gachaInfoFlg = false;
            }
        }else if(unitLvConfirmFlg){
            if(tmpTag == 99999942){
                cancellSound.play();
                informationClose();
                unitLvConfirmFlg = false;
            }else if(tmpTag == 99999941){
                // YES raises the level once and tag 1000 raises it ten times. unitLvConfirmFlg
                // stays set, so the dialog keeps handling taps.
                unitLvUpExe(1);
            }else if(tmpTag == 1000){
                unitLvUpExe(10);

            }
        }else if(gachaPointConfirmFlg){
            if(tmpTag == 99999941){
                menuGachaPointExe();
                informationClose();
                gachaPointConfirmFlg = false;
            }else if(tmpTag == 99999942){
                cancellSound.play();
                informationClose();
                gachaPointConfirmFlg = false;
            }
        }else if(unitProfileFlg){
            if(tmpTag == 99999941) {
                cancellSound.play();
                informationClose();
                unitProfileFlg = false;
            }
        }else if(menuHelpTextOpenFlg){
            if(tmpTag == 99999941){
                cancellSound.play();
                informationClose();
                menuHelpTextOpenFlg = false;
                if(guidanceArrowFlg == true){
                    guidanceArrow.detachSelf();
                    guidanceArrowFlg = false;
                }
            }
        }else if(menuNewsTextOpenFlg){
            // News pages wrap around: before page 1 is newsPageMax, and after newsPageMax is page
            // 1.
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                informationClose();

                if(tmpTag == 300003){
                    listPageNews = listPageNews - 1;
                    if(listPageNews < 1){
                        listPageNews = newsPageMax;
                    }
                }else{
                    listPageNews = listPageNews + 1;
                    if (newsPageMax < listPageNews) {
                        listPageNews = 1;
                    }
                }

                menuNewsText(listPageNews);
            }else if(tmpTag == 99999941){
                cancellSound.play();
                informationClose();
                // Puts buttonActionList entries 2 and 3 back at (12,784) and (464,784) on z-index
                // 701 when the news text closes. The list must hold at least four entries here.
                buttonActionList.get(2).setPosition(12, 784);
                buttonActionList.get(2).setZIndex(701);
                buttonActionList.get(3).setPosition(464, 784);
                buttonActionList.get(3).setZIndex(701);
                menuNewsTextOpenFlg = false;
            }
        }else if(100000 < tmpTag && tmpTag < 200000){
            pressSound.play();

            if(menuMode == MENU_MODE_HOME) {
                mypageClose();
            }else if(menuMode == MENU_MODE_UNIT_LIST){
                menuUnitListClose();
            }else if(menuMode == MENU_MODE_PARTY){
                menuPartyClose();
            }else if(menuMode == MENU_MODE_GACHA){
                menuGachaClose();
            }else if(menuMode == MENU_MODE_GACHA_LIST){
                menuGachaListClose();
            }else if(menuMode == MENU_MODE_GACHA_EXE){
                menuGachaExeClose();
            }else if(menuMode == MENU_MODE_OPTION){
                menuOptionClose();
            }else if(menuMode == MENU_MODE_OPTION_HELP){
                menuHelpClose();
            }else if(menuMode == MENU_MODE_OPTION_NEWS){
                menuNewsClose();
            }else if(menuMode == MENU_MODE_QUEST_AREA){
                menuAreaClose();
            }else if(menuMode == MENU_MODE_QUEST_LIST){
                menuQuestClose();
            }else if(menuMode == MENU_MODE_QUEST_SHOP){
                menuEnchantShopClose();
            }
            menuMode = tmpTag;

            if(menuMode == 100001) {
                mypageOpen();
            }else if(menuMode == 100002) {
                // targetAreaId 0 means no area is chosen, so the area list opens. Otherwise the
                // quest list of the saved area opens.
                if(targetAreaId == 0) {
                    menuAreaOpen();
                }else{
                    menuQuestOpen();
                }

                bottomButtonAppear();
            }else if(menuMode == 100003) {
                // The unit list and party tabs always reopen at page 1.
                listPageUnit = 1;
                menuUnitListOpen();
            }else if(menuMode == 100004) {
                listPageParty = 1;
                partyNowFlg = false;
                menuPartyOpen();
            }else if(menuMode == 100005) {
                menuGachaOpen();
            }else if(menuMode == 100006) {
                menuOptionOpen();
            }
        }else if(menuMode == MENU_MODE_HOME) {
            if (tmpTag == 99999941) {
                pressSound.play();
                informationClose();
            }else if (tmpTag == 1000) {
                /*twitter*/
                pressSound.play();
                menuTwitterOpenFlg = true;

                informationOpen("※この画面で「YES」をタップして\n　移動した場合のみ特典が贈られます\n" +
                        "※本キャンペーンは予告なく\n　終了される可能性がございます\n" +
                        "\n" +
                        "未公開イラストも随時投下中！\n" +
                        "制作者X/旧Twitterの固定ポストを\n" +
                        "いいね/リポストして下さった方に\n" +
                        "秘封石"+String.format("%,d", 30000)+"個を\n" +
                        "お贈りさせて頂きます。\n" +
                        "\n" +
                        "なお既に全て完了されている方は\n" +
                        "移動して閲覧するだけで大丈夫です。\n" +
                        "\n" +
                        "本機能の利用には\nX/旧Twitterアカウントが必要です。\n" +
                        "何卒ご協力お願い致します。", true, true, 0);
            }else if(tmpTag == 2000){
                pressSound.play();
                menuPlayStoreOpenFlg = true;

                informationOpen("よければお手隙の際に\n" +
                        "評価とレビューをお願い致します。\n" +
                        "簡単な一言でも構いません。\n" +
                        "\n" +
                        "YESボタンをタップすると\nGooglePlayStoreへ移動します。\n" +
                        "ご面倒をお掛けして\n" +
                        "申し訳ありませんが\n" +
                        "何卒よろしくお願い致します。", true, true, 0);
            }else if(tmpTag == 3000){
                pressSound.play();

                menuPrOpenFlg = true;

                informationOpen("いずれかの広告バナーをタップすると\n秘封石100個を獲得できます。", false, true, 0);

                bannerOpen();

            }else if(tmpTag == 4000){
                pressSound.play();
                //お詫び秘封石配布
                if(userEtc9 < 4){
                    apologyPresentFlg = true;

                    userStone += 30000;

                    userEtc9 = 4;

                    db.execSQL("UPDATE user_t SET user_stone="+userStone+", user_etc_9="+userEtc9);
                    informationOpen("不具合や調整ミスが頻発しており\n" +
                            "大変申し訳ございません…\n" +
                            "引き続き改善に努めて参ります。\n" +
                            "またお詫びとしまして\n" +
                            "秘封石30,000個を\n" +
                            "配布させて頂いております、\n" +
                            "お手隙の際にご確認頂ければ幸いです。\n" +
                            "何卒よろしくお願い致します。\n" +
                            "\n" +
                            "■所持数："+String.format("%,d", userStone-30000)+"→"+String.format("%,d", userStone), false, true, 0);
                }
            }
        }else if(menuMode == MENU_MODE_QUEST_AREA) {
            // Area tags 1000001–1999999 carry the area id as tag minus 1000000.
            if(1000000 < tmpTag && tmpTag < 2000000){
                pressSound.play();

                tmpTag = tmpTag - 1000000;

                // Area 13 needs at least 100 cards; with 99 or fewer only the message is shown.
                if(tmpTag == 13 && unitNum < 100) {
                    messageDisplay("所持カードが100枚を超えると\n夢幻回廊に挑戦できます");
                }else {
                    // An ended event area is redirected to its follow-up area before the compare
                    // below: 8→17, 9→14, 11→15 and 10→16. A redirected id is what gets saved as
                    // targetAreaId.
                    if (tmpTag == 8 && endRogueFlg == true) {
                        tmpTag = 17;
                    }
                    if(tmpTag == 9 && endTowerFlg == true) {
                        tmpTag = 14;
                    }
                    if(tmpTag == 11 && endRaidFlg == true) {
                        tmpTag = 15;
                    }
                    if(tmpTag == 10 && endColosseumFlg == true) {
                        tmpTag = 16;
                    }

                    // Page and area are reset and saved only when the area actually changes.
                    // Tapping the same area again keeps its saved page.
                    if (targetAreaId != tmpTag) {
                        targetAreaId = tmpTag;
                        listPageArea = 1;
                        editor.putInt("targetAreaId", targetAreaId);
                        editor.putInt("listPageArea", listPageArea);
                        editor.commit();
                    }

                    menuAreaClose();
                    menuQuestOpen();
                }
            }
        }else if(menuMode == MENU_MODE_QUEST_LIST){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuQuestClose();

                if(tmpTag == 300003){
                    // Quest pages wrap between 1 and listPageAreaMax. The page is saved so the
                    // list reopens there.
                    listPageArea = listPageArea - 1;
                    if(listPageArea < 1){
                        listPageArea = listPageAreaMax;
                    }
                }else{
                    listPageArea = listPageArea + 1;
                    if (listPageAreaMax < listPageArea) {
                        listPageArea = 1;
                    }
                }

                editor.putInt("listPageArea", listPageArea);
                editor.commit();

                menuQuestOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                menuQuestClose();
                // Leaving the quest list clears both the area (0) and the page (0) in memory and
                // in preferences.
                targetAreaId = 0;
                listPageArea = 0;
                editor.putInt("targetAreaId", targetAreaId);
                editor.putInt("listPageArea", listPageArea);
                editor.commit();
                menuAreaOpen();
            }else if(tmpTag == 2000){
                pressSound.play();

                apHealConfirmFlg = true;

                // The bottom curtain is dimmed to 0.6 while the AP heal confirm is open. Cancel
                // sets it back to 0.
                bottomCartain.setAlpha(0.6f);

                confirmOpen("100個の秘封石を消費して\nＡＰを1000回復します。\nよろしいですか？\n" +
                        "\n" +
                        "※ＡＰ上限："+String.format("%,d", 999999), true);
            }else if(1000000 < tmpTag && tmpTag < 2000000){
                pressSound.play();
                targetQuestId = tmpTag - 1000000;
                menuQuestConfirmOpen();
            }
        }else if(menuMode == MENU_MODE_QUEST_SHOP){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuEnchantShopClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuEnchantShopOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                menuEnchantShopClose();
                menuAreaOpen();
            }else if(tmpTag == 1000){
                pageMoveSound.play();
                // listPageShop toggles between 0 and 1.
                if(listPageShop == 0){
                    listPageShop = 1;
                }else{
                    listPageShop = 0;
                }

                menuEnchantShopClose();
                menuEnchantShopOpen();
            }else if(1000000 <= tmpTag && tmpTag < 2000000){
                tmpTag = tmpTag - 1000000;
                menuEnchantShopExe(tmpTag);
                menuEnchantShopClose();
                menuEnchantShopOpen();
            }
        }else if(menuMode == MENU_MODE_UNIT_LIST){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuUnitListClose();

                if(tmpTag == 300003){
                    listPageUnit = listPageUnit - 1;
                    if(listPageUnit < 1){
                        listPageUnit = listPageUnitMax;
                    }
                }else{
                    listPageUnit = listPageUnit + 1;
                    if (listPageUnitMax < listPageUnit) {
                        listPageUnit = 1;
                    }
                }

                menuUnitListOpen();
            }else if(tmpTag == 99999971){
                pressSound.play();
                sortListOpen();
            }else if(tmpTag == 99999972){
                pressSound.play();
                searchListOpen();
            }else if(1000000 <= tmpTag && tmpTag < 2000000) {
                pressSound.play();
                menuUnitListClose();
                targetUnitId = tmpTag - 1000000;
                menuUnitDetailOpen();
            }
        }else if(menuMode == MENU_MODE_UNIT_DETAIL){
            // 99999951 opens the level-up confirm and 99999961 opens the enchant list, with the
            // tag itself kept in targetId.
            if(tmpTag == 99999951){
                pressSound.play();
                unitLvConfirmOpen();
            }else if(tmpTag == 99999961) {
                pressSound.play();
                targetId = tmpTag;
                listPage = 1;
                menuEnchantOpen();
            }else if(tmpTag == 99999931) {
                pressSound.play();
                // The detail view is rebuilt even when no other image exists.
                if(imgSearch(targetUnitId) == true){
                    imgChange(targetUnitId);
                }
                menuUnitDetailClose();
                menuUnitDetailOpen();
            } else if(tmpTag == 99999921) {
                pressSound.play();
                if(tokenSearch(targetUnitId) == true){
                    menuUnitDetailClose();
                    // Picks the token card for a unit: 17033→17037 and 17034→17038. Any other id
                    // keeps all but its last digit and ends in 9, e.g. 17025→17029.
                    if(targetUnitId == 17033){
                        menuTokenDetailOpen(17037);
                    }else if(targetUnitId == 17034) {
                        menuTokenDetailOpen(17038);
                    }else{
                        menuTokenDetailOpen(targetUnitId - (targetUnitId % 10) + 9);
                    }
                }
            }else if(tmpTag == 1001){
                pressSound.play();
                menuFavoriteChange();
                menuUnitDetailClose();
                menuUnitDetailOpen();
            }else if(tmpTag == 1002){
                pressSound.play();
                menuUnitMypageChange();
                menuUnitDetailClose();
                menuUnitDetailOpen();
            }
        }else if(menuMode == MENU_MODE_UNIT_TOKEN){
            // On the token screen only unit 17031 reacts. shanhaiNo cycles 1→2→9→1, where 9 is
            // random display. Any other stored value stays as it is, but the commit and the redraw
            // of 17039 still run.
            if(targetUnitId == 17031){
                pressSound.play();
                if(shanhaiNo == 1){
                    editor.putInt("shanhaiNo", 2);
                    shanhaiNo = 2;
                }else if(shanhaiNo == 2){
                    editor.putInt("shanhaiNo", 9);
                    shanhaiNo = 9;
                    messageDisplay("ランダム表示に変更しました。");
                }else if(shanhaiNo == 9){
                    editor.putInt("shanhaiNo", 1);
                    shanhaiNo = 1;
                    messageDisplay("イラスト１に変更しました。");
                }
                editor.commit();
                menuTokenDetailClose();
                menuTokenDetailOpen(17039);
            }
        }else if(menuMode == MENU_MODE_UNIT_ENCHANT){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuEnchantClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuEnchantOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                targetId = 0;
                menuEnchantClose();
            }else if(1000000 < tmpTag && tmpTag < 2000000) {
                itemUseSound.play();

                // Enchant tags carry the item index as tag minus 1000000. Tag 4000 calls
                // menuEnchantExe with 0. Both paths clear targetId and rebuild the unit detail.
                menuEnchantExe(tmpTag - 1000000);

                targetId = 0;
                menuEnchantClose();

                menuUnitDetailClose();
                menuUnitDetailOpen();
            }else if(tmpTag == 4000){
                cancellSound.play();

                menuEnchantExe(0);

                targetId = 0;
                menuEnchantClose();

                menuUnitDetailClose();
                menuUnitDetailOpen();
            }
        }else if(menuMode == MENU_MODE_PARTY){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuPartyClose();

                if(tmpTag == 300003){
                    listPageParty = listPageParty - 1;
                    if(listPageParty < 1){
                        listPageParty = listPagePartyMax;
                    }
                }else{
                    listPageParty = listPageParty + 1;
                    if (listPagePartyMax < listPageParty) {
                        listPageParty = 1;
                    }
                }

                menuPartyOpen();
            }else if(tmpTag == 99999971){
                pressSound.play();
                sortListOpen();
            }else if(tmpTag == 99999972){
                pressSound.play();
                searchListOpen();
            }
        }else if(menuMode == MENU_MODE_PARTY_LIST){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuPartyListClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuPartyListOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                // Back first drops a pending copy source and stays on the list. Only with no
                // source selected does it leave the list.
                if(targetId != 0) {
                    targetId = 0;
                    menuPartyListClose();
                    menuPartyListOpen();
                }else{
                    listPage = 0;
                    menuPartyListClose();
                    if(backQuestConfirmFlg == true){
                        menuQuestOpen();
                        menuQuestConfirmOpen();
                        backQuestConfirmFlg = false;
                    }else {
                        menuPartyOpen();
                    }
                }
            }else if(1000000 <= tmpTag && tmpTag < 2000000) {
                pressSound.play();
                // Choosing a party saves partyNo. The flow returns to the quest confirm if it came
                // from there, otherwise to the party screen.
                partyNo = tmpTag - 1000000;
                editor.putInt("partyNo", partyNo);
                editor.commit();
                listPage = 0;
                menuPartyListClose();
                if(backQuestConfirmFlg == true){
                    menuQuestOpen();
                    menuQuestConfirmOpen();
                    backQuestConfirmFlg = false;
                }else {
                    menuPartyOpen();
                }
            }else if(2000000 < tmpTag && tmpTag < 3000000) {
                pressSound.play();
                if(targetId == 0){
                    targetId = tmpTag - 2000000;
                    menuPartyListClose();
                    menuPartyListOpen();
                }else{
                    menuPartyPaste(tmpTag - 2000000);
                    targetId = 0;
                    menuPartyListClose();
                    menuPartyListOpen();
                }
            }
        }else if(menuMode == MENU_MODE_PARTY_MUGEN){
            if(tmpTag == 99999989){
                cancellSound.play();
                menuPartyMugenClose();
                menuQuestOpen();
                menuQuestConfirmOpen();
                backQuestConfirmFlg = false;
            }else if(1000000 <= tmpTag && tmpTag < 2000000) {
                pressSound.play();
                menuPartyMugenClose();
                // mugenDetailFlg marks that the unit detail was opened from the mugen party
                // screen.
                targetUnitId = tmpTag - 1000000;
                mugenDetailFlg = true;
                menuUnitDetailOpen();
            }
        }else if(menuMode == MENU_MODE_GACHA){
            if(tmpTag == 1001){
                /*single*/
                menuGachaExe(1);
            }else if(tmpTag == 1002){
                /*10連*/
                menuGachaExe10Pre();
            }else if(tmpTag == 1003){
                pressSound.play();
                menuGachaClose();
                gachaInfoFlg = true;
                informationOpen("■カード召喚\n" +
                        "\n" +
                        "▽提供割合\n" +
                        "・ゴールド：3％\n" +
                        "・シルバー：12％\n" +
                        "・ブロンズ：85％\n" +
                        "※同レアリティ内での排出率は\n" +
                        "　均等となっております。\n" +
                        "\n" +
                        "▽注意事項\n" +
                        "・同じカードを２枚以上\n" +
                        "　所持することはできません。\n" +
                        "・既に所持するカードを獲得した場合、\n" +
                        "　限界突破が４回未満であれば\n" +
                        "　自動的に限界突破が行われます。\n" +
                        "　限界突破が４回に達している場合は\n" +
                        "　召喚ポイントに変換されます。\n" +
                        "\n" +
                        "▽召喚ポイント\n" +
                        "・規定値を消費することで\n" +
                        "　好きなカードと交換できます。\n" +
                        "※限界突破上限のカードは除きます。\n" +
                        "\n" +
                        "▽新カード追加\n" +
                        "・カード召喚には予告なく不定期で\n" +
                        "　新カードが追加されていきます。", false, false, 0);
            }else if(tmpTag == 1004){
                pressSound.play();
                menuGachaClose();
                menuGachaListOpen();
            }
        }else if(menuMode == MENU_MODE_GACHA_LIST){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuGachaListClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuGachaListOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                targetUnitId = 0;
                menuGachaListClose();
                menuGachaOpen();
            }else if(1000000 < tmpTag && tmpTag < 2000000) {
                pressSound.play();
                menuGachaListClose();
                targetUnitId = tmpTag - 1000000;
                menuGachaListDetailOpen(1);
            }else if(tmpTag == 99999971){
                pressSound.play();
                sortListOpen();
            }else if(tmpTag == 99999972){
                pressSound.play();
                searchListOpen();
            }
        }else if(menuMode == MENU_MODE_GACHA_LIST_DETAIL){
            if(tmpTag == 1000){
                pressSound.play();
                menuGachaPointConfirm();
            }else if(tmpTag == 2000){
                pressSound.play();
                menuUnitProfileOpen();
            }else if(tmpTag == 3000){
                pressSound.play();
                // exListFlg toggles between true and false, then the detail is rebuilt on image 1.
                if(exListFlg){
                    exListFlg = false;
                }else{
                    exListFlg = true;
                }
                menuGachaListDetailClose();
                menuGachaListDetailOpen(1);
            }else if(tmpTag == 99999931){
                pressSound.play();
                menuGachaListDetailClose();
                // The image button shows image 1 when imgNoFlg is true, and image 2 otherwise.
                if(imgNoFlg) {
                    menuGachaListDetailOpen(1);
                }else{
                    menuGachaListDetailOpen(2);
                }
            }
        }else if(menuMode == MENU_MODE_OPTION){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuOptionClose();

                if(tmpTag == 300003){
                    listPageOption = listPageOption - 1;
                }else{
                    listPageOption = listPageOption + 1;
                }

                menuOptionOpen();
            }else{
                // Only option pages 1 and 2 handle button taps.
                if(listPageOption == 1){
                    if(tmpTag == 1001){
                        pressSound.play();
                        menuOptionClose();
                        // The news list always opens at page 1.
                        listPage = 1;
                        menuNewsOpen();
                    }else if(tmpTag == 1002){
                        pressSound.play();
                        menuOptionClose();
                        menuHelpOpen();
                    }else if(tmpTag == 1003){
                        pressSound.play();
                        menuOptionClose();
                        toScene = 11;
                        free();
                    }else if(tmpTag == 1004){
                        // The flag toggles between 0 and 1 and is saved before bgmChange runs.
                        if(bgmFlg == 0){
                            bgmFlg = 1;
                        }else{
                            bgmFlg = 0;
                        }
                        editor.putInt("bgmFlg", bgmFlg);
                        editor.commit();
                        bgmChange(false);
                        pressSound.play();
                        menuOptionClose();
                        menuOptionOpen();
                    }else if(tmpTag == 1005){
                        if(soundFlg == 0){
                            soundFlg = 1;
                        }else{
                            soundFlg = 0;
                        }
                        editor.putInt("soundFlg", soundFlg);
                        editor.commit();
                        soundChange(false);
                        pressSound.play();
                        menuOptionClose();
                        menuOptionOpen();
                    }else if(tmpTag == 1006){
                        if(bgmFlg == 0){
                            // Changing the track is refused while BGM is off.
                            cancellSound.play();
                        }else{
                            pressSound.play();
                            // The current track is released before a new one is created, so only
                            // one Music is held.
                            if(bgmPlay != null){
                                bgmPlay.release();
                                bgmPlay = null;
                            }
                            // 101～106の曲を順に切り替える
                            bgmNo = bgmNo + 1;
                            if(106 < bgmNo){
                                bgmNo = 101;
                            }

                            // If loading fails, bgmPlay stays null and nothing plays, but the new
                            // bgmNo is still saved.
                            try {
                                bgmPlay = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "music/" + bgmNo  + ".mp3");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            editor.putInt("bgmNo", bgmNo);
                            editor.commit();

                            if(bgmPlay != null){
                                bgmPlay.setLooping(true);
                                bgmPlay.play();
                            }
                            bgmChange(false);
                        }
                    }else if(tmpTag == 1007){
                        // autoHoldFlg toggles between 0 and 1 and is saved the same way as the
                        // sound flags.
                        if(autoHoldFlg == 0){
                            autoHoldFlg = 1;
                        }else{
                            autoHoldFlg = 0;
                        }
                        editor.putInt("autoHoldFlg", autoHoldFlg);
                        editor.commit();
                        soundChange(false);
                        pressSound.play();
                        menuOptionClose();
                        menuOptionOpen();
                    }else if(tmpTag == 1008){
                        pressSound.play();
                        menuOptionClose();
                        // tmpStr is cleared first because the same builder is reused for every
                        // message.
                        tmpStr.setLength(0);
                        tmpStr.append("￥500（税込）で\n3年間の広告解除を購入します。\n" +
                                "なお解除期間分の秘封石は\n購入時にまとめて獲得できます。\n\n");
                        tmpStr.append("YESボタンをタップすると\nGooglePlayStoreへアクセスして\n確認画面が表示されます。");

                        // nowDay with its slashes removed is read as an eight-digit year-month-day
                        // number and compared with userEtc6. userEtc6 is split 4/2/2 digits back
                        // into "YYYY/MM/DD". The expiry line is shown only while that date lies
                        // ahead.
                        if(Integer.parseInt(nowDay.replace("/","")) < userEtc6){
                            tmpStr.append("\n\n現在解除期限：");
                            String tmpEtc = String.valueOf(userEtc6);
                            tmpStr.append(tmpEtc.substring(0, 4)+"/"+tmpEtc.substring(4, 6)+"/"+tmpEtc.substring(6, 8));
                        }

                        confirmOpen(tmpStr.toString(), true);
                        itemBuyConfirmFlg = true;
                    }else if(tmpTag == 1009){
                        pressSound.play();
                        menuOptionClose();
                        toScene = 22;
                        free();
                    }
                }else if(listPageOption == 2){
                    if(tmpTag == 1001){
                        /*評価お願い*/
                        pressSound.play();
                        getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.ThCard");
                    }else if(tmpTag == 1002){
                        pressSound.play();
                        getBaseActivity().browserStart("http://www.circle.example/support/support13.html");
                    }else if(tmpTag == 1003){
                        pressSound.play();
                        getBaseActivity().browserStart("http://www.circle.example/privacy.html");
                    }else if(tmpTag == 1004){
                        pressSound.play();
                        getBaseActivity().browserStart("http://www.circle.example/lawAppri.html");
                    }
                }
            }
        }else if(menuMode == MENU_MODE_OPTION_HELP){
            if(tmpTag == 99999989){
                cancellSound.play();
                menuHelpClose();
                menuOptionOpen();
            }else if(1000 < tmpTag && tmpTag < 2000){
                pressSound.play();
                menuHelpText(tmpTag - 1000);
            }
        }else if(menuMode == MENU_MODE_OPTION_NEWS){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuNewsClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        // News list pages wrap between 1 and listPageMax.
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuNewsOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                menuNewsClose();
                menuOptionOpen();
            }else if(1000 < tmpTag && tmpTag < 2000){
                pressSound.play();
                menuNewsText(tmpTag - 1000);
            }
        }
    }

  // ＜touch処理＞
  @Override
  public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
    // Scene taps are ignored while an effect, any confirm dialog, the sort or search list, or
    // guidance is showing.
    if (!effectExeFlg && !endConfirmFlg
        && !sortListOpenFlg && !searchListOpenFlg
        && !questStartConfirmFlg && !questSkipConfirmFlg && !apHealConfirmFlg && !unitLvConfirmFlg && !gachaPointConfirmFlg && !enchantRemoveConfirmFlg
        && !guidanceFlg) {

      final float x = pSceneTouchEvent.getX();
      final float y = pSceneTouchEvent.getY();

      if( menuMode == MENU_MODE_GACHA_EXE ){
        if( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 100 < x && x < 860 ) {
          pressSound.play();
          menuGachaExeClose();
          menuGachaOpen();
        }
      }else

      if( menuMode == MENU_MODE_QUEST_AREA ){
        // The enchant shop opens only once tutorialId has reached 1005. Paging is reset before it
        // opens.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 380 < x && 80 < y && y < 140 && 1005 <= tutorialId ) {
          pressSound.play();
          listPage = 1;
          listPageMax = 2;
          listPageShop = 0;
          menuAreaClose();
          menuEnchantShopOpen();
        }
      }else

      if( menuMode == MENU_MODE_QUEST_LIST ){
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 380 < x && 80 < y && y < 140 ) {
          // Areas 1, 8, 13 and 14 keep their difficulty, and a tap there only plays the cancel
          // sound. Otherwise the level cycles 1, 2, 3, then back to 1.
          if (targetAreaId != 1 && targetAreaId != 8 && targetAreaId != 13 && targetAreaId != 14) {
            pressSound.play();
            ++userDifficult;
            if (3 < userDifficult) {
              userDifficult = 1;
            }
            // The UPDATE has no WHERE clause, so it sets user_difficult on every row of user_t.
            // Closing and reopening the quest menu redraws it with the new level.
            db.execSQL("UPDATE user_t SET user_difficult=" + userDifficult);
            menuQuestClose();
            menuQuestOpen();
          } else {
            cancellSound.play();
          }
        }
      }else

      if( menuMode == MENU_MODE_UNIT_LIST ){
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 380 < x && y < 48 ){
          pressSound.play();
          menuUnitListClose();
          confirmOpen("全カードのアイテムを\n一括で解除します。\n\nなお対象カードが多い時は\n長くて数分ほど\n時間がかかることがあります。\n\nよろしいですか？", true);
          // Setting this flag shuts the scene-touch gate until the confirm dialog is handled.
          enchantRemoveConfirmFlg = true;
        }
      }else

      // 称号詳細
      if( menuMode == MENU_MODE_UNIT_TOKEN ){
        // Only releases above y 780 close the token detail.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && y < 780 ){
          cancellSound.play();
          menuTokenDetailClose();
          menuUnitDetailOpen();
        }
      }else

      // 所持ユニット詳細
      if( menuMode == MENU_MODE_UNIT_DETAIL ||
          menuMode == MENU_MODE_GACHA_LIST_DETAIL ){
        if( ! unitProfileFlg ){
          if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN ){
            touchFromX = x;
            touchFromY = y;
          }else if( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {

            // The first release after a page move is swallowed once, so it does not also act as a
            // tap.
            if( pageMoveAfterFlg ){
              pageMoveAfterFlg = false;
            }else if( mugenDetailFlg ){
              if( y < 780 ) {
                cancellSound.play();
                targetUnitId = 0;
                menuUnitDetailClose();
                menuPartyMugenOpen();
                mugenDetailFlg = false;
                backMenuPartyFlg = false;
              }
            }else {
              if( y < 780 ) {
                // Swipes need more than 120 px of horizontal travel. For example, down at 200 and
                // up at 400 gives -200, a right swipe, and both sprites slide 540 px over 0.2 s. A
                // shorter move counts as a tap and goes back.
                if (touchFromX - x < -120) {
                  // Swipe Right
                  targetUnitIdScroll(false);
                  unitIllust.registerEntityModifier(new MoveModifier(0.2f, unitIllust.getX(), unitIllust.getX() + 540, unitIllust.getY(), unitIllust.getY()));
                  unitRankImg.registerEntityModifier(new MoveModifier(0.2f, unitRankImg.getX(), unitRankImg.getX() + 540, unitRankImg.getY(), unitRankImg.getY()));
                } else if (120 < touchFromX - x) {
                  // Swipe Left
                  targetUnitIdScroll(true);
                  unitIllust.registerEntityModifier(new MoveModifier(0.2f, unitIllust.getX(), unitIllust.getX() - 540, unitIllust.getY(), unitIllust.getY()));
                  unitRankImg.registerEntityModifier(new MoveModifier(0.2f, unitRankImg.getX(), unitRankImg.getX() - 540, unitRankImg.getY(), unitRankImg.getY()));
                } else {
                  cancellSound.play();
                  targetUnitId = 0;
                  // Mode 503 returns to the gacha list. Mode 311 returns to the party or unit
                  // list, then clears the return flag.
                  if (menuMode == MENU_MODE_GACHA_LIST_DETAIL) {
                    menuGachaListDetailClose();
                    menuGachaListOpen();
                  } else {
                    menuUnitDetailClose();
                    if (backMenuPartyFlg) {
                      menuPartyOpen();
                    } else {
                      menuUnitListOpen();
                    }
                    backMenuPartyFlg = false;
                  }
                }
              }
            }
          }
        }
      }else

      // パーティ画面
      if( menuMode == MENU_MODE_PARTY ){
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN ) {

          touchFromX = x;
          touchFromY = y;
          touchToX = x;
          touchToY = y;

          // A press starts long-tap detection from a zero count, and its start and end points are
          // the same.
          longTapCheckCount = 0;
          longTapCheckFlg = true;

        } else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {

          longTapCheckFlg = false;

          touchToX = x;
          touchToY = y;

          // On the top strip above y 50, the right side toggles partyNowFlg and redraws the
          // screen, while the left side opens the party list.
          if( 380 < x && y < 50 ){
            pressSound.play();
            if( partyNowFlg ) {
              partyNowFlg = false;
            }else{
              partyNowFlg = true;
            }
            menuPartyClose();
            menuPartyOpen();
          }else
          if( x < 380 && y < 50 ){
            pressSound.play();
            menuPartyClose();
            // Three parties per page. For example, partyNo 4 gives ceil(1.33) = 2 and partyNo 3
            // gives 1. The float divisor keeps the fraction, which integer division would drop.
            listPage = (int) Math.ceil( partyNo / 3.0f);
            targetId = 0;
            menuPartyListOpen();
          }else
          {
            menuPartyTapCheck();
          }

        }

      }
    }

    // 指を離したらタッチ状態を戻す
    if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {
      touchFromX = 0;
      touchFromY = 0;
      partyDragFlg = false;
      longTapCheckFlg = false;
      longTapCheckCount = 0;
    }

    // Every touch is consumed, including ignored ones.
    return true;
  }

  public void popAlert(String title, String msg) {
    // This flag blocks all scene touches at the gate in onSceneTouchEvent, and nothing here clears
    // it.
    effectExeFlg = true;

    final Sprite resultImg = getBaseActivity().getResourceUtil().getSprite("bg/confirm.png");
    resultImg.setPosition(20, 20);
    resultImg.setZIndex(991);
    this.attachChild(resultImg);

    final Text titleText = new Text(60, 70, fontWhiteSmall, "■"+title+"\n"+msg, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager() );
    titleText.setZIndex(992);
    this.attachChild(titleText);

    // The z-index values 991 and 992 only take effect after the children are re-sorted.
    this.sortChildren();
  }

  @Override
  public void prepareSoundAndMusic() {
    // One try covers every load, so an IOException stops at the failing file and leaves it and
    // every later sound null; soundChange and the play calls would then throw on them.
    try {
      pressSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem49.ogg");
      cancellSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem43.ogg");
      StartPressedSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/TamDecisionStart.ogg");

      pageMoveSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouPaper01.ogg");
      itemUseSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/LaboHeal.ogg");
      itemGetSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/item-01.ogg");
      unitGrowSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/TamGrow.ogg");
      shopSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/shop.ogg");

      gachaSound1 = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/LaboTitle2.ogg");
      gachaSound2 = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/LaboMagicSquare.ogg");

      levelUpSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouButton30.ogg");
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  public void soundChange(boolean mute){
    // Volume is applied only when soundFlg is 1 and equip is false; in every other case all sounds
    // are muted.
    if( soundFlg == 1 && ! mute ) {
      // The float divisor maps 0-100 onto 0.0-1.0, so 75 becomes 0.75. Integer division would give
      // 0 for everything below 100.
      float soundVolumeTemp = soundVolume / 100.0f ;
      pressSound.setVolume(soundVolumeTemp);
      cancellSound.setVolume(soundVolumeTemp);
      StartPressedSound.setVolume(soundVolumeTemp);
      pageMoveSound.setVolume(soundVolumeTemp);
      itemUseSound.setVolume(soundVolumeTemp);
      itemGetSound.setVolume(soundVolumeTemp);
      unitGrowSound.setVolume(soundVolumeTemp);
      shopSound.setVolume(soundVolumeTemp);
      gachaSound1.setVolume(soundVolumeTemp);
      gachaSound2.setVolume(soundVolumeTemp);
      levelUpSound.setVolume(soundVolumeTemp);
    }else{
      // 0に設定
      pressSound.setVolume(0);
      cancellSound.setVolume(0);
      StartPressedSound.setVolume(0);
      pageMoveSound.setVolume(0);
      itemUseSound.setVolume(0);
      itemGetSound.setVolume(0);
      unitGrowSound.setVolume(0);
      shopSound.setVolume(0);
      gachaSound1.setVolume(0);
      gachaSound2.setVolume(0);
      levelUpSound.setVolume(0);
    }
  }
}
