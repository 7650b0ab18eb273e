package ae.dornerix.ThCard;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {
    private int menuMode;
    private Sprite bgImg;
    private ArrayList<ButtonSprite> buttonActionList;
    private ArrayList<ButtonSprite> buttonList;
    private int buttonNum;
    private ArrayList<Sprite> gachaTopImgList;
    private Sprite titleSideBox;
    private Sound cancellSound;
    private Sound gachaSound1;
    private boolean gachaPointConfirmFlg;
    private int userGachaPt;
    private int unitNum;
    private int targetUnitId;
    private int newUnitNo;
    private StringBuilder tmpStr;
    private SQLiteDatabase db;
    private Font fontWhiteMiddle;
    private Text []listText;
    private boolean updateHandlerGachaEffectFlg;
    private int updateHandlerCount;

    private void menuGachaOpen() {
        Cursor cursor = null;
        this.menuMode = 501;
        titleOpen("カード召喚", 0);
        bottomButtonAppear();
        attachChild(this.titleSideBox);
        this.titleSideBox.setPosition(386.0f, 87.0f);
        gachaPtTextOpen();
        this.gachaTopImgList = new ArrayList<>();
        // Picks up to three random cards with nonzero rarity. The code below indexes slots 0 to 2,
        // so it relies on unit_m having at least three such rows.
        String str = "SELECT m.unit_id FROM unit_m m WHERE m.rare<>0 ORDER BY RANDOM() LIMIT 0, 3;";
        logD(str);
        int i;
        try {
            cursor = this.db.rawQuery(str, null);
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
        for (int i2 = 0; i2 < 4; i2++) {
            this.buttonList.get(i2).setZIndex(701);
            this.buttonList.get(i2).setTag(i2 + 1001);
            this.buttonList.get(i2).setOnClickListener(this);
            attachChild(this.buttonList.get(i2));
            registerTouchArea(this.buttonList.get(i2));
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
        String str = "SELECT m.title, m.name, m.rare, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id=" + this.targetUnitId;
        logD(str);

        Cursor rawQuery = null;
        int cost;
        int holdRank;
        try {
            rawQuery = this.db.rawQuery(str, null);
            // -1 marks a card the user does not own.
            holdRank = -1;
            if (rawQuery.moveToFirst()) {
                int rare = rawQuery.getInt(2);
                if (rawQuery.getString(3) != null) {
                    holdRank = rawQuery.getInt(3);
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
                this.tmpStr.append(rawQuery.getString(0));
                this.tmpStr.append("]\n");
                this.tmpStr.append(rawQuery.getString(1));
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
                this.tmpStr.append(String.format("%,d", Integer.valueOf(this.userGachaPt)));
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
            if (rawQuery != null) {
                rawQuery.close();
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
        String str = "SELECT m.rare, u.rank FROM unit_m m LEFT OUTER JOIN user_unit_t u ON m.unit_id=u.unit_id WHERE m.unit_id=" + this.targetUnitId;
        logD(str);

        Cursor rawQuery = null;
        int cost;
        int holdRank;
        try {
            rawQuery = this.db.rawQuery(str, null);
            // If the unit id has no row, the cost defaults to 100 and holdRank stays -1.
            cost = 100;
            holdRank = -1;
            if (rawQuery.moveToFirst()) {
                int rare = rawQuery.getInt(0);
                if (rawQuery.getString(1) != null) {
                    holdRank = rawQuery.getInt(1);
                }

                if (rare == 1) {
                    cost = 1;
                } else if (rare == 2) {
                    cost = 10;
                }
            }
        } finally {
            if (rawQuery != null) {
                rawQuery.close();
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
                String str2 = "UPDATE user_unit_t SET get_no=" + this.newUnitNo + ", rank=" + newRank + ", max_lv=" + (newRank * 5 + 60) + " WHERE unit_id=" + this.targetUnitId;
                this.logD(str2);
                this.db.execSQL(str2);
                this.newUnitNo++;
            }
            // Points are deducted only after the card change has been written.
            this.userGachaPt -= cost;
            // This has no WHERE clause, so every row of user_t is set to this value.
            String str3 = "UPDATE user_t SET user_gacha_pt=" + this.userGachaPt;
            this.logD(str3);
            this.db.execSQL(str3);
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
        this.menuMode = 602;
        // 101 keeps the background below the help buttons (701) and their labels (703).
        this.bgImg.setZIndex(101);
        titleOpen("ヘルプ", 10);
        bottomButtonAppear();
        this.buttonList = new ArrayList<>();
        this.listText = new Text[10];
        // Rows start at y 150 and are 58 apart, so the tenth row sits at 150 + 9*58 = 672. Tags
        // run from 1001 to 1010.
        int i = 150;
        for (int i2 = 0; i2 < 10; i2++) {
            this.buttonList.add(i2, getBaseActivity().getResourceUtil().getButtonSprite("button/base.png", "button/baseP.png"));
            this.buttonList.get(i2).setZIndex(701);
            this.buttonList.get(i2).setPosition(16, i);
            this.buttonList.get(i2).setTag(i2 + 1001);
            this.buttonList.get(i2).setOnClickListener(this);
            attachChild(this.buttonList.get(i2));
            registerTouchArea(this.buttonList.get(i2));
            // The trailing "" is never reached, because i2 only runs from 0 to 9.
            String str = i2 == 0 ? "クエスト/ＡＰ/ＢＰ/難易度" : i2 == 1 ? "クエスト/EN/カードの移動" : i2 == 2 ? "カードランク/召喚ポイント/極限突破" : i2 == 3 ? "カードスキル/アイテム/属性相性" : i2 == 4 ? "パーティ編成/ドロー/敵ライン固定" : i2 == 5 ? "ATKとDEF下限/ATK上限/標的決定" : i2 == 6 ? "アプリ削除/データロード時の注意事項" : i2 == 7 ? "ＢＧＭ一覧1" : i2 == 8 ? "ＢＧＭ一覧2" : i2 == 9 ? "ＢＧＭ一覧3" : "";
            // The label sits 20 px right of and 4 px below its button's top-left corner.
            this.listText[i2] = new Text(36, i + 4, this.fontWhiteMiddle, str, new TextOptions(HorizontalAlign.LEFT), this.getBaseActivity().getVertexBufferObjectManager());
            this.listText[i2].setZIndex(703);
            this.attachChild(this.listText[i2]);
            i += 58;
        }
        // Action button 13 is shown only while help is open. menuHelpClose moves it back to y 960.
        this.buttonActionList.get(13).setPosition(190.0f, 780.0f);
        this.sortChildren();
    }

}
