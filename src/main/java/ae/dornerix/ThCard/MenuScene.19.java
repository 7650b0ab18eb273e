package ae.dornerix.ThCard;
import android.database.Cursor;
import android.database.SQLException;
import android.view.KeyEvent;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

//メニューシーン
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

    //サウンド関連
    private Music bgmPlay;//再生中BGM
    private Sound cancellSound;//キャンセルサウンド
    private Sound unitGrowSound;//ユニット強化サウンド
    private int bgmFlg;//BGM設定
    private int bgmVolume;//BGM音量

    //画像や各種座標
    private ArrayList<ButtonSprite> buttonActionList;//ボタン保持用
    private Sprite endBox;//終了確認ボックス画像
    private ButtonSprite endNo;//終了確認「いいえ」ボタン
    private Text endText;//終了確認テキスト
    private ButtonSprite endYes;//終了確認「はい」ボタン
    private Font fontWhiteMiddle;
    private Sprite unitIllust;//ユニットイラスト
    private Sprite unitRankImg;//ユニットランクアイコン
    private Sprite userMoneyImg;//"Ｇ"画像
    private Text userMoneyText;//所持金テキスト
    private StringBuilder tmpStr;//文字列組み立て用
    private int rndImgNo;//ランダム背景添え字

    //現在のフラグ
    private boolean unitLvConfirmFlg;//ユニットレベルアップ画面内フラグ
    private boolean endConfirmFlg;//終了確認画面フラグ

    //DB保持用変数
    private SQLiteDatabase db;
    private int userMoney;//所持金

    //編成デッキ関連
    private int targetUnitId;//現在操作対象のID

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
        String strBuilder = "SELECT u.max_lv, u.lv, m.rare, m.hp_ex, m.atk_ex, m.cost_ex " +
                "FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id=" +
                targetUnitId;

        // If no row is found, all values stay 0, so maxlv <= lv holds and the max-level message is
        // shown.
        int maxlv = 0, lv = 0, costExplosion = 0, rare = 0, atk = 0, hp = 0;

        try {
            cursor = db.rawQuery(strBuilder, null);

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
        String strBuilder = "SELECT u.max_lv, u.lv, m.rare FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id=" +
                targetUnitId;//選択ユニットのデータを取得

        // If no row is found, lv 0 and maxlv 60 are used.
        int maxlv = 60, lv = 0, afterLv = 0, rare = 0;

        try {
            cursor = db.rawQuery(strBuilder, null);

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
                    strBuilder = "UPDATE user_t SET user_money=" + userMoney;//所持金をセット
                    logD(strBuilder);
                    db.execSQL(strBuilder);

                    strBuilder = "UPDATE user_unit_t SET lv=" + afterLv + ", max_lv=" + maxlv + " WHERE unit_id=" + targetUnitId;
                    logD(strBuilder);
                    db.execSQL(strBuilder);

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
        String strBuilder = "SELECT u.unit_id FROM user_unit_t u WHERE u.unit_id="
                + openUnitId;//選択ユニットのデータを取得

        logD(strBuilder);
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(strBuilder, null);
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
}
