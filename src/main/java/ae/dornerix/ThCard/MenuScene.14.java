package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

/**
 * メニュー画面
*/
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

	private Sound StartPressedSound;
	private Sprite bgImg;
	private ArrayList<ButtonSprite> buttonActionList;
	private ButtonSprite buttonEtc1;
	private ButtonSprite buttonEtc2;
	private ArrayList<ButtonSprite> buttonList;
	private Sound cancellSound;
	private SharedPreferences.Editor editor;
	private Font fontWhiteMiddle;
	private Font fontWhiteSmall;
	private Text infoText1;
	private Text infoText2;
	private Text infoText3;
	private Text infoText4;
	private Text informationText;
	private Text[] listText;
	private Text sideBoxText;
	private Sprite titleSideBox;
	private Sprite unitDetailFrame;
	private Sprite unitEnchantImg;
	private Sprite unitIllust;
	private Sprite unitRankImg;
	private StringBuilder tmpStr;
	private int toScene;
	private SQLiteDatabase db;
	private int buttonNum;
	private int userMoney;
	private int userStone;
	private int userAp;
	private int userBp;
	private int userDifficult;
	private int targetAreaId;
	private int targetQuestId;
	private int targetUnitId;
	private int guidanceDifficult;
	private boolean sideBoxTextFlg;
	private boolean infoText1Flg;
	private boolean infoText2Flg;
	private boolean infoText3Flg;
	private boolean infoText4Flg;
	private boolean unitIllustFlg;
	private int rndImgNo;
	private int shanhaiNo;
	private String[] areaList;

	private int menuMode;							// 現在メニューモード
	private int listPageArea;						// 表示中エリアNo
	private int listPageAreaMax;					// 最新解放エリアNo
	private Sprite guidanceArrow = null;			// 案内用矢印
	private boolean guidanceFlg = false;			// チュートリアル実行フラグ

	/*
	 * クエスト一覧
	 */
	private void menuQuestOpen() {
		// クエスト一覧モード
		menuMode = 202;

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

	/*
	* スキップ判定
	*/
	private boolean questSkipConfirmFlg = false;	// スキップ進捗判定フラグ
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
				// Cost and reward scale by userDifficult here with no EXTRA exception, e.g.
				// need_ap 10 at difficulty 3 costs 30.
				needAp = cursor.getInt(1) * userDifficult;
				getMoney = cursor.getInt(2) * userDifficult;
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
		menuMode = 313;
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
				int shanhaiNo = 1;
				if (tokenId == 17039) {
					shanhaiNo = (this.shanhaiNo == 9) ? rndImgNo : this.shanhaiNo;
				}
				// 画像配置
				unitIllust = getBaseActivity().getResourceUtil().getSprite("chara/" + tokenId + "_" + shanhaiNo + ".png");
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

}
