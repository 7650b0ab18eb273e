package ae.dornerix.ThCard;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

//=============================================================================
// MenuScene　クラス
//=============================================================================
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

    //===================================================================================
    //フィールド
    //===================================================================================
	//メニューモード
	private int menuMode;

    //テキスト管理
	private StringBuilder tmpStr;

	//リスト表示定数配列
	private final String[] TYPE_LIST;

	//データベース
	private SQLiteDatabase db;

    //アクションボタンリスト
	private ArrayList<ButtonSprite> buttonActionList;
	//リストソート種別
	private int sortUnitList;

	//リストボタン数
	private int buttonNum;
	//各種表示管理
	private boolean infoText1Flg;
	private boolean infoText2Flg;
	private boolean infoText3Flg;
	private boolean infoText4Flg;
	private boolean unitIllustFlg;
	private boolean unitRankImgFlg;
	private boolean sideBoxTextFlg;
	//ユニットページ番号
	private int listPageUnit;
	//ユニットページ番号上限
	private int listPageUnitMax;
	//リストユニットボタン
	private ArrayList<ButtonSprite> buttonList;
	//リストユニットお気に入り
	private ArrayList<Sprite> favoriteList;
	//ランク画像
	private ArrayList<Sprite> statusList;
	//リストテキスト
	private Text[] listText;
	//リスト装備
	private ArrayList<Sprite> partyItemList;
	//サイドボックス
	private Sprite titleSideBox;
	//サイドボックステキスト
	private Text sideBoxText;

	//ユニット詳細枠用
    //ターゲットユニット変数
    private int targetUnitId;
    //ユニット詳細枠
    private Sprite unitDetailFrame;
    private Sprite unitIllust;
    private Sprite unitRankImg;
    private Text infoText1;
    private Text infoText2;
    private Text infoText3;
    private Text infoText4;
    private Sprite unitEnchantImg;
    //検索中ボタン
    private Sprite searchNowButton;

    //フォント
    private Font fontWhiteMiddle;
    private Font fontWhiteSmall;

	//表示背景画像
    private Sprite bgImg;
	//ランダム画像番号
    private int rndImgNo;

    //===================================================================================
    //カードリストの生成
    //===================================================================================
	private void menuUnitListOpen() {
		//メニューモード設定
		this.menuMode = 301;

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
        this.menuMode = 311;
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
}
