package ae.dornerix.ThCard;
import android.database.Cursor;
import java.util.ArrayList;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import org.andengine.audio.sound.Sound;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.util.HorizontalAlign;

		public class MenuScene extends KeyListenScene implements IOnSceneTouchListener, ButtonSprite.OnClickListener {

				/* ボタンスプライト */
				private ButtonSprite buttonEtc1;
				private ButtonSprite buttonEtc2;
				private ButtonSprite buttonEtc3;
				private ButtonSprite buttonEtc4;
				/* Boolean */
				private boolean buttonEtc1Flg;
				private boolean buttonEtc2Flg;
				private boolean buttonEtc3Flg;
				private boolean buttonEtc4Flg;

				String nowDay;
				private int nowMouth;

				private SQLiteDatabase db;
				private Random rnd;

				/*************************************************/

				private void abyssSet(boolean message){
						// Takes the two characters at index 5 and 6 as a number, so with a
						// "yyyy-MM-dd" style value "03" gives 3. A string shorter than 7
						// characters or non-digits there throws. A value of 00 takes the message
						// branch.
						nowMouth = Integer.parseInt(nowDay.substring(5,7));
						if (nowMouth != 0) {
								if (endRogueFlg) {
										// Maps the month to an attribute value 0 to 5: 1 to 5 keep
										// their value, 6 and 12 give 0, 7 gives 1.
										int colorNo = nowMouth % 6;
										int bannerNo[] = {24, 25, 31, 51, 52, 54, 61, 71, 101, 102, 103, 104};

										// Runs on every call while endRogueFlg is set, even when
										// the existing set is kept.
										String set_sql = "UPDATE user_unit_t SET etc_3=0";
										db.execSQL(set_sql);

										// Only the highest equip_3 is read. A new set is built
										// only when no unit has a positive equip_3 or there are no
										// rows, so an existing set survives repeated calls.
										String sql = "SELECT u.equip_3 FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.equip_3 DESC;";
										int equip_4 = 0;
										Cursor cursor = null;
										try {
												cursor = db.rawQuery(sql, null);
												if (cursor.moveToFirst()) {
														equip_4 = cursor.getInt(0);
												}
										} finally {
												if (cursor != null) {
														cursor.close();
												}
										}

										if (equip_4 <= 0) {
												int bonusCount = 0;

												String set_sql_new = "UPDATE user_unit_t SET equip_3=0, equip_4=0";
												db.execSQL(set_sql_new);

												// The attr condition in WHERE also drops units with
												// no unit_m row, despite the outer join.
												sql = "SELECT u.unit_id, m.cost FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id<>0 AND m.attr="+colorNo+" ORDER BY RANDOM() LIMIT 50";
												logD(sql);
												try {
														cursor = db.rawQuery(sql, null);
														while (cursor.moveToNext()) {
																int bannerNoSel;
																// A unit with cost 0 gets banner 11 half the time.
																// Otherwise it draws from the 12-entry table like
																// any other unit.
																if(cursor.getInt(1) == 0 && rnd.nextInt(2) == 0){
																		bannerNoSel = 11;
																}else {
																		// nextInt(12) returns 0 to 11, matching the 12
																		// entries of bannerNo; the table and this bound must
																		// change together.
																		int bannerNoCnt = rnd.nextInt(12);
																		bannerNoSel = bannerNo[bannerNoCnt];
																}
																// Picked units are numbered 1 upward in draw order,
																// up to 50.
																bonusCount = bonusCount + 1;
																String set_user_unit_sql = "UPDATE user_unit_t SET equip_3=" + bonusCount + ", equip_4=" + bannerNoSel + " WHERE unit_id=" + cursor.getInt(0);
																logD(set_user_unit_sql);
																db.execSQL(set_user_unit_sql);
														}
												} finally {
														if (cursor != null) {
																cursor.close();
														}
												}
										}
								}
						}else{
								if(message) {
										messageDisplay("アビスゲートに挑戦する際は\nネットワーク通信が必須です");
								}
						}
				}

				/*************************************************/

				private int userStone;

				/**
				 * Each equipped unit is made the current target in turn, because menuEnchantExe
				 * reads targetId and targetUnitId rather than taking them as arguments.
				 */
				private void allEnchantRemoveExe(){
						Cursor cursor = null;
						try {
								cursor = db.rawQuery("SELECT u.unit_id, u.equip_1, m.rank FROM user_unit_t u LEFT OUTER JOIN item_m m ON u.equip_1=m.item_id WHERE u.equip_1<>0", null);
								while (cursor.moveToNext()) {
										targetUnitId = cursor.getInt(0);
										if(cursor.getInt(1) !=0){
												targetId = 99999961;
												menuEnchantExe(0);
										}
								}
						} finally {
								if(cursor != null) {
										cursor.close();
								}
						}
						// Cleared so later calls do not act on the last unit handled here.
						targetId = 0;
						targetUnitId = 0;
				}

				/*************************************************/

				private int userAp;

				private void apHealExe(){
						// Trades 100 stones for 1000 AP. The trade is refused if AP would pass
						// 999999; at 999000 the sum is 1000000, so it is cancelled.
						if(userStone < 100){
								cancellSound.play();
						}else{
								if(999999 < userAp + 1000){
										cancellSound.play();
								}else{
										itemGetSound.play();
										userStone = userStone - 100;
										if(userStone < 0){
												userStone = 0;
										}
										userAp = userAp + 1000;
										if(999999 < userAp){
												userAp = 999999;
										}
										// This has no WHERE clause, so it writes every row of
										// user_t.
										String query = "UPDATE user_t SET user_stone=" + userStone + ", user_ap=" + userAp;
										logD(query);
										db.execSQL(query);
										// Rebuilt so the header shows the new stone and AP values.
										headerDelete();
										headerCreate();
								}
						}
				}

				/*************************************************/

				private int targetId;
				private int targetUnitId;

				private void arenaSet(){
						if(endTowerFlg){
								int bonusCount = 0;
								int attr[] = {1,2,3,4,5,6};
								// Only attr[0] to attr[2] are used afterwards, so this selects
								// three distinct attributes out of six.
								for(int arrayCnt = 0; arrayCnt < 10; arrayCnt++) {
										shuffleArray(attr);
								}
								String set_sql = "UPDATE user_unit_t SET etc_3=0";
								db.execSQL(set_sql);
								String sql = "SELECT u.equip_5 FROM user_unit_t u WHERE u.unit_id<>0 ORDER BY u.equip_5 DESC;";
								int equip_5 = 0;
								Cursor cursor = null;
								try {
										cursor = db.rawQuery(sql, null);
										if (cursor.moveToFirst()) {
												equip_5 = cursor.getInt(0);
										}
								} finally {
										if(cursor != null){
												cursor.close();
										}
								}
								if(equip_5 <= 0){
										String set_sql_new = "UPDATE user_unit_t SET etc_3=0, equip_5=0";
										db.execSQL(set_sql_new);
										// Up to 100 units of those attributes get equip_5 ranks 1
										// to 100.
										sql = "SELECT u.unit_id FROM user_unit_t u LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id<>0 AND (m.attr="+attr[0]+" OR m.attr="+attr[1]+" OR m.attr="+attr[2]+") ORDER BY RANDOM() LIMIT 100";
										logD(sql);
										try {
												cursor = db.rawQuery(sql, null);
												while (cursor.moveToNext()){
														bonusCount = bonusCount + 1;
														String set_user_unit_sql = "UPDATE user_unit_t SET equip_5=" + bonusCount + " WHERE unit_id=" + cursor.getInt(0);
														logD(set_user_unit_sql);
														db.execSQL(set_user_unit_sql);
												}
										} finally {
												if (cursor != null) {
														cursor.close();
												}
										}
								}
						}
				}

				/*************************************************/

				private Text informationText;
				private boolean informationTextFlg;

				private ArrayList<ButtonSprite> buttonBottom;

				private Sprite confirmBox;
				private ArrayList<ButtonSprite> buttonActionList;

				private void bannerOpen(){
						// Picks one of banner 101, 102 or 103.
						int colorNo = 101 + rnd.nextInt(3);
						buttonEtc2Open("banner/"+colorNo+".png", "banner/"+colorNo+".png", 54, 260, 1000);
						buttonEtc3Open("banner/104.png", "banner/104.png", 54, 400, 2000);
						buttonEtc4Open("banner/105.png", "banner/105.png", 54, 540, 3000);
				}

				private void bottomButtonHide(){
						// Expects at least six bottom buttons. Y 960 is the parked position this
						// class uses for hidden buttons.
						for(int count = 0; count < 6; count ++){
								buttonBottom.get(count).setY(960f);
						}
				}

				private void bottomButtonAppear(){
						for(int count = 0; count < 6; count ++){
								buttonBottom.get(count).setY(856f);
						}
				}

				private void buttonEtc1Open(String image_normal, String image_pressed, int x, int y, int tag){
						// The field is replaced by a new sprite, and the flag records that one is
						// attached.
						buttonEtc1 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc1.setPosition(x, y);
						buttonEtc1.setZIndex(701);
						buttonEtc1.setTag(tag);
						buttonEtc1.setOnClickListener(this);
						attachChild(buttonEtc1);
						registerTouchArea(buttonEtc1);
						buttonEtc1Flg = true;
				}

				private void buttonEtc2Open(String image_normal, String image_pressed, int x, int y, int tag){
						buttonEtc2 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc2.setPosition(x, y);
						buttonEtc2.setZIndex(701);
						buttonEtc2.setTag(tag);
						buttonEtc2.setOnClickListener(this);
						attachChild(buttonEtc2);
						registerTouchArea(buttonEtc2);
						buttonEtc2Flg = true;
				}

				private void buttonEtc3Open(String image_normal, String image_pressed, int x, int y, int tag){
						buttonEtc3 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc3.setPosition(x, y);
						buttonEtc3.setZIndex(701);
						buttonEtc3.setTag(tag);
						buttonEtc3.setOnClickListener(this);
						attachChild(buttonEtc3);
						registerTouchArea(buttonEtc3);
						buttonEtc3Flg = true;
				}

				private void buttonEtc4Open(String image_normal, String image_pressed, int x, int y, int tag){
						buttonEtc4 = getBaseActivity().getResourceUtil().getButtonSprite(image_normal, image_pressed);
						buttonEtc4.setPosition(x, y);
						buttonEtc4.setZIndex(701);
						buttonEtc4.setTag(tag);
						buttonEtc4.setOnClickListener(this);
						attachChild(buttonEtc4);
						registerTouchArea(buttonEtc4);
						buttonEtc4Flg = true;
				}

				private void confirmOpen(String messageText, boolean yesNo){
						confirmBox.setPosition(10, 100);
						attachChild(confirmBox);
						informationText = new Text(68, 180, fontWhiteMiddle, messageText, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
						informationText.setZIndex(722);
						attachChild(informationText);
						informationTextFlg = true;
						// Index 10 is a single centred button. Indexes 11 and 12 are a
						// side-by-side pair. The unused ones are parked at 960.
						if(yesNo){
								buttonActionList.get(10).setPosition(0f, 960f);
								buttonActionList.get(11).setPosition(280f, 660f);
								buttonActionList.get(12).setPosition(60f, 660f);
						}else{
								buttonActionList.get(10).setPosition(170f, 660f);
								buttonActionList.get(11).setPosition(0f, 960f);
								buttonActionList.get(12).setPosition(0f, 960f);
						}
						// Needed so the text's Z index of 722 takes effect over the newly attached
						// box.
						this.sortChildren();
				}

				private void confirmClose(){
						confirmBox.detachSelf();
						informationText.detachSelf();
						buttonActionList.get(10).setPosition(0f, 960f);
						buttonActionList.get(11).setPosition(0f, 960f);
						buttonActionList.get(12).setPosition(0f, 960f);
				}

				private boolean endRogueFlg;
				private boolean endTowerFlg;

				private Sound cancellSound;
				private Sound itemGetSound;

				private Font fontWhiteMiddle;
		}
