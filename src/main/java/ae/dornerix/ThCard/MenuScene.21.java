package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import java.io.IOException;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;

/**
 * メニュー画面
 */
public class MenuScene extends KeyListenScene implements IOnSceneTouchListener,ButtonSprite.OnClickListener {

    /**
     * Every value written here is committed right away.
     */
    private SharedPreferences.Editor editor;

    private Sound pressSound;
    private Sound itemUseSound;
    private Sound itemGetSound;
    private Sound pageMoveSound;
    private Sound cancellSound;
    private Sound StartPressedSound;

    private ButtonSprite buttonEtc2;
    private ButtonSprite buttonEtc3;
    private ButtonSprite buttonEtc4;

    private Rectangle bottomCartain;

    private Music bgmPlay;

    private int userEtc5, userStone;

    private StringBuilder tmpStr;

    /**
     * Entries 2 and 3 are moved back into place when the news text closes.
     */
    private ArrayList<ButtonSprite> buttonActionList;

    private Sprite guidanceArrow;

    private int toScene;
    private int partyNo;
    private int bgmNo;
    private int bgmFlg;
    private int soundFlg;
    private int autoHoldFlg;
    /**
     * Holds the current screen code (101, 201, 202, …). A tab tap stores the tab tag
     * (100001–100006) here.
     */
    private int menuMode;
    private boolean menuTutorialOpenFlg;
    private boolean loginConfirmFlg;
    private boolean apologyPresentFlg;
    private boolean apHealConfirmFlg;
    private boolean questStartConfirmFlg;
    private boolean questSkipConfirmFlg;
    private boolean unitLvConfirmFlg;
    private boolean sortListOpenFlg;
    private boolean searchListOpenFlg;
    private boolean backQuestConfirmFlg;
    private boolean gachaInfoFlg;
    private boolean gachaPointConfirmFlg;
    private boolean menuHelpTextOpenFlg;
    private boolean menuNewsTextOpenFlg;
    private boolean menuTwitterOpenFlg;
    private boolean menuPlayStoreOpenFlg;
    private boolean menuPrOpenFlg;
    private boolean enchantRemoveConfirmFlg;
    private boolean itemBuyConfirmFlg;
    private boolean unitProfileFlg;
    private boolean exListFlg;
    private boolean mugenDetailFlg;
    private boolean endTowerFlg;
    private boolean endRaidFlg;
    private boolean endRogueFlg;
    private boolean endColosseumFlg;
    private SQLiteDatabase db;
    private int userPreApStamp;
    private int unitNum;
    private int userEtc3;
    private int userEtc6;
    private int userEtc7;
    private int userEtc9;
    /**
     * 0 means no area is chosen. The value is kept in preferences.
     */
    private int targetAreaId;
    private int targetQuestId;
    /**
     * In the party list this is the copy source and 0 means none. The unit detail stores its
     * enchant tag here.
     */
    private int targetId;
    private int targetUnitId;
    private boolean imgNoFlg;
    /**
     * Shared page counter for the enchant shop, enchant list, party list, gacha list and news
     * list. Leaving the party list sets it to 0.
     */
    private int listPage;
    private int listPageMax;
    private int listPageArea;
    private int listPageAreaMax;
    private int listPageUnit;
    private int listPageUnitMax;
    private int listPageParty;
    private int listPagePartyMax;
    private int listPageShop;
    private int listPageNews;
    private int newsPageMax;
    private boolean partyNowFlg;
    private boolean guidanceFlg;
    private boolean guidanceArrowFlg;
    private int listPageOption;
    String nowDay;
    private int shanhaiNo;
    private boolean endConfirmFlg;
    private boolean effectExeFlg;

