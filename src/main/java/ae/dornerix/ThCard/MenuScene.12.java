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
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

	/* パーティ編成画面 */
	private static final int MENU_PARTY_OPEN = 401;

	private Sprite bgImg;
	private Rectangle bottomCartain;
	private ArrayList<ButtonSprite> buttonActionList;
	private ArrayList<Sprite> buttonImgList;
	private ArrayList<ButtonSprite> buttonList;
	private Sound cancellSound;
	private SharedPreferences.Editor editor;
	private ArrayList<Sprite> favoriteList;
	private Font fontWhiteMiddle;
	private Font fontWhiteSmall;
	private Sprite guidanceArrow;
	private Text[] listText;
	private ArrayList<Sprite> partyImgList;
	private ArrayList<Sprite> partyItemList;
	private Sound pressSound;
	private Text sideBoxText;
	private ArrayList<Sprite> statusList;
	private Sprite titleSideBox;
	private final String[] TYPE_LIST;
	private StringBuilder tmpStr;
	private int partyNo;
	private int menuMode;
	private boolean questStartConfirmFlg;
	private boolean backMenuPartyFlg;
	private boolean pageMoveAfterFlg;
	private SQLiteDatabase db;
	private int buttonNum;
	private int userPartyLimit;
	private int targetId;
	private int targetUnitId;
	private int sortUnitList;
	private boolean costBlinkFlg;
	private int listPageParty;
	private int listPagePartyMax;
	private boolean partyNowFlg;
	private int guidanceParty;
	private boolean guidanceFlg;
	private boolean sideBoxTextFlg;
	private int rndImgNo;
	private float touchToX;
	private float touchToY;
	private boolean effectExeFlg;
	private boolean longTapCheckFlg;
	private int longTapCheckCount;
	private int tutorialId;

	private void menuPartyOpen() {
		// 画面モード
		menuMode = MENU_PARTY_OPEN;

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
}
