package ae.dornerix.ThCard;
import android.database.Cursor;
import android.util.Log;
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

public class MenuScene extends KeyListenScene implements
        IOnSceneTouchListener, ButtonSprite.OnClickListener {
    
    private int menuMode;                                                        // 画面モード
    private int userStone;                                                        // 所持リンクストーン量

    private int userAp;                                                            // 所持AP
    private int userBp;                                                            // 所持BP
    private Sprite headerBox, userApVar, userApVarImg, userBpVar, userBpVarImg;    // 上部パワー領域
    private Text userApText, userBpText;                                        // 上部パワー領域
    private Sprite userMoneyImg, userStoneImg;                                    // 各種画像
    private Text userMoneyText, userStoneText;                                    // 上部各テキスト
    private Text listText[], numText[];                                            // リストテキスト
    private ArrayList<Sprite> buttonImgList;                                    // ボタン用画像
    private Rectangle hideCartain;                                                // ボタン無効化カーテン

    private Sprite informationBox;                                                // 情報確認ウィンドウ
    private Text informationText;                                                // 情報確認ウィンドウテキスト
    
    private ArrayList<ButtonSprite> buttonList;                                    // ボタンリスト
    private ArrayList<ButtonSprite> buttonActionList;                            // 汎用ボタン
    private int buttonNum;                                                        // 各リスト項目数
    
    private Sprite titleSideBox;                                                // リストタイトル用サイドボックス
    private Text sideBoxText;                                                    // リストタイトル用サイドボックステキスト
    
    private StringBuilder tmpStr;                                                // 汎用文字列
    private SQLiteDatabase db;                                                    // データベース

    private int unitNum;                                                        // 所持ユニット数
    private int listPage, listPageMax;                                            // ページ番号、最大ページ
    private int targetId, targetUnitId;                                            // 対象ID、ユニットID
    private int sortUnitList;                                                    // ユニットソート設定
    
    private boolean informationTextFlg;                                            // 情報確認ウィンドウ表示中か
    private boolean sideBoxTextFlg;                                                // サイドボックス表示中か
    
    private final int[] IMG_CHANGE_LIST;                                        // 画像変更対象ユニットIDリスト
    
    private String areaList[];                                                    // エリア名リスト
    private int tutorialId;                                                        // チュートリアル用ステージID
    private Font fontWhiteMiddle, fontWhiteSmall;                                // テキストフォント
    
    private int[] areaSort;
    
    // ユニット一覧のソート設定
    private String getSortString() {
        // Only 502 sorts HP, attack and cost by the m columns. Every other mode sorts them by the
        // u columns. A setting of 1 or any unlisted number falls to attribute order, and 9 matches
        // the initial default. The result is an ORDER BY body, so the caller's query must alias
        // the tables as m and u.
        int disp = sortUnitList;

        String ret = "m.type ASC, m.attr ASC, u.lv DESC, u.cost DESC, m.kana ASC";    // デフォルト
        if (menuMode == 502) {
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
        menuMode = 201;
        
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
                buttonList.get(i).setZIndex(99999981);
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
        menuMode = 311;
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
        menuMode = 312;
        // The curtain is attached first so the item list, drawn at z 841 to 843, covers the screen
        // beneath.
        attachChild(hideCartain);
        Cursor c;
        String items;
        
        int num = 0;
        listPageMax = 1;
        c = null;
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("SELECT u.num FROM user_item_t u")
                .append(" WHERE u.item_id<>0 AND u.num<>0")
                .append(" AND u.num IS NOT NULL");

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
}
