/*
 * Runs an automatic card battle for the quest stored in user_t. init reads settings and quest
 * rows, then either spends AP and builds the deck, field and enemy lists or restores them from the
 * saved string, and finally starts a one-second timer. Each tick of turnExe draws, lets both sides
 * attack, redraws the board, and then either saves the state string or ends the battle. battleEnd
 * clears the saved state, pays rewards and progress on a win, and shows an OK button; its click
 * releases the database, audio, fonts and sprites and switches to MenuScene.
 */
package ae.dornerix.ThCard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.util.HorizontalAlign;

/**
 * バトル画面クラス
 */
public class MainScene extends KeyListenScene implements ButtonSprite.OnClickListener {

	private final int LAST_OK = 21;
	/**
	 * Serves both as the cap on stone and money totals in battleEnd and as a turn limit large
	 * enough that the win check counts every enemy, whatever its appearance turn.
	 */
	private final int COMMON_LIMIT = 999999999;

	// 属性相性（添字の属性が有利を取る属性） 1:火 2:水 3:地 4:光 5:闇 6:理
	private static final int[] ATTR_WIN = {0, 3, 1, 2, 5, 6, 4};

	// カード（味方・敵共通、turnは敵の登場ターン）
	private static class Card {
		/**
		 * turn is the first turn on which a card is shown, targeted or allowed to attack; cards
		 * loaded into the deck get 0, so they act as soon as they are drawn.
		 */
		int unitId, hp, atk, attr, turn;
		Sprite img;
		Text hpText;
	}

	//SharedPreferences
	private SharedPreferences pre;
	private SharedPreferences.Editor editor;
	/**
	 * These defaults stand until init reads the preferences; only a flag of 1 lets the 0 to 100
	 * volume through in bgmChange and soundChange.
	 */
	private int bgmFlg = 1, bgmVolume = 100, soundFlg = 1, soundVolume = 100;

	private SQLiteDatabase db;

	//サウンド用変数
	private Music bgm;
	private Sound pressSound;

	//フォント用変数
	private Font fontWhite, fontWhiteSmall;

	private Sprite bgImg, informationBox;
	private ButtonSprite buttonOk;
	private Text titleText, turnText, infoText;
	private TimerHandler turnHandler;

	//クエスト情報
	private int questId, areaId, userDifficult, area, questDifficult;
	private int needAp, money, firstPrizeId, firstPrizeNum, bgmNo;
	private String questName = "";

	//戦闘状態
	private int turn = 0;
	/**
	 * List order decides attack order and which card is targeted first, and the save string keeps
	 * that order.
	 */
	private ArrayList<Card> deck = new ArrayList<Card>();
	private ArrayList<Card> field = new ArrayList<Card>();
	private ArrayList<Card> enemy = new ArrayList<Card>();
	private Random rnd = new Random();

	/**
	 * The database must be open before init, which reads and writes it throughout; by this point
	 * the super constructor has already loaded pressSound.
	 */
	public MainScene(MultiSceneActivity baseActivity) {
		super(baseActivity);
		db = SQLiteDatabase.openOrCreateDatabase(baseActivity.getDatabasePath("ThCard.db"), null);
		init();
	}

