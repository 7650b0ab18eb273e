package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Debug;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

    /**
     * Main menu scene. It loads settings and the player's saved state, applies one-time data
     * upgrades, builds the menu and enables input and music after a short delay.
     */
    public class MenuScene extends KeyListenScene
            implements IOnSceneTouchListener, ButtonSprite.OnClickListener
    {
        private ArrayList<ButtonSprite> buttonBottom;

        private Music bgmPlay;
        private Rectangle cartain;
        ITexture droidFontTexture1;
        ITexture droidFontTexture2;
        private Font fontWhiteMiddle;
        private Font fontWhiteSmall;

        TimerHandler initHandler;
        private Random rnd;

        private int tutorialId;
        private String[] areaList;
        private boolean menuTutorialOpenFlg;

        private int rndImgNo;
        private int shanhaiNo;
        private int guidanceParty;
        private int guidanceDifficult;

        //変数
        private SharedPreferences pre;
        private SharedPreferences.Editor editor;

        private int bgmFlg;
        private int bgmVolume;
        private int soundFlg;
        private int soundVolume;
        private int targetAreaId;
        private int listPageArea;

        private int partyNo;
        private int sortUnitList;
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
        private int autoHoldFlg;


        private int bgmNo;
        private int newUnitNo;

        private int goldAttr;

        private TimerHandler menuUpdateHandler;
        private boolean endTowerFlg;
        private boolean endRogueFlg;
        private boolean endRaidFlg;
        private boolean endColosseumFlg;
        private boolean towerSinceFlg;

        private boolean effectExeFlg;

        private SQLiteDatabase db;

        private String userCode;
        private String userPass;
        private String userName;
        private int userMoney;
        private int userStone;
        private int userGachaPt;
        private int userAp;
        private int userBp;
        private String userPreApTime;
        private int userPreApStamp;
        private int userDifficult;
        private int userEtc1;
        private int userEtc2;
        private int userEtc3;
        private int userEtc4;
        private int userEtc5;
        private int userEtc6;
        private int userEtc7;
        private int userEtc8;
        private int userEtc9;
        private int userQuestId;
        private int userQuestStatus;
        private int userDemoNo;
        private int unitNum;

	/**
	 * Steps run in a fixed order: preferences, fonts, database reset and reads, upgrades, UI,
	 * tutorial gating, then the delayed start. Later steps read fields filled by earlier ones.
	 */
	@Override
	public void init() {
        logD("MenuScene_init:nativeHeap_"+Debug.getNativeHeapAllocatedSize()/1024+"KB");

        logD("MenuScene_init_Preferences");
        //データ読み出し
        pre = getBaseActivity().getSharedPreferences("PrefrencesFile", 0);
        editor = pre.edit();
        bgmNo = pre.getInt("bgmNo", 101);
        bgmFlg = pre.getInt("bgmFlg", 1);
        bgmVolume = pre.getInt("bgmVolume", 100);
        soundFlg = pre.getInt("soundFlg", 1);
        soundVolume = pre.getInt("soundVolume", 100);
        targetAreaId = pre.getInt("targetAreaId", 0);
        listPageArea = pre.getInt("listPageArea", 0);

        partyNo = pre.getInt("partyNo",1);
        sortUnitList = pre.getInt("sortUnitList", 1);
        unitSearchFlg11 = pre.getInt("unitSearchFlg11", 0);
        unitSearchFlg12 = pre.getInt("unitSearchFlg12", 0);
        unitSearchFlg13 = pre.getInt("unitSearchFlg13", 0);
        unitSearchFlg14 = pre.getInt("unitSearchFlg14", 0);
        unitSearchFlg15 = pre.getInt("unitSearchFlg15", 0);
        unitSearchFlg16 = pre.getInt("unitSearchFlg16", 0);
        unitSearchFlg21 = pre.getInt("unitSearchFlg21", 0);
        unitSearchFlg22 = pre.getInt("unitSearchFlg22", 0);
        unitSearchFlg23 = pre.getInt("unitSearchFlg23", 0);
        unitSearchFavo = pre.getInt("unitSearchFavo", 0);
        unitSearchType = pre.getInt("unitSearchType", 0);
        unitSearchDraw = pre.getInt("unitSearchDraw", 0);
        autoHoldFlg = pre.getInt("autoHoldFlg", 1);
        goldAttr = pre.getInt("goldAttr", 1);
        // goldAttr is clamped to at least 1.
        if(goldAttr < 1){ goldAttr=1;}

        shanhaiNo = pre.getInt("shanhaiNo", 1);
        // shanhaiNo is clamped to at least 1.
        if(shanhaiNo <= 0){shanhaiNo=1;}
        // Picks 1 or 2.
        rndImgNo = rnd.nextInt(2) + 1;

        guidanceParty = pre.getInt("guidanceParty", 0);
        guidanceDifficult = pre.getInt("guidanceDifficult", 0);

        bgmChange(false);
        soundChange(false);

        //フォントイニシャライズ
        droidFontTexture1 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        this.fontWhiteSmall = FontFactory.create(getBaseActivity().getFontManager(), droidFontTexture1, getBaseActivity().getResourceUtil().getTypeface(),
                18, true, Color.rgb(255, 255, 255));
        this.fontWhiteSmall.load();
        droidFontTexture2 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
        this.fontWhiteMiddle = FontFactory.create(getBaseActivity().getFontManager(), droidFontTexture2, getBaseActivity().getResourceUtil().getTypeface(),
                24, true, Color.rgb(255, 255, 255));
        this.fontWhiteMiddle.load();

        // One cursor is reused across several queries. Each use is closed in its own finally
        // block.
        Cursor cursor = null;
        // Makes sure battle rows 1 and 2 exist before they are cleared below. An UPDATE on a
        // missing row changes nothing.
        for(int i=1; i <= 2; i++) {
            String sql = "SELECT u.data FROM user_battle_t u WHERE u.user_battle_id="+i;
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                if (!cursor.moveToFirst()) {
                    // Stores the text 'NULL', not SQL NULL, matching the value written by the
                    // clears below.
                    db.execSQL("INSERT INTO user_battle_t VALUES ("+i+", 'NULL');");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Each menu entry resets quest state and empties both battle slots.
        db.execSQL("UPDATE user_t SET user_quest_id=0, user_quest_status=1;");
        db.execSQL("UPDATE user_battle_t SET data='NULL' WHERE user_battle_id=1;");
        db.execSQL("UPDATE user_battle_t SET data='NULL' WHERE user_battle_id=2;");

        // The cursor indexes below follow this column order. Index 0 (user_id) is not read.
        String sql1 = "SELECT u.user_id, u.user_code, u.user_password, u.user_name, u.user_money, u.user_stone, u.user_ap, u.user_bp, u.user_pre_ap_time, u.user_pre_ap_stamp, u.user_difficult, " +
                "u.user_quest_id, u.user_quest_status, u.user_demo_no, u.user_gacha_pt, u.user_etc_1, u.user_etc_2, u.user_etc_3, u.user_etc_4, u.user_etc_5, u.user_etc_6, u.user_etc_7, u.user_etc_8, u.user_etc_9 FROM user_t u";
        logD(sql1);
        try {
            cursor = db.rawQuery(sql1, null);
            if (cursor.moveToFirst()) {
                userCode = cursor.getString(1);
                // The stored texts "null" and "empty" are replaced with display placeholders.
                if(userCode.equals("null")){ userCode = "なし";}
                userPass = cursor.getString(2);
                if(userPass.equals("null")){ userPass = "なし";}
                userName = cursor.getString(3);
                if(userName.equals("empty")){ userName = "　";}
                userMoney = cursor.getInt(4);
                userStone = cursor.getInt(5);
                userAp = cursor.getInt(6);
                userBp = cursor.getInt(7);
                userPreApTime = cursor.getString(8);
                userPreApStamp = cursor.getInt(9);
                userDifficult = cursor.getInt(10);
                userQuestId = cursor.getInt(11);
                userQuestStatus = cursor.getInt(12);
                userDemoNo = cursor.getInt(13);
                userGachaPt = cursor.getInt(14);
                userEtc1 = cursor.getInt(15);
                userEtc2 = cursor.getInt(16);
                userEtc3 = cursor.getInt(17);
                userEtc4 = cursor.getInt(18);
                userEtc5 = cursor.getInt(19);
                userEtc6 = cursor.getInt(20);
                userEtc7 = cursor.getInt(21);
                userEtc8 = cursor.getInt(22);
                userEtc9 = cursor.getInt(23);
            } else {
                popAlert("データ取得エラー", "user_t\nデータ読み込みに失敗しました。\n大変申し訳ありませんが、\nアプリを再起動してください。");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String sql2 = "SELECT COUNT(u.unit_id) FROM user_unit_t u WHERE u.unit_id<>0";
        logD(sql2);
        try {
            cursor = db.rawQuery(sql2, null);
            if (cursor.moveToFirst()) {
                unitNum = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        mugenSet();
        // Once the final stage is cleared, a saved selection of the old area is moved to the
        // replacement area, and its list label is renamed. The mapping is 9→14, 11→15, 10→16 and
        // 8→17.
        if(questClearCheck(9, 9200, 3)){
            endTowerFlg = true;
            if(targetAreaId == 9){ targetAreaId=14; }
            areaList[9] = "ヘブンズアリーナ";
        }
        // Runs between the tower check and the raid/colosseum checks. Keep this order.
        arenaSet();
        if(questClearCheck(11, 11200, 3)){
            endRaidFlg = true;
            if(targetAreaId == 11){ targetAreaId=15; }
            areaList[11] = "エクストラレイド";
        }
        if(questClearCheck(10, 10200, 3)){
            endColosseumFlg = true;
            if(targetAreaId == 10){ targetAreaId=16; }
            areaList[10] = "ワールドコロッセオ";
        }
        if(questClearCheck(8, 8200, 1)){
            endRogueFlg = true;
            if(targetAreaId == 8){ targetAreaId=17; }
            if (userEtc7 == 1){
                areaList[8] = "アビスゲート【挑戦済】";
            }else{
                areaList[8] = "アビスゲート【月１回限定】";
            }
        }

        // Runs after the abyss label has been chosen above.
        abyssSet(false);
        if(unitNum != 0) {
            db.execSQL("UPDATE user_unit_t SET etc_3=0;");
        }
        // The next acquisition number is the highest existing get_no plus one. For example, a max
        // of 57 gives 58. With no units, newUnitNo is left unchanged.
        String sql3 = "SELECT u.get_no FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.get_no DESC;";
        try {
            cursor = db.rawQuery(sql3, null);
            if (cursor.moveToFirst()) {
                newUnitNo = cursor.getInt(0) + 1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Only the first matching row is checked. This can clear towerSinceFlg but never sets it.
        String sql = "SELECT u.quest_id FROM user_quest_t u WHERE u.area_id=9;";
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                if((cursor.getInt(0) >= 9020)){
                    towerSinceFlg = false;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // tutorialId stays unchanged if area 1 has no row. The gating below depends on this value.
        String sql4 = "SELECT u.quest_id FROM user_quest_t u WHERE u.area_id=1;";
        Cursor cursor4 = null;
        logD(sql4);
        try {
            cursor4 = db.rawQuery(sql4, null);
            if (cursor4.moveToFirst()) {
                tutorialId = cursor4.getInt(0);
            }
        } finally {
            if (cursor4 != null) {
                cursor4.close();
            }
        }
        //アップデート
        if(userEtc1 < 34) {
            userEtc1=34;
            // Only players whose area-1 progress has reached 1005 get the 20000 stones.
            if (1005 <= tutorialId) {
                userStone = userStone + 20000;
            }
            // The user_t updates have no WHERE clause, so they touch every row. The read above
            // only uses the first row, so this assumes one user row.
            db.execSQL("UPDATE user_t SET user_stone=" + userStone + ", user_etc_1="+userEtc1);
        }
        if(userEtc1 < 39) {
            userEtc1=39;
            //APとBPに20000追加
            userAp = userAp + 20000;
            userBp = userBp + 20000;
            db.execSQL("UPDATE user_t SET user_ap="+userAp+", user_bp="+userBp+", user_etc_1="+userEtc1);
        }
        // Each of the 18 cleared checks adds 3000 stones and 30000 money. With all cleared that is
        // 54000 stones and 540000 money.
        if(userEtc1 < 56) {
            userEtc1=56;
            if (questClearCheck(2, 2100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(2, 2100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(2, 2100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(3, 3100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(3, 3100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(3, 3100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(4, 4100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(4, 4100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(4, 4100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(5, 5100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(5, 5100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(5, 5100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(6, 6100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(6, 6100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(6, 6100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(7, 7100, 1)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(7, 7100, 2)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            if (questClearCheck(7, 7100, 3)){ userStone = userStone + 3000; userMoney = userMoney + 30000;}
            db.execSQL("UPDATE user_t SET user_money="+userMoney+", user_stone="+userStone+", user_etc_1="+userEtc1);
        }
        if(userEtc1 < 80) {
            userEtc1=80;
            // The level is saved before the recalculation loop runs, so the recalculation is not
            // repeated on the next entry.
            db.execSQL("UPDATE user_t SET user_etc_1="+userEtc1);
            // 所持ユニット全てのステータスを再計算
            String sql6 = "SELECT u.unit_id FROM user_unit_t u";
            Cursor cursor6 = null;
            try {
                cursor6 = db.rawQuery(sql6, null);
                while(cursor6.moveToNext()){
                    int id = cursor6.getInt(0);
                    statusCalculate(id);
                }
            } finally {
                if (cursor6 != null) {
                    cursor6.close();
                }
            }
        }
        // buttonBottom must hold at least six buttons before the tutorial gating below indexes
        // 2–5.
        objectCreate();
        headerCreate();

        // A player with no units gets the starter cards. The first three fill party 1, slots 0–2.
        if(unitNum <= 0){
            newUnitGet(22811, 1); newUnitGet(22821, 1); newUnitGet(22831, 1);
            newUnitGet(16011, 1); newUnitGet(16021, 1); newUnitGet(16031, 1);
            newUnitGet(18011, 1); newUnitGet(18021, 1);
            db.execSQL("UPDATE user_party_t SET unit_id=22811 WHERE party_no=1 AND sort_no=0;");
            db.execSQL("UPDATE user_party_t SET unit_id=22821 WHERE party_no=1 AND sort_no=1;");
            db.execSQL("UPDATE user_party_t SET unit_id=22831 WHERE party_no=1 AND sort_no=2;");
        }

        int questOpenFlg = pre.getInt("questOpenFlg", 0);

        // One-shot request flag. It is cleared and committed before the quest menu opens, so it
        // fires only once. Otherwise targetAreaId is reset to 0, which overrides the remapping
        // above.
        if(questOpenFlg == 1) {
            editor.putInt("questOpenFlg", 0);
            editor.commit();
            menuQuestOpen();
        }else{
            targetAreaId = 0;
            mypageOpen();
        }

        // Tutorial gating. Buttons still locked get tag 99999981 and alpha 0. Below 1001, buttons
        // 2–5 are hidden. Below 1002, buttons 2, 4 and 5 are hidden. Below 1005, buttons 4 and 5
        // are hidden.
        if(tutorialId < 1001) {
            buttonBottom.get(2).setTag(99999981); buttonBottom.get(2).setAlpha(0);
            buttonBottom.get(3).setTag(99999981); buttonBottom.get(3).setAlpha(0);
            buttonBottom.get(4).setTag(99999981); buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981); buttonBottom.get(5).setAlpha(0);
        }else if(tutorialId < 1002) {
            buttonBottom.get(2).setTag(99999981); buttonBottom.get(2).setAlpha(0);
            buttonBottom.get(4).setTag(99999981); buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981); buttonBottom.get(5).setAlpha(0);
            informationOpen("編成機能が解放されました。\n\n本ゲームではパーティに\n" +
                    "30枚までカードを編成できます。\n\n" +
                    "編成カードは戦闘開始時に6枚、\n" +
                    "ターンごとに1枚ずつ\n" +
                    "ランダムに自陣へ並んでいきます。\n", false, true, 0);
            menuTutorialOpenFlg = true;
        }else if(tutorialId < 1003) {
            buttonBottom.get(4).setTag(99999981);
            buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981);
            buttonBottom.get(5).setAlpha(0);
            informationOpen("管理機能が解放されました。\n管理画面ではカードの強化ができます。\n\n早速レベルを上げてみましょう。", false, true, 0);
            menuTutorialOpenFlg = true;
        }else if(tutorialId < 1005) {
            buttonBottom.get(4).setTag(99999981);
            buttonBottom.get(4).setAlpha(0);
            buttonBottom.get(5).setTag(99999981);
            buttonBottom.get(5).setAlpha(0);
        }else if(userDemoNo == 0) {
            userDemoNo = 1;
            db.execSQL("UPDATE user_t SET user_demo_no=1;");
        }

        int unitDischargeNum = 0;
        String sql5 = "SELECT COUNT(u.discharge_id) FROM discharge_t u";
        try {
            cursor = db.rawQuery(sql5, null);
            if (cursor.moveToFirst()) {
                unitDischargeNum = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The discharge table is topped up whenever it has fewer than 300 rows. The current count
        // is passed in.
        if(unitDischargeNum < 300){
            unitDischargeAdd(unitDischargeNum);
        }

        logD("MenuScene_init_initHandler");
        // Runs once, 2 seconds after init. It fades the curtain, then enables touch and per-frame
        // updates, so input is ignored while the scene is still being built.
        initHandler = new TimerHandler(2, new ITimerCallback() {

            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                cartain.registerEntityModifier( new FadeOutModifier(0.6f));
                MenuScene.this.setOnSceneTouchListener(MenuScene.this);
                registerUpdateHandler(menuUpdateHandler);
                try {
                    // If the asset fails to load, bgmPlay is not replaced and is not assigned
                    // here, so the null check below skips playback when nothing was assigned.
                    bgmPlay = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "music/" + bgmNo + ".mp3");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Applied again now that the music object exists. The call during init ran before
                // any music was loaded.
                MenuScene.this.bgmChange(false);

                if(bgmPlay != null) {
                    bgmPlay.setLooping(true);
                    bgmPlay.play();
                }
                effectExeFlg = false;
            }
        });
        registerUpdateHandler(initHandler);
    }
    }
