package ae.dornerix.ThCard;
import java.io.IOException;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

  // ＜メイン＞

  private SQLiteDatabase db;

  // 行動の説明flg
  private boolean guidanceFlg;

  private int soundFlg;
  // 0-100
  private int soundVolume;

  private boolean sortListOpenFlg;
  private boolean searchListOpenFlg;

  private int tutorialId;

  // 前画面がパーティ画面かの確認フラグ
  private boolean backMenuPartyFlg;

  private int partyNo;
  private boolean partyNowFlg;

  // リストのページング
  private int listPage;
  private int listPageMax;
  private int listPageShop;

  // ユーザー難易度
  private int userDifficult;

  private int targetAreaId;
  private int targetId;
  // 選択したユニットID
  private int targetUnitId;

  // ＜音関連＞

  // SE ロード
  private Sound pressSound;
  // カーソル等移動の音とか。
  private Sound pageMoveSound;
  private Sound itemGetSound;
  private Sound itemUseSound;
  private Sound unitGrowSound;
  private Sound shopSound;
  private Sound cancellSound;
  private Sound StartPressedSound;

  private Sound gachaSound1;
  private Sound gachaSound2;
  private Sound levelUpSound;

  // ＜画面表示用！＞

  // 共通フォント
  private Font fontWhiteSmall;

  // タッチスタート位置
  private float touchFromX;
  private float touchFromY;

  // タッチアップ位置
  private float touchToX;
  private float touchToY;

  private int menuMode;

  // パーティのドラッグ中フラグ
  private boolean partyDragFlg;

  // ロングタッチ判定
  private boolean longTapCheckFlg;
  private int longTapCheckCount;

  private boolean endConfirmFlg;
  private boolean effectExeFlg;
  private boolean pageMoveAfterFlg;

  private Sprite unitIllust;
  private Sprite unitRankImg;
  private boolean unitProfileFlg;

  private boolean mugenDetailFlg;

  private boolean apHealConfirmFlg;

  private boolean questStartConfirmFlg;

  private boolean questSkipConfirmFlg;

  private boolean unitLvConfirmFlg;

  private boolean gachaPointConfirmFlg;

  private boolean enchantRemoveConfirmFlg;

  // ＜touch処理＞
  @Override
  public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
    // Scene taps are ignored while an effect, any confirm dialog, the sort or search list, or
    // guidance is showing.
    if (!effectExeFlg && !endConfirmFlg
        && !sortListOpenFlg && !searchListOpenFlg
        && !questStartConfirmFlg && !questSkipConfirmFlg && !apHealConfirmFlg && !unitLvConfirmFlg && !gachaPointConfirmFlg && !enchantRemoveConfirmFlg
        && !guidanceFlg) {

      final float x = pSceneTouchEvent.getX();
      final float y = pSceneTouchEvent.getY();

      if( menuMode == 511 ){
        if( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 100 < x && x < 860 ) {
          pressSound.play();
          menuGachaExeClose();
          menuGachaOpen();
        }
      }else

      if( menuMode == 201 ){
        // The enchant shop opens only once tutorialId has reached 1005. Paging is reset before it
        // opens.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 380 < x && 80 < y && y < 140 && 1005 <= tutorialId ) {
          pressSound.play();
          listPage = 1;
          listPageMax = 2;
          listPageShop = 0;
          menuAreaClose();
          menuEnchantShopOpen();
        }
      }else

      if( menuMode == 202 ){
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 380 < x && 80 < y && y < 140 ) {
          // Areas 1, 8, 13 and 14 keep their difficulty, and a tap there only plays the cancel
          // sound. Otherwise the level cycles 1, 2, 3, then back to 1.
          if (targetAreaId != 1 && targetAreaId != 8 && targetAreaId != 13 && targetAreaId != 14) {
            pressSound.play();
            ++userDifficult;
            if (3 < userDifficult) {
              userDifficult = 1;
            }
            // The UPDATE has no WHERE clause, so it sets user_difficult on every row of user_t.
            // Closing and reopening the quest menu redraws it with the new level.
            db.execSQL("UPDATE user_t SET user_difficult=" + userDifficult);
            menuQuestClose();
            menuQuestOpen();
          } else {
            cancellSound.play();
          }
        }
      }else

      if( menuMode == 301 ){
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && 380 < x && y < 48 ){
          pressSound.play();
          menuUnitListClose();
          confirmOpen("全カードのアイテムを\n一括で解除します。\n\nなお対象カードが多い時は\n長くて数分ほど\n時間がかかることがあります。\n\nよろしいですか？", true);
          // Setting this flag shuts the scene-touch gate until the confirm dialog is handled.
          enchantRemoveConfirmFlg = true;
        }
      }else

      // 称号詳細
      if( menuMode == 313 ){
        // Only releases above y 780 close the token detail.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && y < 780 ){
          cancellSound.play();
          menuTokenDetailClose();
          menuUnitDetailOpen();
        }
      }else

      // 所持ユニット詳細
      if( menuMode == 311 ||
          menuMode == 503 ){
        if( ! unitProfileFlg ){
          if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN ){
            touchFromX = x;
            touchFromY = y;
          }else if( pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {

            // The first release after a page move is swallowed once, so it does not also act as a
            // tap.
            if( pageMoveAfterFlg ){
              pageMoveAfterFlg = false;
            }else if( mugenDetailFlg ){
              if( y < 780 ) {
                cancellSound.play();
                targetUnitId = 0;
                menuUnitDetailClose();
                menuPartyMugenOpen();
                mugenDetailFlg = false;
                backMenuPartyFlg = false;
              }
            }else {
              if( y < 780 ) {
                // Swipes need more than 120 px of horizontal travel. For example, down at 200 and
                // up at 400 gives -200, a right swipe, and both sprites slide 540 px over 0.2 s. A
                // shorter move counts as a tap and goes back.
                if (touchFromX - x < -120) {
                  // Swipe Right
                  targetUnitIdScroll(false);
                  unitIllust.registerEntityModifier(new MoveModifier(0.2f, unitIllust.getX(), unitIllust.getX() + 540, unitIllust.getY(), unitIllust.getY()));
                  unitRankImg.registerEntityModifier(new MoveModifier(0.2f, unitRankImg.getX(), unitRankImg.getX() + 540, unitRankImg.getY(), unitRankImg.getY()));
                } else if (120 < touchFromX - x) {
                  // Swipe Left
                  targetUnitIdScroll(true);
                  unitIllust.registerEntityModifier(new MoveModifier(0.2f, unitIllust.getX(), unitIllust.getX() - 540, unitIllust.getY(), unitIllust.getY()));
                  unitRankImg.registerEntityModifier(new MoveModifier(0.2f, unitRankImg.getX(), unitRankImg.getX() - 540, unitRankImg.getY(), unitRankImg.getY()));
                } else {
                  cancellSound.play();
                  targetUnitId = 0;
                  // Mode 503 returns to the gacha list. Mode 311 returns to the party or unit
                  // list, then clears the return flag.
                  if (menuMode == 503) {
                    menuGachaListDetailClose();
                    menuGachaListOpen();
                  } else {
                    menuUnitDetailClose();
                    if (backMenuPartyFlg) {
                      menuPartyOpen();
                    } else {
                      menuUnitListOpen();
                    }
                    backMenuPartyFlg = false;
                  }
                }
              }
            }
          }
        }
      }else

      // パーティ画面
      if( menuMode == 401 ){
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN ) {

          touchFromX = x;
          touchFromY = y;
          touchToX = x;
          touchToY = y;

          // A press starts long-tap detection from a zero count, and its start and end points are
          // the same.
          longTapCheckCount = 0;
          longTapCheckFlg = true;

        } else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {

          longTapCheckFlg = false;

          touchToX = x;
          touchToY = y;

          // On the top strip above y 50, the right side toggles partyNowFlg and redraws the
          // screen, while the left side opens the party list.
          if( 380 < x && y < 50 ){
            pressSound.play();
            if( partyNowFlg ) {
              partyNowFlg = false;
            }else{
              partyNowFlg = true;
            }
            menuPartyClose();
            menuPartyOpen();
          }else
          if( x < 380 && y < 50 ){
            pressSound.play();
            menuPartyClose();
            // Three parties per page. For example, partyNo 4 gives ceil(1.33) = 2 and partyNo 3
            // gives 1. The float divisor keeps the fraction, which integer division would drop.
            listPage = (int) Math.ceil( partyNo / 3.0f);
            targetId = 0;
            menuPartyListOpen();
          }else
          {
            menuPartyTapCheck();
          }

        }

      }
    }

    // 指を離したらタッチ状態を戻す
    if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ) {
      touchFromX = 0;
      touchFromY = 0;
      partyDragFlg = false;
      longTapCheckFlg = false;
      longTapCheckCount = 0;
    }

    // Every touch is consumed, including ignored ones.
    return true;
  }

  public void popAlert(String title, String msg) {
    // This flag blocks all scene touches at the gate in onSceneTouchEvent, and nothing here clears
    // it.
    effectExeFlg = true;

    final Sprite resultImg = getBaseActivity().getResourceUtil().getSprite("bg/confirm.png");
    resultImg.setPosition(20, 20);
    resultImg.setZIndex(991);
    this.attachChild(resultImg);

    final Text titleText = new Text(60, 70, fontWhiteSmall, "■"+title+"\n"+msg, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager() );
    titleText.setZIndex(992);
    this.attachChild(titleText);

    // The z-index values 991 and 992 only take effect after the children are re-sorted.
    this.sortChildren();
  }

  @Override
  public void prepareSoundAndMusic() {
    // One try covers every load, so an IOException stops at the failing file and leaves it and
    // every later sound null; soundChange and the play calls would then throw on them.
    try {
      pressSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem49.ogg");
      cancellSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem43.ogg");
      StartPressedSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/TamDecisionStart.ogg");

      pageMoveSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouPaper01.ogg");
      itemUseSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/LaboHeal.ogg");
      itemGetSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/item-01.ogg");
      unitGrowSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/TamGrow.ogg");
      shopSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/shop.ogg");

      gachaSound1 = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/LaboTitle2.ogg");
      gachaSound2 = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/LaboMagicSquare.ogg");

      levelUpSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouButton30.ogg");
    } catch (final IOException e) {
      e.printStackTrace();
    }
  }

  public void soundChange(boolean equip){
    // Volume is applied only when soundFlg is 1 and equip is false; in every other case all sounds
    // are muted.
    if( soundFlg == 1 && ! equip ) {
      // The float divisor maps 0-100 onto 0.0-1.0, so 75 becomes 0.75. Integer division would give
      // 0 for everything below 100.
      float soundVolumeTemp = soundVolume / 100.0f ;
      pressSound.setVolume(soundVolumeTemp);
      cancellSound.setVolume(soundVolumeTemp);
      StartPressedSound.setVolume(soundVolumeTemp);
      pageMoveSound.setVolume(soundVolumeTemp);
      itemUseSound.setVolume(soundVolumeTemp);
      itemGetSound.setVolume(soundVolumeTemp);
      unitGrowSound.setVolume(soundVolumeTemp);
      shopSound.setVolume(soundVolumeTemp);
      gachaSound1.setVolume(soundVolumeTemp);
      gachaSound2.setVolume(soundVolumeTemp);
      levelUpSound.setVolume(soundVolumeTemp);
    }else{
      // 0に設定
      pressSound.setVolume(0);
      cancellSound.setVolume(0);
      StartPressedSound.setVolume(0);
      pageMoveSound.setVolume(0);
      itemUseSound.setVolume(0);
      itemGetSound.setVolume(0);
      unitGrowSound.setVolume(0);
      shopSound.setVolume(0);
      gachaSound1.setVolume(0);
      gachaSound2.setVolume(0);
      levelUpSound.setVolume(0);
    }
  }
}