	@Override
	public void init() {
		pre = getBaseActivity().getSharedPreferences("PrefrencesFile", Context.MODE_PRIVATE);
		editor = pre.edit();
		bgmFlg = pre.getInt("bgmFlg", 1);
		bgmVolume = pre.getInt("bgmVolume", 100);
		soundFlg = pre.getInt("soundFlg", 1);
		soundVolume = pre.getInt("soundVolume", 100);
		// Depends on pressSound, which prepareSoundAndMusic set during the super constructor.
		soundChange(false);

		//フォント作成
		ITexture fontTexture1 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		// Both fonts must be loaded before cardShow and battleEnd create Text with them.
		fontWhite = FontFactory.create(getBaseActivity().getFontManager(), fontTexture1, getBaseActivity().getResourceUtil().getTypeface(), 24, true, Color.rgb(255, 255, 255));
		fontWhite.load();
		ITexture fontTexture2 = new BitmapTextureAtlas(getBaseActivity().getTextureManager(), 1024, 1024, TextureOptions.BILINEAR);
		fontWhiteSmall = FontFactory.create(getBaseActivity().getFontManager(), fontTexture2, getBaseActivity().getResourceUtil().getTypeface(), 18, true, Color.rgb(255, 255, 255));
		fontWhiteSmall.load();

		//背景
		bgImg = getBaseActivity().getResourceUtil().getSprite("bg/background.png");
		bgImg.setPosition(0, 0);
		attachChild(bgImg);

		//ユーザー・クエスト情報の取得
		Cursor cursor = null;
		try {
			// Only the first user_t row is read; without one questId stays 0, the quest query
			// matches nothing and the quest fields keep their defaults.
			cursor = db.rawQuery("SELECT u.user_quest_id, u.user_difficult FROM user_t u", null);
			if (cursor.moveToFirst()) {
				questId = cursor.getInt(0);
				userDifficult = cursor.getInt(1);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		try {
			cursor = db.rawQuery("SELECT q.area_id, q.quest_name, q.need_ap, q.money, q.first_prize_id, q.first_prize_num, q.bgm"
					+ " FROM quest_m q WHERE q.quest_id=?", new String[]{String.valueOf(questId)});
			if (cursor.moveToFirst()) {
				areaId = cursor.getInt(0);
				questName = cursor.getString(1);
				needAp = cursor.getInt(2);
				money = cursor.getInt(3);
				firstPrizeId = cursor.getInt(4);
				firstPrizeNum = cursor.getInt(5);
				bgmNo = cursor.getInt(6);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		// 敵Lv・進行記録の難易度（クエスト確認と同じ）
		questDifficult = userDifficult;
		// These areas always use difficulty-1 enemy levels and the difficulty-1 progress row.
		if (areaId == 8 || areaId == 13 || areaId == 14 || areaId == 17) questDifficult = 1;
		// 消費・報酬の倍率（クエスト確認と同じく、未クリアの下位難易度分を加算）
		area = questDifficult;
		// The cost and reward multiplier is the chosen difficulty plus the weight of each lower
		// difficulty not yet cleared up to this quest. clearId gives -1 when there is no row, so
		// an untouched lower difficulty always counts. Example: HARD (2) with NORMAL uncleared
		// gives 3; difficulty 3 with both lower ones uncleared gives 3 + 1 + 2 = 6.
		if (2 <= questDifficult && clearId(1) < questId) area = questDifficult + 1;
		if (3 <= questDifficult && clearId(2) < questId) area += 2;

		//中断データの取得
		String data = "NULL";
		try {
			cursor = db.rawQuery("SELECT u.data FROM user_battle_t u WHERE u.user_battle_id=1", null);
			if (cursor.moveToFirst()) data = cursor.getString(0);
		} finally {
			if (cursor != null) cursor.close();
		}

		// A missing row leaves the literal string NULL, which battleEnd also writes, and either
		// one means no battle is in progress.
		if (data.equals("NULL")) {
			//新規開始：AP消費（エリア9と14はBP）
			String col = (areaId == 9 || areaId == 14) ? "user_bp" : "user_ap";
			// AP is charged only on a fresh start, which is why reopening a stopped battle costs
			// nothing again; the column name comes only from the two literals above.
			db.execSQL("UPDATE user_t SET " + col + "=" + col + "-?", new Object[]{needAp * area});
			//山札読み込み：選択中パーティ（エリア13は夢幻回廊パーティ、8・14・17は全所持カードからランダム）
			String sql = "SELECT p.unit_id, u.hp, u.atk, m.attr FROM user_party_t p"
					+ " LEFT OUTER JOIN user_unit_t u ON p.unit_id=u.unit_id"
					+ " LEFT OUTER JOIN unit_m m ON p.unit_id=m.unit_id"
					+ " WHERE p.party_no=? AND p.unit_id<>0 ORDER BY p.sort_no ASC";
			String arg = String.valueOf(pre.getInt("partyNo", 1));
			String owned = "SELECT u.unit_id, u.hp, u.atk, m.attr FROM user_unit_t u"
					+ " LEFT OUTER JOIN unit_m m ON u.unit_id=m.unit_id WHERE u.unit_id<>0";
			// Area 13, except quest 13002, takes up to 30 owned cards with a positive etc_5,
			// ordered by etc_5. Areas 8, 14 and 17 shuffle every owned card: area 14 keeps 30,
			// area 17 keeps 60, and area 8 keeps all of them through SQLite's negative LIMIT.
			if (areaId == 13 && questId != 13002) {
				sql = owned + " AND 0<u.etc_5 ORDER BY u.etc_5 ASC LIMIT ?";
				arg = "30";
			} else if (areaId == 8 || areaId == 14 || areaId == 17) {
				sql = owned + " ORDER BY RANDOM() LIMIT ?";
				arg = (areaId == 14) ? "30" : (areaId == 17) ? "60" : "-1";
			}
			try {
				cursor = db.rawQuery(sql, new String[]{arg});
				while (cursor.moveToNext()) {
					deck.add(card(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), 0));
				}
			} finally {
				if (cursor != null) cursor.close();
			}
			//敵読み込み（Lvは難易度で100/150/200%、ステータスはstatusCalculateと同じ算出）
			int enemyLvTmp = 100;
			if (questDifficult == 2) enemyLvTmp = 150;
			else if (questDifficult == 3) enemyLvTmp = 200;
			try {
				cursor = db.rawQuery("SELECT e.unit_id, e.lv, m.hp, m.atk, m.hp_ex, m.atk_ex, m.attr, e.turn FROM quest_enemy_m e"
						+ " LEFT OUTER JOIN unit_m m ON e.unit_id=m.unit_id WHERE e.quest_id=? ORDER BY e.no ASC",
						new String[]{String.valueOf(questId)});
				while (cursor.moveToNext()) {
					// Levels scale in integer steps. A base level of 60 on difficulty 2 gives 60 *
					// 150 / 100 = 90, which takes hp_ex and atk_ex as they are. Any other level
					// gives half the base stat plus base * lv / 80 / 2; for example, HP 1000
					// becomes 500 + 250 = 750 at lv 40 and 1000 at lv 80.
					int lv = cursor.getInt(1) * enemyLvTmp / 100;
					if (lv == 90) {
						enemy.add(card(cursor.getInt(0), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7)));
					} else {
						enemy.add(card(cursor.getInt(0), cursor.getInt(2) / 2 + cursor.getInt(2) * lv / 80 / 2,
								cursor.getInt(3) / 2 + cursor.getInt(3) * lv / 80 / 2, cursor.getInt(6), cursor.getInt(7)));
					}
				}
			} finally {
				if (cursor != null) cursor.close();
			}
			//初期ドロー（エリア8の8100以下は初期自陣10枚）
			draw((areaId == 8 && questId <= 8100) ? 10 : 6);
			// Saving straight after charging and drawing means a restart before the first tick
			// resumes this state instead of charging again.
			battleSave();
		} else {
			//中断データから再開（ターン#山札#自陣#敵陣）
			String[] part = data.split("#", -1);
			turn = Integer.parseInt(part[0]);
			cardsRead(part[1], deck);
			cardsRead(part[2], field);
			cardsRead(part[3], enemy);
		}

		//クエスト名
		titleText = new Text(10, 10, fontWhite, questName, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		attachChild(titleText);
		cardShow();

		//BGM再生
		try {
			// The track number comes from the quest row; a failed load leaves bgm null, and every
			// later use checks for that.
			bgm = MusicFactory.createMusicFromAsset(getBaseActivity().getMusicManager(), getBaseActivity(), "music/" + bgmNo + ".mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		bgmChange(false);
		if (bgm != null) {
			bgm.setLooping(true);
			bgm.play();
		}

		// 約1秒ごとにターンを進める
		turnHandler = new TimerHandler(1f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				turnExe();
			}
		});
		registerUpdateHandler(turnHandler);
	}

	// 難易度ごとのクリア済み最大クエストID（記録なしは-1）
	private int clearId(int diff) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT u.quest_id FROM user_quest_t u WHERE u.area_id=? AND u.diff=?",
					new String[]{String.valueOf(areaId), String.valueOf(diff)});
			// Returns the quest id of the first matching row, or -1 when the area has no record at
			// this difficulty; since -1 is below any positive questId, callers treat it as not
			// cleared.
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * 1ターンの処理（ドロー→味方の攻撃→敵の攻撃→勝敗判定→中断データ保存）
	 */
	private void turnExe() {
		// The counter advances before drawing and attacking, so an enemy whose turn equals the new
		// value already fights on this tick.
		turn++;
		draw(1);
		attackAll(field, enemy);
		// Passing COMMON_LIMIT as the limit also counts enemies that have not appeared, so the
		// battle is won only when every enemy in the list is at 0 HP. The enemy side strikes back
		// only if something is still alive.
		boolean winFlg = first(enemy, COMMON_LIMIT) == null;
		if (!winFlg) attackAll(enemy, field);
		cardShow();
		if (winFlg) {
			battleEnd(true);
		} else if (first(field, turn) == null && deck.isEmpty()) {
			battleEnd(false);
		} else {
			battleSave();
		}
	}

	// 生存カードが順に相手の先頭の生存カードを攻撃
	private void attackAll(ArrayList<Card> from, ArrayList<Card> to) {
		// The target is looked up again for each attacker, so once the front card reaches 0 HP the
		// next attacker moves to the next live, appeared card; the loop stops when none is left.
		for (Card a : from) {
			Card t = first(to, turn);
			if (t == null) break;
			if (0 < a.hp && a.turn <= turn) {
				t.hp -= damage(a.atk, a.attr, t.attr);
				// Clamping to 0 keeps negative HP off the screen; the hp checks treat 0 as
				// defeated.
				if (t.hp < 0) t.hp = 0;
			}
		}
	}

	// 属性補正：有利な相手へ1.5倍、不利な相手・同属性へ0.5倍
	private int damage(int atk, int attr, int targetAttr) {
		float rate = 1f;
		// ATTR_WIN[attr] is the attribute that attr beats. Fire (1) against earth (3) deals 100 *
		// 1.5 = 150. Earth against fire finds ATTR_WIN[1] == 3 and deals 100 * 0.5 = 50.
		// Math.round rounds halves up, so 101 at 0.5 gives 51.
		if (ATTR_WIN[attr] == targetAttr) rate = 1.5f;
		else if (ATTR_WIN[targetAttr] == attr || attr == targetAttr) rate = 0.5f;
		return Math.round(atk * rate);
	}

	// 登場済み（turn以下）で先頭の生存カード
	private Card first(ArrayList<Card> list, int limit) {
		for (Card c : list) {
			// Cards at 0 HP, or whose turn is above limit, are passed over; null means there is no
			// candidate.
			if (0 < c.hp && c.turn <= limit) return c;
		}
		return null;
	}

	// 山札からランダムにドロー
	private void draw(int num) {
		for (int i = 0; i < num && !deck.isEmpty(); i++) {
			// Each draw removes a random index, so asking for more than the deck holds just
			// empties it; draw(10) with 8 cards moves all 8.
			field.add(deck.remove(rnd.nextInt(deck.size())));
		}
	}

	private Card card(int unitId, int hp, int atk, int attr, int turn) {
		Card c = new Card();
		c.unitId = unitId;
		c.hp = hp;
		c.atk = atk;
		c.attr = attr;
		c.turn = turn;
		return c;
	}

	// 中断データ保存（カードは unit,hp,atk,attr,turn を / 区切り）
	private void battleSave() {
		// For example, "0##22811,10000,100,1,0#10041,10000,100,3,1" is turn 0, an empty deck, one
		// field card and one enemy that appears on turn 1. Sprites and texts are not stored, so on
		// resume cardShow rebuilds them.
		db.execSQL("UPDATE user_battle_t SET data=? WHERE user_battle_id=1",
				new Object[]{turn + "#" + cardsText(deck) + "#" + cardsText(field) + "#" + cardsText(enemy)});
	}

	private String cardsText(ArrayList<Card> list) {
		StringBuilder sb = new StringBuilder();
		for (Card c : list) {
			if (0 < sb.length()) sb.append("/");
			sb.append(c.unitId).append(",").append(c.hp).append(",").append(c.atk).append(",").append(c.attr).append(",").append(c.turn);
		}
		return sb.toString();
	}

	private void cardsRead(String text, ArrayList<Card> list) {
		for (String s : text.split("/")) {
			// An empty section splits into one empty string, which is skipped, leaving the list
			// empty.
			if (s.length() == 0) continue;
			String[] v = s.split(",");
			list.add(card(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4])));
		}
	}

