package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import java.util.ArrayList;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.sound.Sound;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.ITexture;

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
	 * These constants have no initializer, so Java requires each one to be assigned exactly once
	 * in every constructor. Adding a constant means adding its assignment there as well, or the
	 * class will not compile.
	 */
	private final int TWITTER_NO;
	private final int TWITTER_REWARD;
	private final int PLAY_REVIEW_NO;
	private final int APOLOGY_PRESENT_NO;
	private final float FONT_SIZE_SMALL;
	private final float FONT_SIZE_MIDDLE;
	private final int HEADER_Y;
	private final int BUTTON_LEFT;
	private final int BUTTON_RIGHT;
	private final int ACT_TAG1;
	private final int ACT_TAG2;
	private final int ACT_TAG3;
	private final int ACT_TAG4;
	private final int SORT_TAG1;
	private final int SORT_TAG2;
	private final int SEARCH_TAG1;
	private final int SEARCH_TAG2;
	private final int BOTTOM_BUTTON_TAG1;
	private final int BOTTOM_BUTTON_TAG2;
	private final int CURSOR_TAG1;
	private final int CURSOR_TAG2;
	private final int THRESHOLD1; /* 基準値1 */
	private final int THRESHOLD2; /* 基準値2 */
	private final int THRESHOLD3; /* 基準値3(タッチ) */
	private final int BUTTON_TOKEN;
	private final int BUTTON_IMG;
	private final int BUTTON_YES;
	private final int BUTTON_NO;
	private final int BUTTON_STRENGTH;
	private final int BUTTON_ENCHANT;
	private final int BUTTON_SORT; /* ソート */
	private final int BUTTON_SEARCH; /* 検索 */
	private final int NG_TAG;
	private final int CLOSE_TAG;
	private final int GAME_END_OK;
	private final int GAME_END_NG;
	private final int MENU_MODE_HOME;
	private final int MENU_MODE_QUEST_AREA;
	private final int MENU_MODE_QUEST_LIST;
	private final int MENU_MODE_QUEST_SHOP;
	private final int MENU_MODE_UNIT_LIST;
	private final int MENU_MODE_UNIT_SORT;
	private final int MENU_MODE_UNIT_SEARCH;
	private final int MENU_MODE_UNIT_DETAIL;
	private final int MENU_MODE_UNIT_ENCHANT;
	private final int MENU_MODE_UNIT_TOKEN;
	private final int MENU_MODE_PARTY;
	private final int MENU_MODE_PARTY_LIST;
	private final int MENU_MODE_PARTY_MUGEN;
	private final int MENU_MODE_GACHA;
	private final int MENU_MODE_GACHA_LIST;
	private final int MENU_MODE_GACHA_LIST_DETAIL;
	private final int MENU_MODE_GACHA_EXE;
	private final int MENU_MODE_OPTION;
	private final int MENU_MODE_OPTION_HELP;
	private final int MENU_MODE_OPTION_NEWS;

	private final int BUTTON_TUTORIAL_11;
	private final int BUTTON_TUTORIAL_12;
	private final int BUTTON_TUTORIAL_1;
	private final int BUTTON_TUTORIAL_2;
	private final int BUTTON_TUTORIAL_3;
	private final int BUTTON_TUTORIAL_4;
	private final int BUTTON_TUTORIAL_5;

	private final int HELP_BUTTON_NUM;
	private final int DATA_BUTTON_NUM; /* ボタン情報 */
	private final int COMMON_LIMIT; /* 共通上限 */
	private final int ITEM_LIMIT; /* アイテム上限 */
	private final int PARTY_LIMIT; /* パーティ上限 */
	private final int INITIAL_LV; /* 初期ユニットLv */
	private final int RANK_UP_LV; /* 限界突破Lv */
	private final int MAX_RANK_LV; /* 限界突破上限 */
	private final int MAX_EX_LV; /* 超限界突破上限 */
	private final int SORT_MAX_NO; /* ソート最大数 */
	private final int SERACH_MAX_NO; /* 検索最大数 */
	private final int FAVORITE_MAX_NO; /* お気に入り最大数 */
	private final int DIFFICULT_MAX_NO; /* 難易度変更最大数 */
	private final int MAX_AP;
	private final int MAX_LIMIT_AP;
	private final int MAX_RANK;
	private final int DISCHARGE_NO_MAX; /* 除隊可能数 */
	private final int MUGEN_LIMIT; /* 無限聖約上限 */

	private final int BOTTOM_MENU_NUM; /* リスト用割合 */
	private final int MINUTE_AP;
	private final int ACTION_BUTTON_NUM; /* アクションボタン用 */
	private final int AREA_TYPE_NUM; /* エリアタイプ */
	private final int PARTY_LIST_NUM; /* パーティリスト */
	private final int PARTY_LIST_MAX;
	private final int SMALL_IMG_SIZE; /* クエスト画像サイズ(小) */
	private final int GACHA_BUTTON_NUM; /* ガチャボタン数 */
	private final int GACHA_LIMIT;
	private final int NEED_STONE;
	private final int HEAL_STONE; /* AP回復時 */
	private final int HEAL_AP; /* AP回復時 */
	private final int Z_BASE_BACKGROUND; /* 各要素表示座標 */
	private final int Z_HEADER_BOX;
	private final int Z_HEADER_BOX_ITEM1;
	private final int Z_HEADER_BOX_ITEM2;
	private final int Z_HEADER_BOX_VAR;
	private final int Z_HEADER_BOX_TEXT;
	private final int Z_BASE_BACKGROUND_UPPER;
	private final int Z_TITLE_BOX;
	private final int Z_TITLE_TEXT;
	private final int Z_UNIT_ILLUST;
	private final int Z_UNIT_ILLUST_ITEM;
	private final int Z_UNIT_ILLUST_TEXT;
	private final int Z_UNIT_DETAIL_FRAME;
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
	private int targetAreaId,targetQuestId,targetId,targetUnitId,targetEquipId; /* 選択対象 */
	private int sortUnitList; /* ユニットソート制御 */
	private boolean partyDragFlg; /* ドラッグ制御 */
	private int partyDragNo; /* ドラッグ情報 */
	private boolean costBlinkFlg; /* 点滅用 */
	private int partyUnitBlinkId;
	private boolean imgNoFlg; /* 画像選択用 */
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
}
