package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

/** こんなかんじで状況に応じて描画するもの/しないものを切り替えます。 */
public class MenuScene extends KeyListenScene implements
		IOnSceneTouchListener, ButtonSprite.OnClickListener {
	private SharedPreferences.Editor editor;// データ保存用のエディタ
	private Rectangle cartain;// 黒カーテン
	private Rectangle whiteCartain;// 白カーテン
	private Rectangle bottomCartain;// 下部カーテン
	private Rectangle hideCartain;// 隠しカーテン

	private Sprite bgImg;// 背景画像
	private Sprite headerBox;
	private Sprite userStoneImg;
	private Sprite userMoneyImg;
	private Sprite userApVarImg;
	private Sprite userApVar;
	private Sprite userBpVarImg;
	private Sprite userBpVar;

	private Sprite messageFrame;
	private Font fontWhiteMiddle;

	private Sprite unitDetailFrame;// ユニット詳細ボックス

	private Sprite titleBox;
	private Sprite titleSideBox;

	private int menuMode;

	private ArrayList<ButtonSprite> buttonBottom;
	private ArrayList<ButtonSprite> buttonActionList;
	private ArrayList<ButtonSprite> buttonSortList;

	private SQLiteDatabase db;

	private Sprite endBox;
	private Text endText;
	private ButtonSprite endYes;// 終了ボタン
	private ButtonSprite endNo;// 終了ボタン

	private Sprite informationBox;
	private Sprite confirmBox;

	private Sprite searchNowButton;

	private boolean partyNowFlg;// パーティー変更フラグ

	private int targetAreaId;
	private int targetQuestId;

	// 検索の種別フラグ。1が選択状態
	private int unitSearchFlg11;
	private int unitSearchFlg12;
	private int unitSearchFlg13;
	private int unitSearchFlg14;
	private int unitSearchFlg15;
	private int unitSearchFlg16;
	private int unitSearchFlg21;
	private int unitSearchFlg22;
	private int unitSearchFlg23;
	private int unitSearchFavo;
	private int unitSearchType;
	private int unitSearchDraw;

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
		if (menuMode == 301) {
			menuUnitListClose();
			menuUnitListOpen();
		} else if (menuMode == 401) {

			menuPartyClose();
			menuPartyOpen();

		} else if (menuMode == 502) {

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
}