	/**
	 * ターン数と各カード（画像とHP）の表示
	 */
	private void cardShow() {
		// The old turn label is detached and disposed before the new one is attached, so only one
		// is ever on screen.
		if (turnText != null) {
			turnText.detachSelf();
			turnText.dispose();
		}
		turnText = new Text(10, 44, fontWhite, "TURN " + turn, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		attachChild(turnText);
		cardPlace(enemy, 90);
		cardPlace(field, 470);
	}

	// 6枚ずつ並べる（未登場の敵は出さない、倒れたカードは半透明）
	private void cardPlace(ArrayList<Card> list, int top) {
		int i = 0;
		for (Card c : list) {
			if (turn < c.turn) continue;
			// Slot i counts only shown cards, six per row at 88 px steps with rows 90 px apart, so
			// the seventh shown card (i = 6) sits at x 10, y top + 90. The HP text goes at x + 20,
			// y + 82: the first enemy's is at (30, 172) and the first field card's at (30, 552).
			float x = 10 + (i % 6) * 88;
			float y = top + (i / 6) * 90;
			// The sprite is created and placed only the first time a card is shown; later calls
			// keep that position and refresh only the alpha and the HP text.
			if (c.img == null) {
				c.img = getBaseActivity().getResourceUtil().getSprite("charas/" + c.unitId + "_1.png");
				c.img.setScale(0.6f);
				c.img.setPosition(x, y);
				attachChild(c.img);
			}
			if (c.hp <= 0) c.img.setAlpha(0.3f);
			if (c.hpText != null) {
				c.hpText.detachSelf();
				c.hpText.dispose();
			}
			c.hpText = new Text(x + 20, y + 82, fontWhiteSmall, "HP" + c.hp, new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
			attachChild(c.hpText);
			i++;
		}
	}

	/**
	 * 戦闘終了（勝利時は報酬と進行状況を記録）
	 */
	private void battleEnd(boolean winFlg) {
		// Stopping the timer first keeps turnExe from running again while rewards are written and
		// the dialog is up.
		unregisterUpdateHandler(turnHandler);
		// Writing the literal NULL makes the next init start a new battle rather than resume.
		db.execSQL("UPDATE user_battle_t SET data=? WHERE user_battle_id=1", new Object[]{"NULL"});
		StringBuilder sb = new StringBuilder();
		if (winFlg) {
			sb.append("---Quest Clear!---\n\n");
			// The same multiplier that scaled the AP cost scales the reward; SQL MIN caps the
			// stored total at COMMON_LIMIT.
			int getMoney = money * area;
			// エリア9は秘封石、通常エリアはゴールド
			if (areaId == 9) {
				sb.append("秘封石").append(String.format("%,d", getMoney)).append("個を獲得！\n");
				db.execSQL("UPDATE user_t SET user_stone=MIN(user_stone+?, ?)", new Object[]{getMoney, COMMON_LIMIT});
			} else {
				sb.append(String.format("%,d", getMoney)).append("ゴールドを獲得！\n");
				db.execSQL("UPDATE user_t SET user_money=MIN(user_money+?, ?)", new Object[]{getMoney, COMMON_LIMIT});
			}
			// 進行状況（エリア・難易度ごとに1行）：この難易度と、倍率で支払った未クリアの下位難易度
			for (int diff = 1; diff <= questDifficult; diff++) {
				int clearId = clearId(diff);
				// A lower difficulty is handled only when its record is below this quest, that is,
				// when it raised area in init; the chosen difficulty is always visited. A missing
				// record gets a new row, a lower one is raised, and an equal or higher one is left
				// as it is.
				if (diff < questDifficult && questId <= clearId) continue;
				if (clearId < 0) {
					db.execSQL("INSERT INTO user_quest_t VALUES (?, ?, ?)", new Object[]{areaId, diff, questId});
				} else if (clearId < questId) {
					db.execSQL("UPDATE user_quest_t SET quest_id=? WHERE area_id=? AND diff=?", new Object[]{questId, areaId, diff});
				}
				// 初回クリア報酬
				if (clearId < questId) {
					db.execSQL("INSERT OR IGNORE INTO user_item_t VALUES (?, 0, 0)", new Object[]{firstPrizeId});
					db.execSQL("UPDATE user_item_t SET num=num+? WHERE item_id=?", new Object[]{firstPrizeNum, firstPrizeId});
					sb.append("初回クリア報酬を獲得！\n");
				}
			}
		} else {
			sb.append("---Quest Failed---\n");
		}

		// informationBox, infoText and buttonOk are created only here, and destroy disposes all
		// three, so destroy must not run before battleEnd.
		informationBox = getBaseActivity().getResourceUtil().getSprite("bg/information.png");
		informationBox.setPosition(10, 10);
		attachChild(informationBox);
		infoText = new Text(60, 80, fontWhite, sb.toString(), new TextOptions(HorizontalAlign.LEFT), getBaseActivity().getVertexBufferObjectManager());
		attachChild(infoText);
		buttonOk = getBaseActivity().getResourceUtil().getButtonSprite("button/confirmOk.png", "button/confirmOkP.png");
		buttonOk.setPosition(170, 660);
		buttonOk.setTag(LAST_OK);
		buttonOk.setOnClickListener(this);
		attachChild(buttonOk);
		registerTouchArea(buttonOk);
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pButtonSprite.getTag() == LAST_OK) {
			pressSound.play();
			// Removing the touch area first stops further taps from running this again; the editor
			// has to be used before free sets it to null.
			unregisterTouchArea(buttonOk);
			// クエスト一覧に戻る
			editor.putInt("questOpenFlg", 1);
			editor.commit();
			if (bgm != null) bgm.stop();
			free();
			destroy();
		}
	}

	public void free() {
		pre = null;
		editor = null;
		// Nothing may touch pre, editor or db after this point.
		db.close();
		db = null;
	}

	public void destroy() {
		try {
			// Queued onto the engine's update thread, so the teardown and the scene switch happen
			// between updates rather than in the middle of one.
			getBaseActivity().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					//サウンドの解放
					if (bgm != null) {
						bgm.release();
						bgm = null;
					}
					pressSound.release();
					pressSound = null;
					getBaseActivity().getSoundManager().releasePool();
					//フォントの解放
					fontWhite.unload();
					fontWhite = null;
					fontWhiteSmall.unload();
					fontWhiteSmall = null;
					//画像の破棄
					field.addAll(enemy);
					for (Card c : field) {
						if (c.img != null) c.img.dispose();
						if (c.hpText != null) c.hpText.dispose();
					}
					bgImg.dispose();
					bgImg = null;
					informationBox.dispose();
					informationBox = null;
					buttonOk.dispose();
					buttonOk = null;
					titleText.dispose();
					turnText.dispose();
					infoText.dispose();

					MenuScene menuScene = new MenuScene(getBaseActivity());
					getBaseActivity().getEngine().setScene(menuScene);
					ResourceUtil.getInstance(getBaseActivity()).resetAllTexture();
				}
			});
		} catch (Exception e) {
			logD("Error:" + e.toString());
		}
	}

	@Override
	public void prepareSoundAndMusic() {
		try {
			// Runs from the KeyListenScene constructor, before this class's field initializers;
			// pressSound has no initializer, so the value set here survives.
			pressSound = SoundFactory.createSoundFromAsset(getBaseActivity().getSoundManager(), getBaseActivity(), "sound/MaouSystem49.ogg");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void bgmChange(boolean mute) {
		if (bgmFlg == 1 && !mute) {
			// Scales the 0 to 100 setting to the 0 to 1 range Music takes, so 60 becomes 0.6; a
			// flag other than 1, or mute set to true, silences it.
			if (bgm != null) bgm.setVolume((float) bgmVolume / 100);
		} else {
			if (bgm != null) bgm.setVolume(0);
		}
	}

	public void soundChange(boolean mute) {
		if (soundFlg == 1 && !mute) {
			pressSound.setVolume((float) soundVolume / 100);
		} else {
			pressSound.setVolume(0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Returning false leaves the decision to MultiSceneActivity, which still swallows the back
		// key while this scene is shown.
		return false;
	}

	private void logD(String text) {
		Log.d("Debug", text);
	}
}