    /**
     * Taps are routed in a fixed order: a running effect first, then the exit dialog, then each
     * open overlay flag, then the tab bar, and only then the current menuMode screen. The first
     * matching branch wins, so while any dialog flag is set, taps never reach the screen
     * underneath.
     */
    @Override
    public void onClick(ButtonSprite pButtonSprite,
                        float pTouchAreaLocalX, float pTouchAreaLocalY) {
        logD("MenuScene_onClick:" + pButtonSprite.getTag());

        int tmpTag = pButtonSprite.getTag();

        // While an effect is running, every tap does nothing but play the cancel sound, including
        // YES on the exit dialog.
        if(effectExeFlg){
            cancellSound.play();
        }else if(endConfirmFlg){
            if(tmpTag == 99999991){

                //リソース開放
                ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
                //ゲーム終了
                getBaseActivity().finish();
            }else if(tmpTag == 99999992){
                /*CANCEL*/
                cancellSound.play();
                endConfirmClose();
            }
        }else if(tmpTag == 99999981){
            cancellSound.play();
        }else if(menuTutorialOpenFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                informationClose();
                menuTutorialOpenFlg = false;
            }
        }else if(itemBuyConfirmFlg){
            if(tmpTag == 99999941){
                /*YES*/
                if(userPreApStamp <= 0){
                    cancellSound.play();
                }else if(userEtc6 <= 0){
                    cancellSound.play();
                }else{
                    pressSound.play();
                    itemBuyConfirmFlg = false;
                    confirmClose();

                    // The target scene number is stored before free() is called. Scenes 11 and 22
                    // below follow the same order.
                    toScene = 21;
                    free();
                }
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                itemBuyConfirmFlg = false;
                confirmClose();
                menuOptionOpen();
            }
        }else if(menuPrOpenFlg){
            if(tmpTag == 99999941){
                /*YES*/
                menuPrOpenFlg = false;
                cancellSound.play();
                // The three banner buttons are detached and unregistered on both paths, so no tap
                // reaches them after the dialog closes.
                buttonEtc2.detachSelf();
                unregisterTouchArea(buttonEtc2);
                buttonEtc3.detachSelf();
                unregisterTouchArea(buttonEtc3);
                buttonEtc4.detachSelf();
                unregisterTouchArea(buttonEtc4);
                informationClose();
            }else if(tmpTag == 1000 || tmpTag == 2000 || tmpTag == 3000){
                menuPrOpenFlg = false;

                buttonEtc2.detachSelf();
                unregisterTouchArea(buttonEtc2);
                buttonEtc3.detachSelf();
                unregisterTouchArea(buttonEtc3);
                buttonEtc4.detachSelf();
                unregisterTouchArea(buttonEtc4);

                informationClose();

                // Any of the three banners (1000/2000/3000) marks userEtc5 and grants 100 stones
                // before the matching store page opens.
                userEtc5 = 1;

                mypageClose();
                mypageOpen();

                userStone += 100;

                // The UPDATE has no WHERE clause, so it writes these values to every row of
                // user_t.
                db.execSQL("UPDATE user_t SET user_stone="+userStone+", user_etc_5="+userEtc5);

                if(tmpTag == 1000){
                    getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.DungeonsWitches");
                }else if(tmpTag == 2000){
                    getBaseActivity().browserStart("https://booth.pm/ja/items/1234567");
                }else if(tmpTag == 3000){
                    getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.ThSLG&hl=ja");
                }
            }
        }else if(menuPlayStoreOpenFlg){
            if(tmpTag == 99999941){
                /*YES*/
                menuPlayStoreOpenFlg = false;
                informationClose();
                // userEtc3 is set and saved when YES is tapped, before the browser opens.
                userEtc3 = 1;
                db.execSQL("UPDATE user_t SET user_etc_3="+userEtc3);
                getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.ThCard");
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                menuPlayStoreOpenFlg = false;
                informationClose();
            }
        }else if(menuTwitterOpenFlg){
            if(tmpTag == 99999941){
                /*YES*/
                pressSound.play();
                menuTwitterOpenFlg = false;
                informationClose();
                //特典
                twitterRewardExe();

                getBaseActivity().browserStart("https://x.com/example_author/status/1000000000000000000");
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                menuTwitterOpenFlg = false;
                informationClose();
            }
        }else if(guidanceFlg){
            if(tmpTag == 99999941){
                /*YES*/
                pressSound.play();
                confirmClose();
                guidanceArrow.detachSelf();
                guidanceFlg = false;
            }
        }else if(enchantRemoveConfirmFlg){
            if(tmpTag == 99999941){
                //解除
                itemGetSound.play();
                enchantRemoveConfirmFlg = false;
                allEnchantRemoveExe();
                confirmClose();
                menuUnitListOpen();
            }else if(tmpTag == 99999942) {
                /*CANCEL*/
                cancellSound.play();
                enchantRemoveConfirmFlg = false;
                confirmClose();
                menuUnitListOpen();
            }
        }else if(apologyPresentFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                informationClose();
                apologyPresentFlg = false;

                mypageClose();
                mypageOpen();

                headerDelete();
                headerCreate();
            }
        }else if(loginConfirmFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                informationClose();
                loginConfirmFlg = false;

                headerDelete();
                headerCreate();
            }
        }else if(apHealConfirmFlg){
            if(tmpTag == 99999941){
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                bottomCartain.setAlpha(0);
                confirmClose();
                apHealConfirmFlg = false;
            }
        }else if(questSkipConfirmFlg){
            if(tmpTag == 99999941){
                pressSound.play();
                confirmClose();
                questSkipConfirmFlg = false;
                menuQuestConfirmOpen();
            }
        }else if(questStartConfirmFlg){
            if(tmpTag == 99999941) {
                /*YES*/
                if(targetAreaId == 17 && userEtc7 == 1){
                    cancellSound.play();
                    messageDisplay("今月は既に挑戦済みです。");
                }else {
                    StartPressedSound.play();
                    menuQuestConfirmClose();
                    menuQuestStart();
                }
            }else if(tmpTag == 99999942){
                /*CANCEL*/
                cancellSound.play();
                menuQuestConfirmClose();
            }else if(tmpTag == 3000){
                /*SKIP*/
                menuQuestConfirmClose();
                menuQuestSkip();
            }else if(tmpTag == 4000){
                pressSound.play();

                backQuestConfirmFlg = true;
                menuQuestConfirmClose();
                menuQuestClose();

                // Opens party selection for this quest and sets backQuestConfirmFlg so that
                // leaving the party list returns to this confirm. Area 13 uses the mugen party
                // screen, except quest 13002.
                if(targetAreaId == 13 && targetQuestId != 13002){
                    menuPartyMugenOpen();
                }else{
                    // Party lists show three per page, so the page holding the current party is
                    // ceil(partyNo / 3). For example, partyNo 7 gives page 3.
                    listPage = (int)Math.ceil(partyNo / 3.0f);
                    targetId = 0;
                    menuPartyListOpen();
                }
            }
        }else if(sortListOpenFlg){
            if(tmpTag == 99999989){
                cancellSound.play();
                sortListClose();
            }else if(10000 < tmpTag && tmpTag < 20000){
                pressSound.play();

                sortListClose();

                // Sort tags 10001–19999 carry the sort key as tag minus 10000, e.g. 10003 → 3.
                tmpTag = tmpTag - 10000;
                sortChanage(tmpTag);
                searchBack();
            }
        }else if(searchListOpenFlg){
            if(tmpTag == 99999989) {
                pressSound.play();
                searchListClose();
                searchBack();
            }else if(30000 < tmpTag && tmpTag < 40000){
                // Search tags 30001–39999 carry the option as tag minus 30000. The list is closed
                // and reopened to redraw it, not left closed.
                int howToOrderTmp = tmpTag - 30000;
                pressSound.play();
                searchChanage(howToOrderTmp);
                searchListClose();
                searchListOpen();
            }
        }else if(gachaInfoFlg){
            if(tmpTag == 99999941) {
                pressSound.play();
                informationClose();
                menuGachaOpen();
                gachaInfoFlg = false;
            }
        }else if(unitLvConfirmFlg){
            if(tmpTag == 99999942){
                cancellSound.play();
                informationClose();
                unitLvConfirmFlg = false;
            }else if(tmpTag == 99999941){
                // YES raises the level once and tag 1000 raises it ten times. unitLvConfirmFlg
                // stays set, so the dialog keeps handling taps.
                unitLvUpExe(1);
            }else if(tmpTag == 1000){
                unitLvUpExe(10);

            }
        }else if(gachaPointConfirmFlg){
            if(tmpTag == 99999941){
                menuGachaPointExe();
                informationClose();
                gachaPointConfirmFlg = false;
            }else if(tmpTag == 99999942){
                cancellSound.play();
                informationClose();
                gachaPointConfirmFlg = false;
            }
        }else if(unitProfileFlg){
            if(tmpTag == 99999941) {
                cancellSound.play();
                informationClose();
                unitProfileFlg = false;
            }
        }else if(menuHelpTextOpenFlg){
            if(tmpTag == 99999941){
                cancellSound.play();
                informationClose();
                menuHelpTextOpenFlg = false;
                if(guidanceArrowFlg == true){
                    guidanceArrow.detachSelf();
                    guidanceArrowFlg = false;
                }
            }
        }else if(menuNewsTextOpenFlg){
            // News pages wrap around: before page 1 is newsPageMax, and after newsPageMax is page
            // 1.
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                informationClose();

                if(tmpTag == 300003){
                    listPageNews = listPageNews - 1;
                    if(listPageNews < 1){
                        listPageNews = newsPageMax;
                    }
                }else{
                    listPageNews = listPageNews + 1;
                    if (newsPageMax < listPageNews) {
                        listPageNews = 1;
                    }
                }

                menuNewsText(listPageNews);
            }else if(tmpTag == 99999941){
                cancellSound.play();
                informationClose();
                // Puts buttonActionList entries 2 and 3 back at (12,784) and (464,784) on z-index
                // 701 when the news text closes. The list must hold at least four entries here.
                buttonActionList.get(2).setPosition(12, 784);
                buttonActionList.get(2).setZIndex(701);
                buttonActionList.get(3).setPosition(464, 784);
                buttonActionList.get(3).setZIndex(701);
                menuNewsTextOpenFlg = false;
            }
        }else if(100000 < tmpTag && tmpTag < 200000){
            pressSound.play();

            if(menuMode == 101) {
                mypageClose();
            }else if(menuMode == 301){
                menuUnitListClose();
            }else if(menuMode == 401){
                menuPartyClose();
            }else if(menuMode == 501){
                menuGachaClose();
            }else if(menuMode == 502){
                menuGachaListClose();
            }else if(menuMode == 511){
                menuGachaExeClose();
            }else if(menuMode == 601){
                menuOptionClose();
            }else if(menuMode == 602){
                menuHelpClose();
            }else if(menuMode == 603){
                menuNewsClose();
            }else if(menuMode == 201){
                menuAreaClose();
            }else if(menuMode == 202){
                menuQuestClose();
            }else if(menuMode == 203){
                menuEnchantShopClose();
            }
            menuMode = tmpTag;

            if(menuMode == 100001) {
                mypageOpen();
            }else if(menuMode == 100002) {
                // targetAreaId 0 means no area is chosen, so the area list opens. Otherwise the
                // quest list of the saved area opens.
                if(targetAreaId == 0) {
                    menuAreaOpen();
                }else{
                    menuQuestOpen();
                }

                bottomButtonAppear();
            }else if(menuMode == 100003) {
                // The unit list and party tabs always reopen at page 1.
                listPageUnit = 1;
                menuUnitListOpen();
            }else if(menuMode == 100004) {
                listPageParty = 1;
                partyNowFlg = false;
                menuPartyOpen();
            }else if(menuMode == 100005) {
                menuGachaOpen();
            }else if(menuMode == 100006) {
                menuOptionOpen();
            }
        }else if(menuMode == 101) {
            if (tmpTag == 99999941) {
                pressSound.play();
                informationClose();
            }else if (tmpTag == 1000) {
                /*twitter*/
                pressSound.play();
                menuTwitterOpenFlg = true;

                informationOpen("※この画面で「YES」をタップして\n　移動した場合のみ特典が贈られます\n" +
                        "※本キャンペーンは予告なく\n　終了される可能性がございます\n" +
                        "\n" +
                        "未公開イラストも随時投下中！\n" +
                        "制作者X/旧Twitterの固定ポストを\n" +
                        "いいね/リポストして下さった方に\n" +
                        "秘封石"+String.format("%,d", 30000)+"個を\n" +
                        "お贈りさせて頂きます。\n" +
                        "\n" +
                        "なお既に全て完了されている方は\n" +
                        "移動して閲覧するだけで大丈夫です。\n" +
                        "\n" +
                        "本機能の利用には\nX/旧Twitterアカウントが必要です。\n" +
                        "何卒ご協力お願い致します。", true, true, 0);
            }else if(tmpTag == 2000){
                pressSound.play();
                menuPlayStoreOpenFlg = true;

                informationOpen("よければお手隙の際に\n" +
                        "評価とレビューをお願い致します。\n" +
                        "簡単な一言でも構いません。\n" +
                        "\n" +
                        "YESボタンをタップすると\nGooglePlayStoreへ移動します。\n" +
                        "ご面倒をお掛けして\n" +
                        "申し訳ありませんが\n" +
                        "何卒よろしくお願い致します。", true, true, 0);
            }else if(tmpTag == 3000){
                pressSound.play();

                menuPrOpenFlg = true;

                informationOpen("いずれかの広告バナーをタップすると\n秘封石100個を獲得できます。", false, true, 0);

                bannerOpen();

            }else if(tmpTag == 4000){
                pressSound.play();
                //お詫び秘封石配布
                if(userEtc9 < 4){
                    apologyPresentFlg = true;

                    userStone += 30000;

                    userEtc9 = 4;

                    db.execSQL("UPDATE user_t SET user_stone="+userStone+", user_etc_9="+userEtc9);
                    informationOpen("不具合や調整ミスが頻発しており\n" +
                            "大変申し訳ございません…\n" +
                            "引き続き改善に努めて参ります。\n" +
                            "またお詫びとしまして\n" +
                            "秘封石30,000個を\n" +
                            "配布させて頂いております、\n" +
                            "お手隙の際にご確認頂ければ幸いです。\n" +
                            "何卒よろしくお願い致します。\n" +
                            "\n" +
                            "■所持数："+String.format("%,d", userStone-30000)+"→"+String.format("%,d", userStone), false, true, 0);
                }
            }
        }else if(menuMode == 201) {
            // Area tags 1000001–1999999 carry the area id as tag minus 1000000.
            if(1000000 < tmpTag && tmpTag < 2000000){
                pressSound.play();

                tmpTag = tmpTag - 1000000;

                // Area 13 needs at least 100 cards; with 99 or fewer only the message is shown.
                if(tmpTag == 13 && unitNum < 100) {
                    messageDisplay("所持カードが100枚を超えると\n夢幻回廊に挑戦できます");
                }else {
                    // An ended event area is redirected to its follow-up area before the compare
                    // below: 8→17, 9→14, 11→15 and 10→16. A redirected id is what gets saved as
                    // targetAreaId.
                    if (tmpTag == 8 && endRogueFlg == true) {
                        tmpTag = 17;
                    }
                    if(tmpTag == 9 && endTowerFlg == true) {
                        tmpTag = 14;
                    }
                    if(tmpTag == 11 && endRaidFlg == true) {
                        tmpTag = 15;
                    }
                    if(tmpTag == 10 && endColosseumFlg == true) {
                        tmpTag = 16;
                    }

                    // Page and area are reset and saved only when the area actually changes.
                    // Tapping the same area again keeps its saved page.
                    if (targetAreaId != tmpTag) {
                        targetAreaId = tmpTag;
                        listPageArea = 1;
                        editor.putInt("targetAreaId", targetAreaId);
                        editor.putInt("listPageArea", listPageArea);
                        editor.commit();
                    }

                    menuAreaClose();
                    menuQuestOpen();
                }
            }
        }else if(menuMode == 202){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuQuestClose();

                if(tmpTag == 300003){
                    // Quest pages wrap between 1 and listPageAreaMax. The page is saved so the
                    // list reopens there.
                    listPageArea = listPageArea - 1;
                    if(listPageArea < 1){
                        listPageArea = listPageAreaMax;
                    }
                }else{
                    listPageArea = listPageArea + 1;
                    if (listPageAreaMax < listPageArea) {
                        listPageArea = 1;
                    }
                }

                editor.putInt("listPageArea", listPageArea);
                editor.commit();

                menuQuestOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                menuQuestClose();
                // Leaving the quest list clears both the area (0) and the page (0) in memory and
                // in preferences.
                targetAreaId = 0;
                listPageArea = 0;
                editor.putInt("targetAreaId", targetAreaId);
                editor.putInt("listPageArea", listPageArea);
                editor.commit();
                menuAreaOpen();
            }else if(tmpTag == 2000){
                pressSound.play();

                apHealConfirmFlg = true;

                // The bottom curtain is dimmed to 0.6 while the AP heal confirm is open. Cancel
                // sets it back to 0.
                bottomCartain.setAlpha(0.6f);

                confirmOpen("100個の秘封石を消費して\nＡＰを1000回復します。\nよろしいですか？\n" +
                        "\n" +
                        "※ＡＰ上限："+String.format("%,d", 999999), true);
            }else if(1000000 < tmpTag && tmpTag < 2000000){
                pressSound.play();
                targetQuestId = tmpTag - 1000000;
                menuQuestConfirmOpen();
            }
        }else if(menuMode == 203){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuEnchantShopClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuEnchantShopOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                menuEnchantShopClose();
                menuAreaOpen();
            }else if(tmpTag == 1000){
                pageMoveSound.play();
                // listPageShop toggles between 0 and 1.
                if(listPageShop == 0){
                    listPageShop = 1;
                }else{
                    listPageShop = 0;
                }

                menuEnchantShopClose();
                menuEnchantShopOpen();
            }else if(1000000 <= tmpTag && tmpTag < 2000000){
                tmpTag = tmpTag - 1000000;
                menuEnchantShopExe(tmpTag);
                menuEnchantShopClose();
                menuEnchantShopOpen();
            }
        }else if(menuMode == 301){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuUnitListClose();

                if(tmpTag == 300003){
                    listPageUnit = listPageUnit - 1;
                    if(listPageUnit < 1){
                        listPageUnit = listPageUnitMax;
                    }
                }else{
                    listPageUnit = listPageUnit + 1;
                    if (listPageUnitMax < listPageUnit) {
                        listPageUnit = 1;
                    }
                }

                menuUnitListOpen();
            }else if(tmpTag == 99999971){
                pressSound.play();
                sortListOpen();
            }else if(tmpTag == 99999972){
                pressSound.play();
                searchListOpen();
            }else if(1000000 <= tmpTag && tmpTag < 2000000) {
                pressSound.play();
                menuUnitListClose();
                targetUnitId = tmpTag - 1000000;
                menuUnitDetailOpen();
            }
        }else if(menuMode == 311){
            // 99999951 opens the level-up confirm and 99999961 opens the enchant list, with the
            // tag itself kept in targetId.
            if(tmpTag == 99999951){
                pressSound.play();
                unitLvConfirmOpen();
            }else if(tmpTag == 99999961) {
                pressSound.play();
                targetId = tmpTag;
                listPage = 1;
                menuEnchantOpen();
            }else if(tmpTag == 99999931) {
                pressSound.play();
                // The detail view is rebuilt even when no other image exists.
                if(imgSearch(targetUnitId) == true){
                    imgChange(targetUnitId);
                }
                menuUnitDetailClose();
                menuUnitDetailOpen();
            } else if(tmpTag == 99999921) {
                pressSound.play();
                if(tokenSearch(targetUnitId) == true){
                    menuUnitDetailClose();
                    // Picks the token card for a unit: 17033→17037 and 17034→17038. Any other id
                    // keeps all but its last digit and ends in 9, e.g. 17025→17029.
                    if(targetUnitId == 17033){
                        menuTokenDetailOpen(17037);
                    }else if(targetUnitId == 17034) {
                        menuTokenDetailOpen(17038);
                    }else{
                        menuTokenDetailOpen(targetUnitId - (targetUnitId % 10) + 9);
                    }
                }
            }else if(tmpTag == 1001){
                pressSound.play();
                menuFavoriteChange();
                menuUnitDetailClose();
                menuUnitDetailOpen();
            }else if(tmpTag == 1002){
                pressSound.play();
                menuUnitMypageChange();
                menuUnitDetailClose();
                menuUnitDetailOpen();
            }
        }else if(menuMode == 313){
            // On the token screen only unit 17031 reacts. shanhaiNo cycles 1→2→9→1, where 9 is
            // random display. Any other stored value stays as it is, but the commit and the redraw
            // of 17039 still run.
            if(targetUnitId == 17031){
                pressSound.play();
                if(shanhaiNo == 1){
                    editor.putInt("shanhaiNo", 2);
                    shanhaiNo = 2;
                }else if(shanhaiNo == 2){
                    editor.putInt("shanhaiNo", 9);
                    shanhaiNo = 9;
                    messageDisplay("ランダム表示に変更しました。");
                }else if(shanhaiNo == 9){
                    editor.putInt("shanhaiNo", 1);
                    shanhaiNo = 1;
                    messageDisplay("イラスト１に変更しました。");
                }
                editor.commit();
                menuTokenDetailClose();
                menuTokenDetailOpen(17039);
            }
        }else if(menuMode == 312){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuEnchantClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuEnchantOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                targetId = 0;
                menuEnchantClose();
            }else if(1000000 < tmpTag && tmpTag < 2000000) {
                itemUseSound.play();

                // Enchant tags carry the item index as tag minus 1000000. Tag 4000 calls
                // menuEnchantExe with 0. Both paths clear targetId and rebuild the unit detail.
                menuEnchantExe(tmpTag - 1000000);

                targetId = 0;
                menuEnchantClose();

                menuUnitDetailClose();
                menuUnitDetailOpen();
            }else if(tmpTag == 4000){
                cancellSound.play();

                menuEnchantExe(0);

                targetId = 0;
                menuEnchantClose();

                menuUnitDetailClose();
                menuUnitDetailOpen();
            }
        }else if(menuMode == 401){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuPartyClose();

                if(tmpTag == 300003){
                    listPageParty = listPageParty - 1;
                    if(listPageParty < 1){
                        listPageParty = listPagePartyMax;
                    }
                }else{
                    listPageParty = listPageParty + 1;
                    if (listPagePartyMax < listPageParty) {
                        listPageParty = 1;
                    }
                }

                menuPartyOpen();
            }else if(tmpTag == 99999971){
                pressSound.play();
                sortListOpen();
            }else if(tmpTag == 99999972){
                pressSound.play();
                searchListOpen();
            }
        }else if(menuMode == 402){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuPartyListClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuPartyListOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                // Back first drops a pending copy source and stays on the list. Only with no
                // source selected does it leave the list.
                if(targetId != 0) {
                    targetId = 0;
                    menuPartyListClose();
                    menuPartyListOpen();
                }else{
                    listPage = 0;
                    menuPartyListClose();
                    if(backQuestConfirmFlg == true){
                        menuQuestOpen();
                        menuQuestConfirmOpen();
                        backQuestConfirmFlg = false;
                    }else {
                        menuPartyOpen();
                    }
                }
            }else if(1000000 <= tmpTag && tmpTag < 2000000) {
                pressSound.play();
                // Choosing a party saves partyNo. The flow returns to the quest confirm if it came
                // from there, otherwise to the party screen.
                partyNo = tmpTag - 1000000;
                editor.putInt("partyNo", partyNo);
                editor.commit();
                listPage = 0;
                menuPartyListClose();
                if(backQuestConfirmFlg == true){
                    menuQuestOpen();
                    menuQuestConfirmOpen();
                    backQuestConfirmFlg = false;
                }else {
                    menuPartyOpen();
                }
            }else if(2000000 < tmpTag && tmpTag < 3000000) {
                pressSound.play();
                if(targetId == 0){
                    targetId = tmpTag - 2000000;
                    menuPartyListClose();
                    menuPartyListOpen();
                }else{
                    menuPartyPaste(tmpTag - 2000000);
                    targetId = 0;
                    menuPartyListClose();
                    menuPartyListOpen();
                }
            }
        }else if(menuMode == 403){
            if(tmpTag == 99999989){
                cancellSound.play();
                menuPartyMugenClose();
                menuQuestOpen();
                menuQuestConfirmOpen();
            }else if(1000000 <= tmpTag && tmpTag < 2000000) {
                pressSound.play();
                menuPartyMugenClose();
                // mugenDetailFlg marks that the unit detail was opened from the mugen party
                // screen.
                targetUnitId = tmpTag - 1000000;
                mugenDetailFlg = true;
                menuUnitDetailOpen();
            }
        }else if(menuMode == 501){
            if(tmpTag == 1001){
                /*single*/
                menuGachaExe(1);
            }else if(tmpTag == 1002){
                /*10連*/
                menuGachaExe10Pre();
            }else if(tmpTag == 1003){
                pressSound.play();
                menuGachaClose();
                gachaInfoFlg = true;
                informationOpen("■カード召喚\n" +
                        "\n" +
                        "▽提供割合\n" +
                        "・ゴールド：3％\n" +
                        "・シルバー：12％\n" +
                        "・ブロンズ：85％\n" +
                        "※同レアリティ内での排出率は\n" +
                        "　均等となっております。\n" +
                        "\n" +
                        "▽注意事項\n" +
                        "・同じカードを２枚以上\n" +
                        "　所持することはできません。\n" +
                        "・既に所持するカードを獲得した場合、\n" +
                        "　限界突破が４回未満であれば\n" +
                        "　自動的に限界突破が行われます。\n" +
                        "　限界突破が４回に達している場合は\n" +
                        "　召喚ポイントに変換されます。\n" +
                        "\n" +
                        "▽召喚ポイント\n" +
                        "・規定値を消費することで\n" +
                        "　好きなカードと交換できます。\n" +
                        "※限界突破上限のカードは除きます。\n" +
                        "\n" +
                        "▽新カード追加\n" +
                        "・カード召喚には予告なく不定期で\n" +
                        "　新カードが追加されていきます。", false, false, 0);
            }else if(tmpTag == 1004){
                pressSound.play();
                menuGachaClose();
                menuGachaListOpen();
            }
        }else if(menuMode == 502){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuGachaListClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuGachaListOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                targetUnitId = 0;
                menuGachaListClose();
                menuGachaOpen();
            }else if(1000000 < tmpTag && tmpTag < 2000000) {
                pressSound.play();
                menuGachaListClose();
                targetUnitId = tmpTag - 1000000;
                menuGachaListDetailOpen(1);
            }else if(tmpTag == 99999971){
                pressSound.play();
                sortListOpen();
            }else if(tmpTag == 99999972){
                pressSound.play();
                searchListOpen();
            }
        }else if(menuMode == 503){
            if(tmpTag == 1000){
                pressSound.play();
                menuGachaPointConfirm();
            }else if(tmpTag == 2000){
                pressSound.play();
                menuUnitProfileOpen();
            }else if(tmpTag == 3000){
                pressSound.play();
                // exListFlg toggles between true and false, then the detail is rebuilt on image 1.
                if(exListFlg){
                    exListFlg = false;
                }else{
                    exListFlg = true;
                }
                menuGachaListDetailClose();
                menuGachaListDetailOpen(1);
            }else if(tmpTag == 99999931){
                pressSound.play();
                menuGachaListDetailClose();
                // The image button shows image 1 when imgNoFlg is true, and image 2 otherwise.
                if(imgNoFlg) {
                    menuGachaListDetailOpen(1);
                }else{
                    menuGachaListDetailOpen(2);
                }
            }
        }else if(menuMode == 601){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuOptionClose();

                if(tmpTag == 300003){
                    listPageOption = listPageOption - 1;
                }else{
                    listPageOption = listPageOption + 1;
                }

                menuOptionOpen();
            }else{
                // Only option pages 1 and 2 handle button taps.
                if(listPageOption == 1){
                    if(tmpTag == 1001){
                        pressSound.play();
                        menuOptionClose();
                        // The news list always opens at page 1.
                        listPage = 1;
                        menuNewsOpen();
                    }else if(tmpTag == 1002){
                        pressSound.play();
                        menuOptionClose();
                        menuHelpOpen();
                    }else if(tmpTag == 1003){
                        pressSound.play();
                        menuOptionClose();
                        toScene = 11;
                        free();
                    }else if(tmpTag == 1004){
                        // The flag toggles between 0 and 1 and is saved before bgmChange runs.
                        if(bgmFlg == 0){
                            bgmFlg = 1;
                        }else{
                            bgmFlg = 0;
                        }
                        editor.putInt("bgmFlg", bgmFlg);
                        editor.commit();
                        bgmChange(false);
                        pressSound.play();
                        menuOptionClose();
                        menuOptionOpen();
                    }else if(tmpTag == 1005){
                        if(soundFlg == 0){
                            soundFlg = 1;
                        }else{
                            soundFlg = 0;
                        }
                        editor.putInt("soundFlg", soundFlg);
                        editor.commit();
                        soundChange(false);
                        pressSound.play();
                        menuOptionClose();
                        menuOptionOpen();
                    }else if(tmpTag == 1006){
                        if(bgmFlg == 0){
                            // Changing the track is refused while BGM is off.
                            cancellSound.play();
                        }else{
                            pressSound.play();
                            // The current track is released before a new one is created, so only
                            // one Music is held.
                            if(bgmPlay != null){
                                bgmPlay.release();
                                bgmPlay = null;
                            }
                            // 101～106の曲を順に切り替える
                            bgmNo = bgmNo + 1;
                            if(106 < bgmNo){
                                bgmNo = 101;
                            }

                            // If loading fails, bgmPlay stays null and nothing plays, but the new
                            // bgmNo is still saved.
                            try {
                                bgmPlay = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "music/" + bgmNo  + ".mp3");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            editor.putInt("bgmNo", bgmNo);
                            editor.commit();

                            if(bgmPlay != null){
                                bgmPlay.setLooping(true);
                                bgmPlay.play();
                            }
                            bgmChange(false);
                        }
                    }else if(tmpTag == 1007){
                        // autoHoldFlg toggles between 0 and 1 and is saved the same way as the
                        // sound flags.
                        if(autoHoldFlg == 0){
                            autoHoldFlg = 1;
                        }else{
                            autoHoldFlg = 0;
                        }
                        editor.putInt("autoHoldFlg", autoHoldFlg);
                        editor.commit();
                        soundChange(false);
                        pressSound.play();
                        menuOptionClose();
                        menuOptionOpen();
                    }else if(tmpTag == 1008){
                        pressSound.play();
                        menuOptionClose();
                        // tmpStr is cleared first because the same builder is reused for every
                        // message.
                        tmpStr.setLength(0);
                        tmpStr.append("￥500（税込）で\n3年間の広告解除を購入します。\n" +
                                "なお解除期間分の秘封石は\n購入時にまとめて獲得できます。\n\n");
                        tmpStr.append("YESボタンをタップすると\nGooglePlayStoreへアクセスして\n確認画面が表示されます。");

                        // nowDay with its slashes removed is read as an eight-digit year-month-day
                        // number and compared with userEtc6. userEtc6 is split 4/2/2 digits back
                        // into "YYYY/MM/DD". The expiry line is shown only while that date lies
                        // ahead.
                        if(Integer.parseInt(nowDay.replace("/","")) < userEtc6){
                            tmpStr.append("\n\n現在解除期限：");
                            String tmpEtc = String.valueOf(userEtc6);
                            tmpStr.append(tmpEtc.substring(0, 4)+"/"+tmpEtc.substring(4, 6)+"/"+tmpEtc.substring(6, 8));
                        }

                        confirmOpen(tmpStr.toString(), true);
                        itemBuyConfirmFlg = true;
                    }else if(tmpTag == 1009){
                        pressSound.play();
                        menuOptionClose();
                        toScene = 22;
                        free();
                    }
                }else if(listPageOption == 2){
                    if(tmpTag == 1001){
                        /*評価お願い*/
                        pressSound.play();
                        getBaseActivity().browserStart("https://play.google.com/store/apps/details?id=com.example.ThCard");
                    }else if(tmpTag == 1002){
                        pressSound.play();
                        getBaseActivity().browserStart("http://www.circle.example/support/support13.html");
                    }else if(tmpTag == 1003){
                        pressSound.play();
                        getBaseActivity().browserStart("http://www.circle.example/privacy.html");
                    }else if(tmpTag == 1004){
                        pressSound.play();
                        getBaseActivity().browserStart("http://www.circle.example/lawAppri.html");
                    }
                }
            }
        }else if(menuMode == 602){
            if(tmpTag == 99999989){
                cancellSound.play();
                menuHelpClose();
                menuOptionOpen();
            }else if(1000 < tmpTag && tmpTag < 2000){
                pressSound.play();
                menuHelpText(tmpTag - 1000);
            }
        }else if(menuMode == 603){
            if(tmpTag == 300003 || tmpTag == 300004){
                pageMoveSound.play();
                menuNewsClose();

                if(tmpTag == 300003){
                    listPage = listPage - 1;
                    if(listPage < 1){
                        // News list pages wrap between 1 and listPageMax.
                        listPage = listPageMax;
                    }
                }else{
                    listPage = listPage + 1;
                    if (listPageMax < listPage) {
                        listPage = 1;
                    }
                }

                menuNewsOpen();
            }else if(tmpTag == 99999989){
                cancellSound.play();
                menuNewsClose();
                menuOptionOpen();
            }else if(1000 < tmpTag && tmpTag < 2000){
                pressSound.play();
                menuNewsText(tmpTag - 1000);
            }
        }
    }
}
