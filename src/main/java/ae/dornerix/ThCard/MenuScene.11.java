package ae.dornerix.ThCard;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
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
 * メニュー関連画面
 */
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

	private final String[] TYPE_LIST;

	// DB関連
	private SQLiteDatabase db = null;

	// 画面共通
	private Sprite bgImg;
	private ArrayList<ButtonSprite> buttonActionList;
	private Font fontWhiteMiddle;
	private Font fontWhiteSmall;
	private int menuMode;

	// オプション画面用
	private int optionButtonNum;
	private int bgmFlg;
	private int soundFlg;
	private int autoHoldFlg;
	private int listPageOption;

	// パーティ編成関連
	private int buttonNum;
	private int listPage;
	private int listPageMax;
	private int targetId;
	private ArrayList<ButtonSprite> buttonList;					// ボタンスプライトリスト
	private ArrayList<ButtonSprite> buttonList2;				// パーティコピー/ペーストボタンスプライトリスト(パーティ画面用)
	private ArrayList<Sprite> buttonImgList;					// カードボタン画像スプライトリスト
	private ArrayList<Sprite> partyImgList;						// パーティカード画像スプライトリスト(パーティ画面用)
	private ArrayList<Sprite> favoriteList;
	private ArrayList<Sprite> statusList;
	private ArrayList<Sprite> partyItemList;
	private Text[] listText;
	private int sortUnitList;
	private boolean costBlinkFlg;
	private boolean partyNowFlg;
	private int rndImgNo;

	// サイドボックス用
	private Sprite titleSideBox;
	private Text sideBoxText;

	private StringBuilder tmpStr;

	// 検索時ボタン
	private Sprite searchNowButton;

	// その他
	private boolean sideBoxTextFlg;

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

		menuMode = 601;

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

		menuMode = 402;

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

		menuMode=403;					// ユーザーメニュー 夢幻回廊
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

}
