package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import java.util.ArrayList;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

/**
 * Menu scene that takes both raw scene touches and button clicks. Its pop-up lists (search, sort,
 * tips) block the main buttons while open and restore them on close.
 */
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener,
        ButtonSprite.OnClickListener {

    private final int[] TOKEN_LIST;
    // Font
    private Font fontWhiteMiddle;
    // Sprite

    private Sprite confirmBox; // 説明枠
    private Sprite searchNowButton;
    private Sprite unitIllust;
    private Sprite titleBox;
    private Sprite unitRankImg;
    // Text

    private Text titleText;
    private Text informationText;

    // Others
    private Rectangle hideCartain; // Curtain behind opened lists
    private SharedPreferences.Editor editor;
    // ボタンのリスト
    private ArrayList<ButtonSprite> buttonList;
    private ArrayList<ButtonSprite> buttonActionList; // Action button
    private ArrayList<ButtonSprite> buttonSortList; // ソート用ボタンリスト
    private ArrayList<ButtonSprite> buttonSearchList; // 検索用ボタンリスト
    private boolean sortListOpenFlg; // 表示中 or 非表示
    private boolean searchListOpenFlg; // 表示中 or 非表示
    private SQLiteDatabase db;
    private Sound pageMoveSound; // リスト内移動時の音
    private StringBuilder tmpStr; // 文字列組み立て用
    private Random rnd;
    // Number of buttons
    private int buttonNum;

    private int unitSearchFlg11; // ユニット検索フラグ(属性1)
    private int unitSearchFlg12; // ユニット検索フラグ(属性2)
    private int unitSearchFlg13; // ユニット検索フラグ(属性3)
    private int unitSearchFlg14; // ユニット検索フラグ(属性4)
    private int unitSearchFlg15; // ユニット検索フラグ(属性5)
    private int unitSearchFlg16; // ユニット検索フラグ(属性6)
    private int unitSearchFlg21; // ユニット検索フラグ(レア1)
    private int unitSearchFlg22; // ユニット検索フラグ(レア2)
    private int unitSearchFlg23; // ユニット検索フラグ(レア3)
    private int unitSearchFavo; // ユニット検索フラグ(お気に入り)
    private int unitSearchType; // ユニット検索フラグ(タイプ)
    private int unitSearchDraw; // ユニット検索フラグ(召喚のみ)
    private int userStone; // 石
    private int userEtc2;    //Twitter reward granted

    private int targetUnitId; // 選択中のユニットNo
    private int sortUnitList; // ユニットのソート種類

    private int menuMode;
    private boolean titleBoxFlg; // Title
    private boolean informationTextFlg;
    private boolean effectExeFlg; // Effects flag
    private int updateHandlerCount; // Handler count
    private boolean updateHandlerUnitScrollFlg; // Scroll

    /**
     * Reverses searchListOpen. The search buttons are disposed here and buttonSearchList is set to
     * null, so nothing may read it until searchListOpen runs again.
     */
    private void searchListClose() {
        hideCartain.detachSelf();
        // This uses the same menuMode 401 test as searchListOpen, so the main buttons are
        // re-registered only in the modes where they were unregistered.
        if (menuMode != 401){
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
        if (menuMode != 401){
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
        if (menuMode != 401){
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
        if (menuMode != 401){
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
                String queryUser2 = tmpStr.toString();
                logD(queryUser2);
                db.execSQL(queryUser2);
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
        if (menuMode == 503){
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
    private void tipsOpen(String string) {

        confirmBox.setPosition(10, 140);
        attachChild(confirmBox);

        informationText = new Text(68, 220, fontWhiteMiddle, string,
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

    private void titleOpen(String string, int segment) {
        // Add title
        titleBox.setPosition(6, 84 + segment);
        attachChild(titleBox);
        // The text is created at x 0 because its width is known only after creation. It is then
        // centred on x 186, e.g. width 100 gives x 136.
        titleText = new Text(0, 87 + segment, fontWhiteMiddle, string,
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
            String queryUser3 = "UPDATE user_t SET user_stone=" + userStone + ", user_etc_2=" + userEtc2;
            logD(queryUser3);
            db.execSQL(queryUser3);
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
}
