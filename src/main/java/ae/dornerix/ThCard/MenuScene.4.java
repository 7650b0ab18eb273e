package ae.dornerix.ThCard;

import android.content.SharedPreferences;
import android.database.Cursor;
import java.util.ArrayList;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.sound.Sound;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.ITexture;
import org.andengine.util.HorizontalAlign;

public class MenuScene extends KeyListenScene implements IOnSceneTouchListener,
		ButtonSprite.OnClickListener {

	private Sprite searchNowButton;

	// Bgm
	private Music bgmPlay;

	// SEの準備
	private Sound pressSound, gachaSound1, gachaSound2;

	private Sound cancellSound, pageMoveSound, itemUseSound, itemGetSound,
			levelUpSound, unitGrowSound, shopSound;

	private Sound StartPressedSound;

	private Font fontWhiteMiddle, fontWhiteSmall;
	ITexture droidFontTexture1;
	ITexture droidFontTexture2;
	private Rectangle whiteCartain, cartain, bottomCartain, hideCartain;

	private StringBuilder tmpStr;

	private boolean effectExeFlg;

	private int toScene;

	private int userGachaPt;

	// 再度表示させないようにするフラグ
	private boolean titleBoxFlg;
	private boolean informationTextFlg;
	private boolean sideBoxTextFlg;
	private boolean infoText1Flg;
	private boolean infoText2Flg;
	private boolean infoText3Flg;
	private boolean infoText4Flg;
	private boolean buttonEtc1Flg;

	private boolean unitIllustFlg;
	private boolean unitRankImgFlg;

	private Text titleText;

	private Text infoText1, infoText2, infoText3, infoText4;
	private Text sideBoxText;
	private Text informationText;

	private Sprite bgImg;
	private Sprite headerBox; // ヘッダ
	private Sprite userApVarImg, userBpVarImg, userMoneyImg, userStoneImg; // ヘッダ内の各変数名
	private Sprite userApVar, userBpVar; // ヘッダ内の各変数
	private Text userApText, userBpText, userMoneyText, userStoneText; // リアルタイムにかわるテキスト

	private Sprite messageFrame;
	private ArrayList<ButtonSprite> buttonActionList;

	private Sprite titleBox, titleSideBox;
	private ButtonSprite buttonEtc1;

	private Sprite informationBox;
	private Sprite confirmBox;

	// コマンド
	private ArrayList<ButtonSprite> buttonBottom;

	private ArrayList<ButtonSprite> buttonSortList;
	private Sprite endBox;
	private Text endText;
	private ButtonSprite endYes, endNo;
	private boolean endConfirmFlg;

	TimerHandler initHandler;

	TimerHandler gacha10Handler;

	TimerHandler sceneChangeHandler;

	private SQLiteDatabase db;

	private Sprite unitIllust, unitRankImg, unitDetailFrame, unitEnchantImg;

	/**
	 * Frees every resource on the update thread, then switches scene 1.5 s later. Only posting the
	 * Runnable is inside the try, so exceptions thrown by run() are not logged here.
	 */
	private void destroy() { // シーン移動時にリソースを解放し、次のシーンへ切り替える

		try {
			getBaseActivity().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					logD("MenuScene_destroy_bgm");
					if (bgmPlay != null) {
						bgmPlay.release();
						bgmPlay = null;
					}
					tmpStr = null;

					logD("MenuScene_destroy_sound");
					cancellSound.release();
					cancellSound = null;

					pageMoveSound.release();
					pageMoveSound = null;

					itemUseSound.release();
					itemUseSound = null;

					itemGetSound.release();
					itemGetSound = null;

					unitGrowSound.release();
					unitGrowSound = null;

					shopSound.release();
					shopSound = null;

					gachaSound1.release();
					gachaSound1 = null;

					gachaSound2.release();
					gachaSound2 = null;

					levelUpSound.release();
					levelUpSound = null;

					logD("MenuScene_destroy_font");
					droidFontTexture1.unload();
					droidFontTexture1 = null;
					droidFontTexture2.unload();
					droidFontTexture2 = null;
					fontWhiteSmall.unload();
					fontWhiteSmall = null;
					fontWhiteMiddle.unload();
					fontWhiteMiddle = null;

					headerBox.dispose();
					headerBox = null;
					userApVarImg.dispose();
					userApVarImg = null;
					userBpVarImg.dispose();
					userBpVarImg = null;
					userMoneyImg.dispose();
					userMoneyImg = null;
					userStoneImg.dispose();
					userStoneImg = null;
					userApText.dispose();
					userApText = null;
					userBpText.dispose();
					userBpText = null;
					userMoneyText.dispose();
					userMoneyText = null;
					userStoneText.dispose();
					userStoneText = null;
					userApVar.detachSelf();
					userApVar.dispose();
					userApVar = null;
					userBpVar.detachSelf();
					userBpVar.dispose();
					userBpVar = null;

					// These flags record which objects were actually created. Objects whose flag
					// is false are only nulled, never disposed.
					if (unitIllustFlg) {
						unitIllust.dispose();
					}
					if (unitRankImgFlg) {
						unitRankImg.dispose();
					}
					unitIllust = null;
					unitRankImg = null;
					unitDetailFrame.dispose();
					unitDetailFrame = null;
					searchNowButton.dispose();
					searchNowButton = null;
					unitEnchantImg = null;

					logD("MenuScene_destroy_object");
					bgImg.detachSelf();
					bgImg.dispose();
					bgImg = null;

					if (buttonEtc1Flg) {
						buttonEtc1.dispose();
					}
					buttonEtc1 = null;

					if (informationTextFlg) {
						informationText.dispose();
					}
					informationText = null;

					if (sideBoxTextFlg) {
						sideBoxText.dispose();
					}
					sideBoxText = null;

					if (infoText1Flg) {
						infoText1.dispose();
					}
					infoText1 = null;

					if (infoText2Flg) {
						infoText2.dispose();
					}
					infoText2 = null;

					if (infoText3Flg) {
						infoText3.dispose();
					}
					infoText3 = null;

					if (infoText4Flg) {
						infoText4.dispose();
					}
					infoText4 = null;

					messageFrame.detachSelf();
					messageFrame.dispose();
					messageFrame = null;

					informationBox.dispose();
					informationBox = null;

					confirmBox.dispose();
					confirmBox = null;

					titleBox.dispose();
					titleBox = null;

					titleSideBox.dispose();
					titleSideBox = null;

					if (titleBoxFlg) {
						titleText.dispose();
					}
					titleText = null;

					logD("MenuScene_destroy_endDisplayFlg");
					endBox.dispose();
					endBox = null;

					endText.dispose();
					endText = null;

					unregisterTouchArea(endYes);
					endYes.detachSelf();
					endYes.dispose();
					endYes = null;

					unregisterTouchArea(endNo);
					endNo.detachSelf();
					endNo.dispose();
					endNo = null;

					// Assumes at least 24 action buttons. A shorter list throws
					// IndexOutOfBoundsException on the update thread.
					for (int k = 0; k < 24; k++) {
						unregisterTouchArea(buttonActionList.get(k));
						buttonActionList.get(k).detachSelf();
						buttonActionList.get(k).dispose();
					}
					buttonActionList.clear();
					buttonActionList = null;

					logD("MenuScene_destroy_Text");
					attrList = null;
					areaList = null;

					// Assumes at least 6 bottom buttons and 9 sort buttons.
					for (int k = 0; k < 6; k++) {
						unregisterTouchArea(buttonBottom.get(k));
						buttonBottom.get(k).detachSelf();
						buttonBottom.get(k).dispose();
					}
					buttonBottom.clear();
					buttonBottom = null;

					for (int k = 0; k < 9; k++) {
						unregisterTouchArea(buttonSortList.get(k));
						buttonSortList.get(k).detachSelf();
						buttonSortList.get(k).dispose();
					}
					buttonSortList.clear();
					buttonSortList = null;

					whiteCartain.detachSelf();
					whiteCartain = null;
					bottomCartain.detachSelf();
					bottomCartain = null;

					hideCartain = null;

					logD("MenuScene_destroy_db");
					db.close();

					db = null;

					ResourceUtil.getInstance(getBaseActivity())
							.resetAllTexture();
					System.gc();
				}
			});
		} catch (Exception e) {
			logD("Error:" + e.toString());
		}

		registerUpdateHandler(sceneChangeHandler = new TimerHandler(1.5f,
				new ITimerCallback() {
					@Override
					public void onTimePassed(final TimerHandler pTimerHandler) {

						// pressSound and StartPressedSound are released here rather than in the
						// Runnable, so they can still play during the 1.5 s wait.
						sceneChangeHandler = null;

						cartain.detachSelf();
						cartain = null;
						pressSound.release();
						pressSound = null;
						StartPressedSound.release();
						StartPressedSound = null;

						// ここで全サウンドを解放する
						getBaseActivity().getSoundManager().releasePool();

						// toScene の値で遷移先のシーンを決める
						KeyListenScene nextScene = null;
						// toScene: 1 is MainScene, 11 DataBackup, 21 MenuBuyItem, 22 MenuBuyCheck.
						// Any other value, including 0, builds a new MenuScene.
						if (toScene == 1) {
							nextScene = new MainScene(getBaseActivity());
						} else if (toScene == 11) {
							nextScene = new DataBackup(getBaseActivity());
						} else if (toScene == 21) {
							nextScene = new MenuBuyItem(getBaseActivity());
						} else if (toScene == 22) {
							nextScene = new MenuBuyCheck(getBaseActivity());
						} else {
							nextScene = new MenuScene(getBaseActivity());
						}
						getBaseActivity().getEngine().setScene(nextScene);
					}
				}));
	}

	/**
	 * The Yes/No buttons are moved to y=960 instead of detached, so they stay attached and
	 * registered for touch. destroy() unregisters them later.
	 */
	private void endConfirmClose() {
		endBox.detachSelf();
		endText.detachSelf();

		endYes.setY(960.0f);

		endNo.setY(960.0f);

		endConfirmFlg = false;
	}

	/**
	 * Call at most once. menuUpdateHandler is nulled here, so a second call throws
	 * NullPointerException on reset().
	 */
	private void free() {
		headerDelete();

		// The 0.6 s fade is registered on cartain, not on the scene, so clearEntityModifiers()
		// below does not cancel it. It ends well within the 1.5 s before the scene switch.
		cartain.registerEntityModifier(new FadeInModifier(0.6f));
		effectExeFlg = true;

		pre = null;
		editor = null;

		setOnSceneTouchListener(null);

		// Reset before unregistering so the timer cannot fire again after this point.
		menuUpdateHandler.reset();
		unregisterUpdateHandler(menuUpdateHandler);
		menuUpdateHandler = null;

		initHandler = null;
		gacha10Handler = null;
		clearEntityModifiers();

		destroy();

	}

	private void gachaPtTextOpen() {
		tmpStr.setLength(0);
		// Groups by the default locale, for example 12345 becomes "12,345 Pt".
		tmpStr.append(String.format("%,d", userGachaPt));
		tmpStr.append(" Pt");

		sideBoxText = new Text(0, 87, fontWhiteMiddle, tmpStr.toString(),
				new TextOptions(HorizontalAlign.LEFT), getBaseActivity()
						.getVertexBufferObjectManager());
		// Centres the text on x=456. A width of 100 gives x=406.
		sideBoxText.setX(425 + 31 - sideBoxText.getWidth() / 2);
		sideBoxText.setZIndex(302);
		attachChild(sideBoxText);
		// Tells destroy() that sideBoxText exists and must be disposed.
		sideBoxTextFlg = true;
	}

	// パーティ登録数を返す
	private int getPartyNum(int partyNum) {
		int num = 0;

		// partyNum is an int, so only digits are concatenated. The LEFT OUTER JOIN keeps party
		// rows that have no matching unit, with u.cost as null.
		String sql = "SELECT u.cost FROM user_party_t p LEFT OUTER JOIN user_unit_t u ON p.unit_id=u.unit_id WHERE p.party_no="
				+ partyNum;
		logD(sql);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);

			String costName = null;
			// Counts only rows with a non-null cost. A slot with no matching user_unit_t row, or a
			// null cost, is not counted.
			while (cursor.moveToNext()) {

				costName = cursor.getString(0);

				// パーティ数を取得
				if (costName != null) {
					num++;
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return num;
	}

	private int unitSearchFlg11, unitSearchFlg12, unitSearchFlg13,
			unitSearchFlg14, unitSearchFlg15, unitSearchFlg16, unitSearchFlg21,
			unitSearchFlg22, unitSearchFlg23, unitSearchFavo, unitSearchType,
			unitSearchDraw;

	private String[] attrList, areaList;

	private TimerHandler menuUpdateHandler;

	private SharedPreferences pre;
	private SharedPreferences.Editor editor;

	/**
	 * Builds extra WHERE terms for a query that aliases the master table as m and the user unit
	 * table as u. Returns "" when no filter is set. Every term starts with " AND ", so the caller
	 * must already have a WHERE clause.
	 */
	private String getSearchString() {
		String str;
		str = "";
		// 属性
		if (unitSearchFlg11 != 0 || unitSearchFlg12 != 0
				|| unitSearchFlg13 != 0 || unitSearchFlg14 != 0
				|| unitSearchFlg15 != 0 || unitSearchFlg16 != 0) {

			boolean flg1 = true;
			// Terms inside one group are joined with OR, and the groups are joined with AND. The
			// flags are expected to be 0 or 1. With flags 11, 13 and 22 set, the result is " AND
			// (m.attr=1 OR m.attr=3) AND (m.rare=2)".
			str += " AND (";

			if (unitSearchFlg11 == 1) {
				str += "m.attr=1";
				flg1 = false;
			}
			if (unitSearchFlg12 == 1) {
				if (flg1 == false) {
					str += " OR ";
				}
				str += "m.attr=2";
				flg1 = false;
			}
			if (unitSearchFlg13 == 1) {
				if (flg1 == false) {
					str += " OR ";
				}
				str += "m.attr=3";
				flg1 = false;
			}
			if (unitSearchFlg14 == 1) {
				if (flg1 == false) {
					str += " OR ";
				}
				str += "m.attr=4";
				flg1 = false;
			}
			if (unitSearchFlg15 == 1) {
				if (flg1 == false) {
					str += " OR ";
				}
				str += "m.attr=5";
				flg1 = false;
			}
			if (unitSearchFlg16 == 1) {
				if (flg1 == false) {
					str += " OR ";
				}
				str += "m.attr=6";
				flg1 = false;
			}

			str += ")";
		}
		// レア
		if (unitSearchFlg21 != 0 || unitSearchFlg22 != 0
				|| unitSearchFlg23 != 0) {
			boolean flg1 = true;
			str += " AND (";

			if (unitSearchFlg21 == 1) {
				str += "m.rare=1";
				flg1 = false;
			}
			if (unitSearchFlg22 == 1) {
				if (flg1 == false) {
					str += " OR ";
				}
				str += "m.rare=2";
				flg1 = false;
			}
			if (unitSearchFlg23 == 1) {
				if (flg1 == false) {
					str += " OR ";
				}
				str += "m.rare=3";
				flg1 = false;
			}
			str += ")";

		}
		// お気に入り
		if (unitSearchFavo == 1) {
			// Only favourite values 1 to 3 add a filter. Any other value leaves favourites
			// unfiltered.
			str += " AND u.etc_1=1";
		} else if (unitSearchFavo == 2) {
			str += " AND u.etc_1=2";
		} else if (unitSearchFavo == 3) {
			str += " AND u.etc_1=3";
		}
		// ユニットタイプ
		if (unitSearchType != 0) {
			// unitSearchType is an int, so only a number is appended.
			str += " AND m.type=" + unitSearchType;
		}
		if (unitSearchDraw == 1) {
			str += " AND m.draw=1";
		}

		return str;
	}

}
