package ae.dornerix.ThCard;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;

//============================================================================================================
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener,
        ButtonSprite.OnClickListener {
//------------------------------------------------------------------------------------------------------------
    private int userAp,userBp,userDifficult;                                                // ｽﾃｰﾀｽ
    private int targetAreaId, targetQuestId;                                                // クエスト関連

    private ArrayList<Sprite> partyImgList;                                                 // 選択中パーティ確認
    private Rectangle bottomCartain;
    private ArrayList<ButtonSprite> buttonActionList;                                       // アクションボタンリスト
    private boolean questStartConfirmFlg;                                                   // クエスト開始確認フラグ
    private String[] areaList;                                                              // エリア表示用
    private String[] attrList;                                                              // 属性表示用
    private int partyNo;                                                                    // パーティ編成
    private int rndImgNo;                                                                   // ランダム編成画像用ID
    private StringBuilder tmpStr;                                                           // 作業用
    private int goldAttr;
    private SQLiteDatabase db;                                                              //database

    //=============================================================================================
    private void menuQuestConfirmOpen(){
        // Marks that the start confirmation is open.
        questStartConfirmFlg = true;
        int attr[] = {0,0,0,0,0,0};
        int questDifficult = userDifficult;
        // These areas always use difficulty 1, whatever the user's setting.
        if ( targetAreaId == 8 || targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) questDifficult = 1;
        int questAp = questDifficult;

        bottomCartain.setAlpha(0.6f);

        int difficultTmpFlg = 0;
        if ( 2 <= questDifficult && !progressCheck(1)){ questAp = questDifficult + 1; difficultTmpFlg = 1;}
        if ( 3 <= questDifficult && !progressCheck(2)){ questAp += 2; difficultTmpFlg = 1;}

        int questNeedAp = 0;
        int questMoney = 0;
        int questClearQId = 0;
        int enemyLv = 0;
        int enemyNum = 0;
        int unAvailable = 0;
        Cursor c = null;

        // The shared builder is cleared so text from an earlier dialog is not carried over.
        tmpStr.setLength(0);
        try{
            String sql;
            sql = "SELECT a.area_id, q.quest_name, q.quest_type, q.need_ap, q.money, u.quest_id," +
                    " q.enemy_lv, q.enemy_num" +
                    " FROM quest_m q" +
                    " LEFT OUTER JOIN area_m a ON q.area_id=a.area_id AND q.area_no=a.area_no" +
                    " LEFT OUTER JOIN user_quest_t u ON q.area_id=u.area_id AND u.diff="+questDifficult +
                    " WHERE q.quest_id="+targetQuestId;

            c = db.rawQuery(sql, null);
            // With no matching quest row, no title is written and the cost stays 0.
            if (c.moveToFirst()) {

                tmpStr.append("■");

                // テキスト
                if (targetAreaId == 1)                                                tmpStr.append("チュートリアル-");
                else if(targetAreaId == 12 || targetAreaId == 13 || targetAreaId == 14 || targetAreaId == 17) tmpStr.append("");
                else                                                                  tmpStr.append(areaList[targetAreaId]).append("-");
                tmpStr.append( c.getString(1));

                if (targetAreaId == 17) tmpStr.append("（月１回挑戦可能）");


                // need_ap is multiplied by the difficulty multiplier, e.g. need_ap 5 with questAp
                // 6 costs 30.
                questNeedAp = c.getInt(3) * questAp;
                // questClearQId stays 0 unless the user's recorded quest_id reaches this quest.
                if (targetQuestId <= c.getInt(5)){
                    // クリア済みクエストの場合
                    questClearQId = c.getInt(5);
                }

                // Areas 9 and 14 cost BP; every other area costs AP.
                if (targetAreaId == 9 || targetAreaId == 14){
                    tmpStr.append("\n消費ＢＰ：").append(questNeedAp);
                    if(userBp < questNeedAp){
                        tmpStr.append("【ＢＰ不足】");
                        unAvailable = 1;
                    }
                } else {
                    tmpStr.append("\n消費ＡＰ：").append(questNeedAp);
                    if(userAp < questNeedAp){
                        tmpStr.append("【ＡＰ不足】");
                        unAvailable = 1;
                    } else {
                        // The note about the lower-difficulty surcharge appears only when the cost
                        // is affordable and nonzero.
                        if (difficultTmpFlg != 0 && questNeedAp != 0) tmpStr.append("【下位難度分増加】");
                    }
                }

                if ( 2 <= targetAreaId && targetAreaId <= 7) {
                    // Gold scales with the same multiplier as the cost and prints with thousands
                    // separators.
                    tmpStr.append("\n獲得ゴールド：").append(String.format("%,d", c.getInt(4) * questAp));
                }
                enemyLv = c.getInt(6);
                enemyNum = c.getInt(7);
            }
        } finally {
            if(c != null) {c.close();}
        }

        // Enemy level scale in percent: 100 for difficulty 1, 150 for 2, 200 for 3.
        int enemyLvTmp = 100;													// エネミーLVレンジ(%)
        if ( questDifficult == 2) enemyLvTmp = 150;
        else if ( questDifficult == 3) enemyLvTmp = 200;

        int enemyCount = 0;
        int enemyLvSum = 0;
        try{
            String sql;
            sql = "SELECT e.lv, m.attr FROM quest_enemy_m e" +
                    " LEFT OUTER JOIN unit_m m ON e.unit_id=m.unit_id WHERE e.quest_id="+targetQuestId;
            // The first cursor was already closed in its finally, so reusing c is fine.
            c = db.rawQuery(sql, null);

            while(c.moveToNext()){
                enemyCount++;
                // attr from unit_m must be 1 to 6, mapped to indexes 0 to 5; any other value
                // throws out of bounds.
                attr[c.getInt(1)-1]++;
                // The integer product is divided before rounding, so the fraction is dropped.
                // Example: Lv 7 at 150% gives 1050/100 = 10, not 11.
                enemyLvSum = enemyLvSum + Math.round(c.getInt(0) * enemyLvTmp /100);
            }
        } finally {
            if(c != null) {c.close();}
        }

        tmpStr.append("\n敵編成：");
    // Areas 13, 14 and 17 show fixed composition text instead of the counted enemies. Quest 13002
    // shows goldAttr's attribute.
    if (targetAreaId == 13){
      if( targetQuestId == 13002){
        if( goldAttr == 1){
          tmpStr.append("火100");
        } else if( goldAttr == 2){
          tmpStr.append("水100");
        } else if( goldAttr == 3){
          tmpStr.append("地100");
        } else if( goldAttr == 4){
          tmpStr.append("光100");
        } else if( goldAttr == 5){
          tmpStr.append("闇100");
        } else if( goldAttr == 6){
          tmpStr.append("理100");
        } else {
          tmpStr.append("？100");
        }
      } else {
        tmpStr.append("？100");
      }
    } else if (targetAreaId == 14){
      tmpStr.append("？100");

    } else if (targetAreaId == 17){
			tmpStr.append("？50");

    } else {
      // With no quest_enemy_m rows, the attribute and count come from the area or quest id, and
      // the level from the quest row's enemy_lv.
      if (enemyCount > 0){
        for (int i = 0; i < 6; i++) {
          if (attr[i] != 0) {
            tmpStr.append(attrList[i + 1]);
            tmpStr.append(attr[i]);
          }
        }

        // The average is integer division, so a sum of 25 over 2 enemies shows Lv 12.
        tmpStr.append("\n敵Lv：").append(Math.round( enemyLvSum / enemyCount));
        if ( 2 <= targetAreaId && targetAreaId <= 7 &&
                80 <= targetQuestId % 1000 && (targetQuestId % 5) == 0){
          tmpStr.append("/敵配置固定");
        }
      } else {
        // Areas 2 to 7 map in order onto attrList entries 1 to 6.
        if(targetAreaId == 2){
          tmpStr.append(attrList[1]);
        } else if(targetAreaId == 3){
          tmpStr.append(attrList[2]);
        } else if(targetAreaId == 4){
          tmpStr.append(attrList[3]);
        } else if(targetAreaId == 5){
          tmpStr.append(attrList[4]);
        } else if(targetAreaId == 6){
          tmpStr.append(attrList[5]);
        } else if(targetAreaId == 7){
          tmpStr.append(attrList[6]);
        } else if (targetAreaId == 9 && targetQuestId > 9100) {
          // Odd ids show the first three attributes, even ids the last three.
          if (targetQuestId % 2 == 1) {
            tmpStr.append("火").append("水").append("地");
          }
          if (targetQuestId % 2 == 0) {
            tmpStr.append("光").append("闇").append("理");
          }
        } else if (targetAreaId == 10 && targetQuestId > 10100) {
          if (targetQuestId % 10 == 1) tmpStr.append("火");
          if (targetQuestId % 10 == 2) tmpStr.append("水");
          if (targetQuestId % 10 == 3) tmpStr.append("地");
          if (targetQuestId % 10 == 4) tmpStr.append("光");
          if (targetQuestId % 10 == 5) tmpStr.append("闇");
          if (targetQuestId % 10 == 6) tmpStr.append("理");
        } else if (targetAreaId == 11 && targetQuestId > 11100) {
          if (targetQuestId % 10 == 1) tmpStr.append("火");
          if (targetQuestId % 10 == 2) tmpStr.append("水");
          if (targetQuestId % 10 == 3) tmpStr.append("地");
          if (targetQuestId % 10 == 4) tmpStr.append("光");
          if (targetQuestId % 10 == 5) tmpStr.append("闇");
          if (targetQuestId % 10 == 6) tmpStr.append("理");
          if (targetQuestId % 10 == 7) tmpStr.append("火").append("水").append("地");
          if (targetQuestId % 10 == 8) tmpStr.append("光").append("闇").append("理");
          if (targetQuestId % 10 == 9) tmpStr.append("火").append("水").append("地");
          if (targetQuestId % 10 == 0) tmpStr.append("光").append("闇").append("理");
        } else {
          tmpStr.append("？");
        }
        tmpStr.append(enemyNum);
        // The same percent scaling as the per-enemy sum, with the same truncation.
        tmpStr.append("\n敵Lv：").append(Math.round( enemyLv * enemyLvTmp / 100));
      }
    }

    // Counts real cards in the shown party. The draw-based areas set it to 1 so the empty-party
    // check below never blocks them.
    int tmpInt = 0;
    partyImgList = new ArrayList<>();

  if (targetAreaId == 8){
    if ( 8100 < targetQuestId){
      tmpStr.append("\n【敵増援数：∞】");
    } else {
      tmpStr.append("\n【初期自陣：１０/敵増援数：２】");
    }
    tmpStr.append("\n※全所持カードから\n　ランダムでドローされます\n※自陣カードが全滅するまで\n　無限にドローできます\n※同一カードが複数回\n　出現することもあります");
    // Thirty transparent placeholders keep partyImgList filled and attached for areas that have no
    // fixed party.
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;

  } else if( targetAreaId == 13 ) {
    if(targetQuestId == 13002) {
      tmpStr.append("\n【敵増援数：∞/敵陣EN上限20】\n");
      tmpStr.append("※選択中パーティで挑戦しますが\n　自陣カードが全滅するまで\n　無限に追加ドローできます\n");
      tmpStr.append("※編成中カードを使用した後は\n　ランダムドローに移行します\n");
      tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます");
    } else {
      tmpStr.append("\n【自増援数：２/敵増援数：∞】\n");
      tmpStr.append("※全所持カードから合計30枚まで\n　ランダムで編成されます\n");
      tmpStr.append("※自陣全滅時も戦闘継続します\n");
      tmpStr.append("※ターン経過で\n　出現敵Lvが上昇します\n");
      tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます");
    }
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;

  } else if( targetAreaId == 14){
    tmpStr.append("\n【敵増援数：∞/敵HP倍増】\n");
    tmpStr.append("※上限30枚まで自由にドローできます\n");
    tmpStr.append("※自陣全滅時も戦闘継続します\n");
    tmpStr.append("※ターン経過で\n　出現敵Lvが上昇します\n");
    tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます\n");
    tmpStr.append("※AUTOモードは使用できません");
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;
  } else if( targetAreaId == 17){
    tmpStr.append("\n【敵増援数：∞】\n【敵装備使用/敵陣EN上限20】\n");
    tmpStr.append("※上限60枚まで\n　自由にドローできます\n");
    tmpStr.append("※自陣全滅時も戦闘継続します\n");
    tmpStr.append("※撃破した敵の数に応じて\n　報酬を獲得できます\n");
    tmpStr.append("※AUTOモードは使用できません");
    for( int i = 0 ; i < 30 ; i++ ) {
      partyImgList.add(i, getBaseActivity().getResourceUtil().getSprite("clear.png"));
      attachChild(partyImgList.get(i));
    }
    tmpInt = 1;
  //--------------------------------------------------------------------- 選択中パーティで挑戦
  } else {
    if (targetAreaId == 9){
      if ( 9100 < targetQuestId){
        tmpStr.append("\n【敵増援数：２/敵HP倍増】\n");
      } else {
        tmpStr.append("\n【敵増援数：２】\n");
      }

    } else if (targetAreaId == 10){
      if ( 10130 < targetQuestId && (targetQuestId % 10 == 9 || targetQuestId % 10 == 0)){
        tmpStr.append("\n【敵増援数：２/敵配置固定】\n");
      } else {
        tmpStr.append("\n【敵増援数：２】\n");
      }

    } else if (targetAreaId == 11){
      tmpStr.append("\n【増援数∞/EN上限20】\n");
      tmpStr.append("※自陣全滅時も戦闘継続");

		} else if (targetAreaId == 12){
		  if(targetQuestId == 12001){
        tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else if(targetQuestId == 12003){
        tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else if(targetQuestId == 12005){
        tmpStr.append("\n【自増援数：２/敵増援数：２】\n");
      } else if(targetQuestId == 12006){
        tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else if(targetQuestId == 12010){
        tmpStr.append("\n【自増援数：10】\n");
      } else if(targetQuestId == 12015){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12017){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12018){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12019){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12020){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12023){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12024){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12025){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12028){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12029){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(targetQuestId == 12030){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(12030 < targetQuestId && targetQuestId < 13000){
        tmpStr.append("\n【自増援数：10/敵増援数：10】\n");
      } else if(12011 <= targetQuestId && targetQuestId < 13000){
          tmpStr.append("\n【自増援数：２/敵増援数：10】\n");
      } else {
        tmpStr.append("\n【自増援数：２】\n");
      }
        tmpStr.append("※自陣全滅時も戦闘継続");

    } else if (targetAreaId == 15){
        tmpStr.append("\n【増援数∞/EN上限20/敵ライン固定】");
        tmpStr.append("\n※自陣全滅時も戦闘継続");

    } else if (targetAreaId == 16){
      tmpStr.append("\n【敵増援数：２/敵配置固定】\n");

    } else if (targetAreaId == 1){                                                          // チュートリアルダンジョン
      tmpStr.append("\n\n");

    } else if ( 2 <= targetAreaId && targetAreaId <= 8){
      // Only quest numbers within the area above 60 show reinforcement counts.
      if (60 < targetQuestId % 1000) tmpStr.append("\n【自増援数：２/敵増援数：∞】");
      else tmpStr.append("\n");
    } else if ( 8 <= targetAreaId){
      tmpStr.append("\n\n");
    }

    tmpStr.append("\n▽選択中パーティ");

    try{
      String sql;
      sql = "SELECT u.unit_id, uu.etc_4" +
              " FROM user_party_t u" +
              " LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id" +
              " LEFT OUTER JOIN user_unit_t uu ON u.unit_id=uu.unit_id WHERE u.party_no="+partyNo+
              " ORDER BY u.sort_no ASC";

      c = db.rawQuery(sql, null);

      // Cards start at (40, 396) and step 26 px right, wrapping 60 px down once x reaches 420.
      // That is 15 cards per row, since 40+26*15 = 430.
      int imgX = 40;
      int imgY = 396;
      int id = 0;

      while ( c.moveToNext()) {
        if ( c.getInt(0) == 0){
          partyImgList.add(id, getBaseActivity().getResourceUtil().getSprite("clear.png"));
        } else {
          int tmpImgNo = c.getInt(1);
          // An etc_4 of 9 selects the random image, replaced by rndImgNo.
          if ( tmpImgNo == 9){
            tmpImgNo = rndImgNo;
          }
          partyImgList.add(id, getBaseActivity().getResourceUtil().getSprite("charas/"+ c.getInt(0) +"_"+ tmpImgNo +".png"));
          tmpInt++;
        }
        // The z-index takes effect only after sortChildren at the end.
        partyImgList.get(id).setZIndex(723);
        partyImgList.get(id).setScale(0.6f);
        partyImgList.get(id).setPosition(imgX, imgY);
        attachChild(partyImgList.get(id));
        id++;
        // Empty slots (unit_id 0) still get a transparent sprite but do not advance the position.
        if ( c.getInt(0) != 0){
          imgX = imgX + 26;
          if ( 420 <= imgX){
            imgX = 40;
            imgY = imgY + 60;
          }
        }
      }
    } finally {
      if(c != null) {c.close();}
    }
  }

  // Button 18 is placed beside 17 only for a cleared quest with a nonzero cost. Otherwise it moves
  // to (0, 960), the position this method uses to move a button out of the row.
  if (questDifficult <= questClearQId){
    if(questNeedAp == 0){
      buttonActionList.get(17).setPosition(170f, 660f);
      buttonActionList.get(18).setPosition(0f, 960f);
    } else {
      buttonActionList.get(17).setPosition(60f, 660f);
      buttonActionList.get(18).setPosition(280f, 660f);
    }
  } else {
    buttonActionList.get(17).setPosition(170f, 660f);
    buttonActionList.get(18).setPosition(0f, 960f);
  }
  // These areas never show button 17.
  if (targetAreaId == 8 || targetAreaId == 14 || targetAreaId == 17) {
    buttonActionList.get(17).setPosition(0f, 960f);
  }

  // ------------------------------------------------------------------------------------ パーティ０枚チェック
  if( tmpInt <= 0) {
    tmpStr.append("\n\n選択中パーティに\nカードが編成されていません。");
    unAvailable = 1;
  }
  //------------------------------------------------------------------------------------------ 表示
  confirmOpen(tmpStr.toString(),true);

  buttonActionList.get(11).setPosition(280f, 560f);
  buttonActionList.get(12).setPosition(60f, 560f);

  // When AP, BP or party cards are lacking, button 11 is moved out of the row.
  if (unAvailable != 0)	buttonActionList.get(11).setPosition(0f, 960f);

    bottomCartain.setAlpha(0.6f);
    // Applies the z-index set on the party images.
    sortChildren();
  }


//============================================================================================================
}
