package ae.dornerix.ThCard;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.modifier.ease.EaseBounceOut;

/**
 * Menu scene covering the item shop, the favorite toggle and the gacha draw with its result
 * display.
 */
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener{
    
    // 変数宣言
    private SQLiteDatabase db;
    private Sprite titleSideBox,bgImg;
    private Text userMoneyText,userStoneText,sideBoxText;
    private Text[] listText,numText;
    private Sound shopSound,cancellSound;
    private Font fontWhiteSmall;
    private StringBuilder tmpStr;
    private int userMoney,userStone,userGachaPt,targetUnitId,listPage,listPageMax,listPageShop,menuMode,buttonNum,unitNum;
    private ArrayList<Sprite> partyImgList,partyRankList,gachaTopImgList;
    private ArrayList<ButtonSprite> buttonList,buttonActionList;
    private ButtonSprite buttonEtc1;
    private ArrayList<Sprite> buttonImgList;
    private Sound gachaSound1;
    private int gachaEffectCount,newUnitNo;
    private boolean gachaEffectFlg,updateHandlerGachaEffectFlg,effectExeFlg;

    /**
     * Touch areas are unregistered and children detached before they are disposed. The lists are
     * then nulled, so menuEnchantShopOpen must create them again.
     */
    private void menuEnchantShopClose(){
        // アイテムショップの終了処理
        titleClose();
        bottomButtonHide();
        // These action buttons are parked at y 960 here; menuEnchantShopOpen places them at y 780.
        buttonActionList.get(2).setPosition(0.0F, 960.0F);
        buttonActionList.get(3).setPosition(0.0F, 960.0F);
        buttonActionList.get(13).setPosition(0.0F, 960.0F);
        buttonEtc1.detachSelf();
        unregisterTouchArea(buttonEtc1);
        for(int i=0;i<buttonNum;i++){
            unregisterTouchArea(buttonList.get(i));
            buttonImgList.get(i).detachSelf();
            buttonImgList.get(i).dispose();
            buttonList.get(i).detachSelf();
            buttonList.get(i).dispose();
            listText[i].detachSelf();
            numText[i].detachSelf();
        }
        buttonImgList.clear();
        buttonImgList=null;
        buttonList.clear();
        buttonList=null;
        listText=null;
        numText=null;
        // Textures are reset only after every sprite that used them has been disposed.
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    /**
     * Buys one item when listPageShop is 0, otherwise sells one of the user's items. The money row
     * and its text are updated only when a trade goes through.
     */
    private void menuEnchantShopExe(int itemId){
        Cursor cursor=null;
        if(listPageShop==0) {
            String sql = "SELECT m.prize FROM item_m m WHERE m.item_id="+itemId;
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    int prize = cursor.getInt(0);
                    // Buying needs at least the full prize in money.
                    if(userMoney<prize){
                        cancellSound.play();
                    }else {
                        shopSound.play();
                        itemSend(itemId, 1);
                        userMoney = userMoney - prize;
                        sql="UPDATE user_t SET user_money="+userMoney;
                        logD(sql);
                        db.execSQL(sql);
                        userMoneyText.detachSelf();
                        userMoneyTextOpen();
                    }
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }else{
            // 売却の時の処理
            String sql="SELECT u.num, m.prize FROM user_item_t u LEFT OUTER JOIN item_m m ON u.item_id=m.item_id WHERE u.item_id=" + itemId + " AND u.num<>0";
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    int num= cursor.getInt(0);
                    int prize= cursor.getInt(1);
                    if(num<=0){
                        cancellSound.play();
                    }else {
                        shopSound.play();
                        itemSend(itemId, -1);
                        // Sale proceeds are added only if the total stays at or below 999999999.
                        if(999999999<userMoney+prize){
                            cancellSound.play();
                        }else {
                            userMoney = userMoney + prize;
                            sql = "UPDATE user_t SET user_money=" + userMoney;
                            logD(sql);
                            db.execSQL(sql);
                            userMoneyText.detachSelf();
                            userMoneyTextOpen();
                        }
                    }
                }
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
    }

    private void menuEnchantShopOpen() {
        // アイテムショップの表示
        menuMode = 203;
        titleOpen("アイテムショップ",10);
        float listTextCtr = 0;
        Cursor cursor = null;
        String sql;
        // listPageShop 0 lists items for sale by the shop. Any other value lists the user's own
        // items for selling.
        if (listPageShop == 0) {
            buttonEtc1Open("button/shop/buy.png","button/shop/buyP.png",386,97,1000);
            try {
                sql = "SELECT m.item_id FROM item_m m WHERE m.prize<>0";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    listTextCtr = listTextCtr + 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            // 売却ボタン
            buttonEtc1Open("button/shop/sale.png","button/shop/saleP.png",386,97,1000);
            try {
                sql = "SELECT u.num FROM user_item_t u WHERE u.item_id<>0 AND u.num<>0 AND u.num IS NOT NULL";
                cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    listTextCtr = listTextCtr + 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        // listTextCtr is a float, so this division rounds up rather than truncating: 10 rows give
        // 2 pages of 9.
        listPageMax=(int) Math.ceil(listTextCtr / 9);
        if(listPage<1) {
            listPage = 1;
        }
        // The page is raised to at least 1 first, then lowered to listPageMax.
        if(listPageMax<listPage) {
            listPage = listPageMax;
        }
        buttonImgList=new ArrayList<>();
        buttonList=new ArrayList<>();
        listText=new Text[9];
        numText=new Text[9];
        if(listPageShop==0) {
            sql = "SELECT m.item_id, m.name, m.prize, m.text, u.num " +
                    "FROM item_m m LEFT OUTER JOIN user_item_t u ON m.item_id=u.item_id " +
                    "WHERE m.item_id<>0 AND m.prize<>0 ORDER BY m.type ASC, m.sort ASC LIMIT "+(listPage-1)*9+", 9";
        }else{
            sql = "SELECT m.item_id, m.name, m.prize, m.text, u.num " +
                    "FROM item_m m LEFT OUTER JOIN user_item_t u ON m.item_id=u.item_id " +
                    "WHERE m.item_id<>0 AND m.prize<>0 AND u.num<>0 AND u.num IS NOT NULL " +
                    "ORDER BY m.type ASC, m.sort ASC LIMIT "+(listPage-1)*9+", 9";

        }
        try {
            cursor = db.rawQuery(sql, null);
            int listCtr = 0;
            // Rows start at y 152 and are 68 apart, so the ninth row sits at y 696.
            int y = 152;
            while (cursor.moveToNext()) {
                String str = "item/" + cursor.getInt(0) + ".png";
                int itemNum = 0;
                // u.num is NULL for items the user has never held because of the outer join. Those
                // show a count of 0.
                if (cursor.getString(4) != null) {
                    itemNum = cursor.getInt(4);
                }
                buttonImgList.add(listCtr, getBaseActivity().getResourceUtil().getSprite(str));
                buttonImgList.get(listCtr).setZIndex(841);
                buttonImgList.get(listCtr).setPosition(24, y);
                attachChild(buttonImgList.get(listCtr));
                tmpStr.setLength(0);
                tmpStr.append(cursor.getString(1));
                tmpStr.append("×");
                tmpStr.append(itemNum);
                tmpStr.append("／");
                tmpStr.append(String.format("%,d",cursor.getInt(2)));
                tmpStr.append("Ｇ");
                String tmp=tmpStr.toString();
                numText[listCtr] = new Text(84, y, fontWhiteSmall, tmp, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
                numText[listCtr].setZIndex(842);
                attachChild(numText[listCtr]);
                tmpStr.setLength(0);
                tmpStr.append(cursor.getString(3));
                tmp=tmpStr.toString();
                // The description goes 24 below the name and price line of the same row.
                listText[listCtr] = new Text(84, y + 24, fontWhiteSmall, tmp, new TextOptions(HorizontalAlign.CENTER), getBaseActivity().getVertexBufferObjectManager());
                listText[listCtr].setZIndex(842);
                attachChild(listText[listCtr]);
                buttonList.add(listCtr, getBaseActivity().getResourceUtil().getButtonSprite("button/item.png", "button/item.png"));
                // The item id is offset in the tag: item 5 gets tag 1000005.
                buttonList.get(listCtr).setTag(cursor.getInt(0) + 1000000);
                // The button has the highest zIndex of the row, so it sits above the icon and both
                // texts.
                buttonList.get(listCtr).setZIndex(843);
                buttonList.get(listCtr).setPosition(24, y);
                buttonList.get(listCtr).setOnClickListener(this);
                attachChild(buttonList.get(listCtr));
                registerTouchArea(buttonList.get(listCtr));
                listCtr = listCtr + 1;
                y = y + 68;
            }
            buttonNum = listCtr;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // メニューボタンの表示
        buttonActionList.get(2).setPosition(12.0F, 780.0F);
        buttonActionList.get(3).setPosition(464.0F, 780.0F);
        buttonActionList.get(13).setPosition(190.0F, 780.0F);
        bottomButtonAppear();
        // zIndex values only change the draw order once the children are sorted.
        sortChildren();
    }

    private void menuFavoriteChange(){
        // お気に入り設定の切り替え（0～3を循環）
        String sql="SELECT u.etc_1 FROM user_unit_t u WHERE u.unit_id="+targetUnitId;
        Cursor cursor=null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                // Favorite cycles 0, 1, 2, 3, then back to 0.
                int favorite = cursor.getInt(0)+1;
                if(3<favorite){
                    favorite=0;
                }
                sql="UPDATE user_unit_t SET etc_1="+favorite+" WHERE unit_id="+targetUnitId;
                logD(sql);
                db.execSQL(sql);
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void menuGachaClose(){
        // 画面遷移時のクリア処理
        updateHandlerGachaEffectFlg=false;
        titleClose();
        titleSideBox.detachSelf();
        sideBoxText.detachSelf();
        bottomButtonHide();
        for(int i=0;i<buttonNum;i++) {
            gachaTopImgList.get(i).detachSelf();
            gachaTopImgList.get(i).dispose();
        }
        // This expects exactly four buttons in buttonList.
        for(int i=0;i<4;i++){
            unregisterTouchArea(buttonList.get(i));
            buttonList.get(i).detachSelf();
            buttonList.get(i).dispose();
        }
        buttonList.clear();
        buttonList=null;
        gachaTopImgList.clear();
        gachaTopImgList=null;
        ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
        System.gc();
    }

    private void menuGachaExe(int number){
        // ガチャ演算の実施
        int stoneCost=number*300;
        if(userStone<stoneCost){
            cancellSound.play();
            return;
        }
        // The mode is set before the top screen is torn down. menuGachaClose nulls
        // gachaTopImgList, so it must run before the list is rebuilt below.
        menuMode=511;
        menuGachaClose();
        effectExeFlg=true;
        // 変数クリア
        int[] unitIdIns=new int[10];
        int[] rarityIns=new int[10];
        int[] gachaRankIns=new int[10];
        int[] attrIns=new int[10];
        int ctr,ctr2,num,rare,tmp1,tmp2,tmp3,unitRank,newRank;
        for(ctr=0;ctr<10;ctr++){
            unitIdIns[ctr]=0;
            gachaRankIns[ctr]=0;
            rarityIns[ctr]=0;
            attrIns[ctr]=0;
        }
        Cursor cursor=null;
        String sql;
        // 排出テーブルの残り件数の取得
        num=0;
        try {
            sql = "SELECT COUNT(u.discharge_id) FROM discharge_t u";
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                num = cursor.getInt(0);
            }
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Tops up discharge_t when fewer than 300 rows remain. The current count is passed in.
        if(num<300){
            unitDischargeAdd(num);
        }
        // 排出データが取れなかった場合は前回の値を引き継ぐ
        tmp2=0;
        tmp3=-1;
        for(ctr=0;ctr<number;ctr++){
            try {
                // Only the lowest discharge_id row is read, and it is deleted right away. Each row
                // is used once, in id order.
                sql="SELECT u.discharge_id, u.rare, u.discharge_no FROM discharge_t u ORDER BY u.discharge_id ASC";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    tmp1=cursor.getInt(0);
                    tmp2=cursor.getInt(1);
                    tmp3=cursor.getInt(2);
                    logD("menuGachaExe_" + tmp2 +"/"+tmp3);
                    sql="DELETE FROM discharge_t WHERE discharge_id="+tmp1;
                    logD(sql);
                    db.execSQL(sql);
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The discharge value sets the rarity. Below 300 gives 3, 300 to 1499 gives 2, and
            // 1500 or more gives 1. For example, 1200 gives rarity 2.
            if(tmp2<300){
                rare=3;
            }else if(tmp2<1500){
                rare=2;
            }else{
                rare=1;
            }
            // When unitNum is zero or less, the rarity is forced to 3 whatever the discharge row
            // says.
            if(unitNum<=0){
                rare=3;
            }
            sql="SELECT COUNT(m.unit_id) FROM unit_m m WHERE m.rare="+rare;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    num = cursor.getInt(0);
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Java's % keeps the sign, so the starting tmp3 of -1 matches no row and the fallback
            // unit below is used. Otherwise this picks the row by position among units of that
            // rarity ordered by unit_id: tmp3 25 with 8 units gives index 1, the second unit.
            tmp3=tmp3%num;
            sql="SELECT m.unit_id, m.rare, m.attr FROM unit_m m WHERE m.rare="+rare+" ORDER BY m.unit_id ASC;";
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                ctr2 = 0;
                while (cursor.moveToNext()) {
                    if (ctr2 == tmp3) {
                        unitIdIns[ctr] = cursor.getInt(0);
                        rarityIns[ctr] = cursor.getInt(1);
                        attrIns[ctr] = cursor.getInt(2);
                        break;
                    }
                    ctr2++;
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // When no unit was selected, this falls back to unit 10011 with rarity 1 and attribute
            // 3.
            if(unitIdIns[ctr]==0){
                unitIdIns[ctr]=10011;
                rarityIns[ctr]=1;
                attrIns[ctr]=3;
            }
            sql="SELECT u.rank FROM user_unit_t u WHERE u.unit_id="+unitIdIns[ctr];
            logD(sql);
            try {
                cursor = db.rawQuery(sql, null);
                // -1 marks a unit the user does not own yet.
                unitRank=-1;
                if (cursor.moveToFirst()) {
                    unitRank = cursor.getInt(0);
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            newRank=4;
            // A unit already at rank 4 or higher turns into gacha points instead: 100 for rarity
            // 3, 10 for rarity 2, 1 otherwise. The total is capped at 999999999, and the result
            // marker is 3.
            if(4<=unitRank){
                if(rare==3){
                    userGachaPt=userGachaPt+100;
                }else if(rare==2){
                    userGachaPt=userGachaPt+10;
                }else{
                    userGachaPt++;
                }
                if(999999999<userGachaPt){
                    userGachaPt=999999999;
                }
                gachaRankIns[ctr]=3;
            }else if(unitRank<0){
                newUnitGet(unitIdIns[ctr],1);
                gachaRankIns[ctr]=1;
            }else {
                // A duplicate raises the rank by one, up to 4. max_lv becomes rank*5+60, so rank 3
                // gives 75. The unit also takes the next get_no.
                unitRank = unitRank + 1;
                if (newRank < unitRank) {
                    unitRank = newRank;
                }
                sql="UPDATE user_unit_t SET get_no="+newUnitNo+", rank="+unitRank+", max_lv="+(unitRank*5+60)+" WHERE unit_id="+unitIdIns[ctr];
                logD(sql);
                db.execSQL(sql);
                statusCalculate(unitIdIns[ctr]);
                newUnitNo++;
                gachaRankIns[ctr]=2;
            }
        }
        // userテーブルの更新
        userStone=userStone-stoneCost;
        if(userStone<0){
            userStone=0;
        }
        sql="UPDATE user_t SET user_stone="+userStone+", user_gacha_pt="+userGachaPt;
        logD(sql);
        db.execSQL(sql);
        // 画面構成
        gachaTopImgList=new ArrayList<>();
        partyImgList=new ArrayList<>();
        partyRankList=new ArrayList<>();
        int xPos=40;
        int yPos=151;
        // A single pull builds real sprites only at index 0. Indexes 1 to 9 get clear.png so that
        // the attach loop below always finds 10 entries.
        if(number==1){
            gachaEffectCount=0;
            gachaSound1.play();
            bgImg.setZIndex(101);
            bottomButtonAppear();
            for(ctr=0;ctr<10;ctr++) {
                if (ctr == 0) {
                    gachaTopImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("chara/" + unitIdIns[ctr] + "_1.png"));
                    partyImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("card/l/" + rarityIns[ctr] + "_" + attrIns[ctr] + ".png"));
                    partyRankList.add(ctr, getBaseActivity().getResourceUtil().getSprite("gacha/message" + gachaRankIns[ctr] + ".png"));
                }else{
                    gachaTopImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("clear.png"));
                    partyImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("clear.png"));
                    partyRankList.add(ctr, getBaseActivity().getResourceUtil().getSprite("clear.png"));
                }
                gachaTopImgList.get(ctr).setPosition(0,-40);
                gachaTopImgList.get(ctr).setScale(0.8F);
                partyImgList.get(ctr).setPosition(54,39);
                partyRankList.get(ctr).setPosition(80,720);
                partyRankList.get(ctr).setScale(1.4F);
                partyRankList.get(ctr).setAlpha(0);
                if(ctr==0) {
                    // The character drops from 800 above its position to 100 below it over 2
                    // seconds with a bounce, and fades in after 1 second.
                    gachaTopImgList.get(ctr).registerEntityModifier(new ParallelEntityModifier(new MoveModifier(2F, gachaTopImgList.get(ctr).getX(), gachaTopImgList.get(ctr).getX(), gachaTopImgList.get(ctr).getY() - 800, gachaTopImgList.get(ctr).getY() + 100, EaseBounceOut.getInstance()), new SequenceEntityModifier(new DelayModifier(1F), new FadeInModifier(1F))));
                    partyImgList.get(ctr).registerEntityModifier(new ParallelEntityModifier(new MoveModifier(2F, 54,54, 149-900, 149, EaseBounceOut.getInstance()),new SequenceEntityModifier(new DelayModifier(1F), new FadeOutModifier(1F))));
                    // After 1 second the result message blinks without end, fading in and out over
                    // 0.8 seconds each.
                    partyRankList.get(ctr).registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1F),new LoopEntityModifier(new SequenceEntityModifier(new FadeInModifier(0.8F),new FadeOutModifier(0.8F)))));
                }
            }
        }else if(number==10){
            gachaEffectCount=-180;
            bgImg.setZIndex(201);
            bottomButtonHide();
            for(ctr=0;ctr<10;ctr++) {
                gachaTopImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("chara/" + unitIdIns[ctr] + "_1.png"));
                gachaTopImgList.get(ctr).setPosition(xPos-200, yPos-288);
                gachaTopImgList.get(ctr).setScale(0.26F);
                partyImgList.add(ctr, getBaseActivity().getResourceUtil().getSprite("card/s/" + rarityIns[ctr] + "_" + attrIns[ctr] + ".png"));
                partyImgList.get(ctr).setPosition(xPos, yPos);
                partyRankList.add(ctr, getBaseActivity().getResourceUtil().getSprite("gacha/smessage" + gachaRankIns[ctr] + ".png"));
                partyRankList.get(ctr).setPosition(xPos-50, yPos+140);
                partyRankList.get(ctr).setAlpha(0);
                // The reveal is staggered by 0.2 seconds per card: card 0 starts at 3 seconds and
                // card 9 at 4.8 seconds.
                partyImgList.get(ctr).registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3+0.2F*ctr),new FadeOutModifier(1)));
                partyRankList.get(ctr).registerEntityModifier(new SequenceEntityModifier(new DelayModifier(3+0.2F*ctr),new FadeInModifier(1)));
                // This lays out three columns at x 40, 200 and 360. Column one holds cards 0 to 2
                // at y 151, 377 and 603. Column two holds cards 3 to 6 starting at y 38. Column
                // three holds cards 7 to 9 starting again at y 151.
                if(ctr==2){
                    xPos=xPos+160;
                    yPos=38;
                }else if(ctr==6){
                    xPos=xPos+160;
                    yPos=151;
                }else {
                    yPos=yPos+226;
                }
            }
        }
        for(ctr=0;ctr<10;ctr++) {
            gachaTopImgList.get(ctr).setZIndex(351);
            partyImgList.get(ctr).setZIndex(352);
            partyRankList.get(ctr).setZIndex(353);
            attachChild(gachaTopImgList.get(ctr));
            attachChild(partyImgList.get(ctr));
            attachChild(partyRankList.get(ctr));
        }
        userStoneText.detachSelf();
        headerStoneText();
        gachaEffectFlg=true;
        sortChildren();
    }

}
