package ae.dornerix.ThCard;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {


    private ArrayList<ButtonSprite> buttonActionList;
    private ButtonSprite buttonEtc1;
    private Font fontWhiteMiddle;
    private StringBuilder tmpStr;
    private Text messageText;
    private Sprite messageFrame;
    private int menuMode, userAp, userBp, userPreApStamp, userStone, unitNum, userDemoNo, apHealCount, apHealLimit, userEtc2, userEtc3, userEtc4, userEtc5, userEtc6, userEtc7, userEtc9, messageCount, tutorialId;
    private String userPreApTime, newName;
    String nowDay;
    private String[] areaList;
    private int newUnitNo;
    private boolean loginConfirmFlg, effectExeFlg, towerSinceFlg, messageFlg;
    private SQLiteDatabase db;


    /**
     * Only one message text exists at a time: an earlier one is detached and disposed before the
     * new one is built. Every call restarts messageCount at 180.
     */
    private void messageDisplay(String mes) {
        if (messageFlg) {
            messageText.detachSelf();
            messageText.dispose();
            messageText = null;
        }
        messageFrame.setAlpha(1.0f);
        messageText = new Text(0, 0, fontWhiteMiddle , mes, new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
        messageText.setZIndex(1002);
        messageText.setAlpha(1.0f);
        // Centers the text on x 270, y 438 using its measured size.
        messageText.setX(270f - messageText.getWidth() / 2.0f);
        messageText.setY(438f - messageText.getHeight() / 2.0f);
        attachChild(messageText);
        messageFlg = true;
        messageCount = 180;
        sortChildren();
    }


    /**
     * This runs only with 100 or more units. If the highest etc_5 among rows with a nonzero
     * unit_id is 0 or below, or there are no such rows, up to 30 random units get etc_5 values 1,
     * 2, 3 and so on.
     */
    private void mugenSet() {
        if (100 <= unitNum) {
            int d = 0;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT u.etc_5 FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.etc_5 DESC;", null);
                if (cursor.moveToFirst()) {
                    d = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (d <= 0) {
                String u = "SELECT u.unit_id FROM user_unit_t u ORDER BY RANDOM() LIMIT 30";
                logD(u);
                try {
                    cursor = db.rawQuery(u, null);
                    int a = 0;
                    while (cursor.moveToNext()) {
                        a++;
                        u = "UPDATE user_unit_t SET etc_5=" + a + " WHERE unit_id=" + cursor.getInt(0);
                        logD(u);
                        db.execSQL(u);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }


    /**
     * This undoes what mypageOpen attached. Unregistering stops the detached button from receiving
     * touches.
     */
    private void mypageClose() {
        unitIllustClose();
        bottomButtonHide();
        buttonEtc1.detachSelf();
        unregisterTouchArea(buttonEtc1);
    }


    private void mypageOpen() {
        menuMode = 101;
        // The server check runs only once tutorialId has reached 1005 and apHealCount has reached
        // apHealLimit. The counter is reset so the next check waits until it climbs again.
        if (1005 <= tutorialId && apHealLimit <= apHealCount) {
            int a;
            apHealCount = 0;
            effectExeFlg = true;
            confirmOpen("通信待機中です…", true);
            // Buttons 11 and 12 are moved to y 960 while the wait dialog is open.
            buttonActionList.get(11).setPosition(0, 960);
            buttonActionList.get(12).setPosition(0, 960);
            try {
                URL url = new URL("http://www.game-server.example/minuteStamp.html");
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setDoInput(true);//URL接続からデータを読み取る場合はtrue
                httpConn.setDoOutput(true);//URL接続にデータを書き込む場合はtrue
                httpConn.setRequestMethod("POST");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.connect();
                if (httpConn.getResponseCode() == 200) {
                    tmpStr.setLength(0);
                    InputStream in = httpConn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String[] getRep = sb.toString().split("@");
                    //取得した文字列は「日時@分単位のスタンプ」の形式
                    nowDay = getRep[0].substring(0, 10);
                    String nowTime = getRep[0].substring(0, 16);
                    int nowStamp = Integer.parseInt(getRep[1]);
                    boolean updateFlg = false, apUpFlg = false;
                    int bairitsu = 1;
                    if (userPreApStamp != 0) {
                        if (userPreApTime.substring(0, 4).equals("2025")) {
                            // At the year rollover nowDay, nowTime and nowStamp are pinned to
                            // fixed values, so the stamp saved below is that fixed point rather
                            // than the server's.
                            if (nowTime.substring(0, 4).equals("2026")) {
                                //年度切り替わりタイミングの処理
                                nowDay = "2026/01/01";
                                nowTime = "2026/01/01-00:00";
                                tmpStr.append("【2025→2026年度：切替中】\n\n");
                                nowStamp = 29453220;
                            }
                        } else {
                            // bairitsu stays 1 only while userPreApTime starts with the year
                            // checked above; any other stored year triples the recovery.
                            bairitsu = 3;
                        }
                    }
                    tmpStr.append("前回ログイン：");
                    tmpStr.append(userPreApTime);
                    tmpStr.append("\n");
                    tmpStr.append("今回ログイン：");
                    tmpStr.append(nowTime);
                    tmpStr.append("\n");
                    // A zero stamp means first login. The day is stored as its digits with the
                    // slashes removed, so later days compare as larger ints.
                    if (userPreApStamp == 0) {
                        updateFlg = true;
                        userEtc6 = Integer.parseInt(nowDay.replace("/", ""));
                    } else {
                        if (userPreApStamp != nowStamp) {
                            updateFlg = true;
                            apUpFlg = true;
                            // Minutes since the stored stamp, multiplied by bairitsu. For example,
                            // 90 minutes at bairitsu 3 restores 270 AP and 270 BP, each capped at
                            // 999999.
                            a = nowStamp - userPreApStamp;
                            tmpStr.append("\n▽");
                            tmpStr.append(String.format("%,d", a));
                            tmpStr.append("分経過\n・ＡＰとＢＰが");
                            a = a * bairitsu;
                            tmpStr.append(String.format("%,d", a));
                            tmpStr.append("回復！\n　ＡＰ：");
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("→");
                            userAp = userAp + a;
                            if (999999 < userAp) {
                                userAp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("\n　ＢＰ：");
                            tmpStr.append(String.format("%,d", userBp));
                            tmpStr.append("→");
                            userBp = userBp + a;
                            if (999999 < userBp) {
                                userBp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userBp));
                        }
                        if (10 <= userPreApTime.length() && !userPreApTime.substring(0, 10).equals(nowDay)) {
                            a = Integer.parseInt(nowDay.replace("/", ""));
                            // userEtc5 resets only when the day number is greater than userEtc6,
                            // so an earlier day never resets it.
                            if (userEtc6 < a) {
                                userEtc6 = a;
                                userEtc5 = 0;
                                updateFlg = true;
                            }
                            // The first 7 characters hold year and month. A new month clears
                            // userEtc4 and userEtc7, restores the area 8 label, clears equip_3 and
                            // equip_4 on every unit and calls abyssSet(false).
                            if (!userPreApTime.substring(0, 7).equals(nowDay.substring(0, 7))) {
                                userEtc4 = 0;
                                userEtc7 = 0;
                                areaList[8] = "アビスゲート【月１回限定】";
                                db.execSQL("UPDATE user_unit_t SET equip_3=0, equip_4=0");
                                abyssSet(false);
                            }
                        }
                        // userEtc4 at 0 or below means the monthly bonus is still due. Setting it
                        // to 1 limits the bonus to once per month, until the month change above
                        // clears it.
                        if (userEtc4 <= 0) {
                            updateFlg = true;
                            apUpFlg = true;
                            userEtc4 = 1;
                            tmpStr.append("\n\n▽月間ログインボーナス！\n・ＡＰとＢＰが");
                            tmpStr.append(String.format("%,d", 30000));
                            tmpStr.append("回復！\n　ＡＰ：");
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("→");
                            userAp = userAp + 30000;
                            if (999999 < userAp) {
                                userAp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userAp));
                            tmpStr.append("\n　ＢＰ：");
                            tmpStr.append(String.format("%,d", userBp));
                            tmpStr.append("→");
                            userBp = userBp + 30000;
                            if (999999 < userBp) {
                                userBp = 999999;
                            }
                            tmpStr.append(String.format("%,d", userBp));
                        }
                        // Clamp again so the saved values stay in range even when no recovery ran
                        // in this call.
                        if (999999 < userAp) {
                            userAp = 999999;
                        }
                        if (999999 < userBp) {
                            userBp = 999999;
                        }
                        if (999999999 < userStone) {
                            userStone = 999999999;
                        }
                    }
                    effectExeFlg = false;
                    confirmClose();
                    // updateFlg decides whether values are saved; the summary in tmpStr is shown
                    // only when AP or BP were raised. A first login saves without showing
                    // anything.
                    if (updateFlg) {
                        userPreApTime = nowTime;
                        userPreApStamp = nowStamp;
                        String u = "UPDATE user_t SET user_stone=?, user_ap=?, user_bp=?, user_pre_ap_time=?, user_pre_ap_stamp=?, user_etc_4=?, user_etc_5=?, user_etc_6=?, user_etc_7=?";
                        logD(u);
                        db.execSQL(u, new Object[]{userStone, userAp, userBp, userPreApTime, userPreApStamp, userEtc4, userEtc5, userEtc6, userEtc7});
                        if (apUpFlg) {
                            loginConfirmFlg = true;
                            informationOpen(tmpStr.toString(), false, true, 0);
                        }
                    }
                } else {
                    // On a non-200 reply no user value changes; only the wait dialog and
                    // effectExeFlg are cleared.
                    httpConn.getErrorStream();
                    confirmClose();
                    effectExeFlg = false;
                }
            } catch (Exception e) {
                confirmClose();
                effectExeFlg = false;
            }
        }
        unitIllustOpen(78);
        bottomButtonAppear();
        // The first matching condition picks buttonEtc1. The clear.png cases place an empty button
        // at the origin.
        if (userDemoNo <= 0) {
            buttonEtc1Open("clear.png", "clear.png", 0, 0, 99999981);
        } else if (userEtc9 < 4) {
            buttonEtc1Open("button/mypage/present.png", "button/mypage/presentP.png", 440, 98, 4000);
        } else if (userEtc5 <= 0) {
            buttonEtc1Open("button/mypage/ad.png", "button/mypage/adP.png", 440, 98, 3000);
        } else if (towerSinceFlg) {
            buttonEtc1Open("clear.png", "clear.png", 0, 0, 99999981);
        } else if (userEtc2 < 1) {
            buttonEtc1Open("button/mypage/x.png", "button/mypage/xP.png", 440, 98, 1000);
        } else if (userEtc3 < 1) {
            buttonEtc1Open("button/mypage/gplay.png", "button/mypage/gplayP.png", 440, 98, 2000);
        } else {
            buttonEtc1Open("clear.png", "clear.png", 0, 0, 99999981);
        }
        sortChildren();
    }


    /**
     * Trims and filters newName in place.
     */
    private void newNameCheck() {
        // The cut to 8 characters happens before filtering. Every replacement below swaps one
        // character or removes it, so the length never grows past 8.
        if (8 < newName.length()) {
            newName = newName.substring(0, 8);
        }
        if (newName.length() <= 0) {
            newName = "　";
        }
        //使えない記号は取り除くか全角に置き換える
        newName = newName.replaceAll("\n", "");
        newName = newName.replaceAll("\"", "");
        newName = newName.replaceAll("_", "＿");
        newName = newName.replaceAll(":", "：");
        newName = newName.replaceAll("'", "");
        newName = newName.replaceAll("#", "＃");
        newName = newName.replaceAll("\\$", "");
        newName = newName.replaceAll("@", "＠");
        newName = newName.replaceAll("\\{", "");
        newName = newName.replaceAll("\\}", "");
    }


    /**
     * A unitId of 0, or a unit that already has a row, leaves everything unchanged. A rank of -1
     * means no row was found.
     */
    private void newUnitGet(int unitId, int maxLv) {
        if (unitId != 0) {
            String u = "SELECT u.unit_id, u.rank, u.max_lv FROM user_unit_t u WHERE u.unit_id=" + unitId;
            Cursor cursor = null;
            int rank = -1;
            try {
                cursor = db.rawQuery(u, null);
                if (cursor.moveToFirst()) {
                    rank = cursor.getInt(1);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (rank < 0) {
                u = "INSERT INTO user_unit_t VALUES (" + unitId + ", " + newUnitNo + ", 0, 60, " + maxLv + ", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);";
                logD(u);
                db.execSQL(u);
                // The new row took the current newUnitNo, so the counters advance only after the
                // insert. statusCalculate then sees the new row.
                ++newUnitNo;
                ++unitNum;
                statusCalculate(unitId);
            }
        }
    }


}
