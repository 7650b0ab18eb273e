/*
 * Builds and fills an SQLCipher database of game master data: card units, items, areas, quests and
 * quest enemies. A caller runs masterInitialize first to drop and recreate the five tables, then
 * the fill methods. The fill methods insert rows computed by formulas, not read from any source.
 * quest_m and quest_enemy_m both walk the shared QUEST_LIST and use the same enemy-count formula.
 * Each step runs in a transaction on the database passed in, and an SQLException is printed and
 * swallowed, which leaves that transaction rolled back.
 */
package ae.dornerix.ThCard;

import android.content.Context;
import android.database.SQLException;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/**
 * Opens ThCard.db at schema version 1. The helper itself creates no tables, so the schema exists
 * only after masterInitialize has run.
 */
public class DataSet extends SQLiteOpenHelper {
    private static final String DB_NAME = "ThCard.db";
    private static final int DB_VERSION = 1;


    public DataSet(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Left empty, so a fresh database has no tables. Any fill method called before
     * masterInitialize fails its first insert, and the catch rolls that method's transaction back.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }



    /*
     masterInitialize()
     マスタ用テーブルの初期化を行います。
    */
    public void masterInitialize(SQLiteDatabase db)
    {
        // マスタ用テーブルが存在する場合は一度削除...
        db.beginTransaction();
        // The five drops commit or roll back together. If one fails, the catch prints it and
        // endTransaction undoes all of them, but the CREATE step below still runs; with IF NOT
        // EXISTS it then keeps the old tables and their rows.
        try {
            db.execSQL("DROP TABLE IF EXISTS unit_m");
            db.execSQL("DROP TABLE IF EXISTS item_m");
            db.execSQL("DROP TABLE IF EXISTS area_m");
            db.execSQL("DROP TABLE IF EXISTS quest_m");
            db.execSQL("DROP TABLE IF EXISTS quest_enemy_m");

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // CREATE文の構築...
        StringBuilder sb = new StringBuilder();

        // The CREATEs use a second, separate transaction, so they commit independently of the
        // drops.
        db.beginTransaction();
        try {
            sb.append("CREATE TABLE IF NOT EXISTS unit_m (");
            sb.append("  unit_id INTEGER PRIMARY KEY");   // ユニットID
            sb.append(", title TEXT");                    // 称号
            sb.append(", name TEXT");                     // 名前
            sb.append(", kana TEXT");                     // 名前かな
            sb.append(", rare INTEGER");                  // レアリティ
            sb.append(", attr INTEGER");                  // 属性
            sb.append(", type INTEGER");                  // ユニット種別
            sb.append(", draw INTEGER");                  // ドロー
            sb.append(", hp INTEGER");
            sb.append(", hp_ex INTEGER");
            sb.append(", atk INTEGER");
            sb.append(", atk_ex INTEGER");
            sb.append(", range INTEGER");
            sb.append(", cost INTEGER");
            sb.append(", cost_ex INTEGER");
            sb.append(", effect INTEGER");
            sb.append(", skill_code INTEGER");
            sb.append(", skill_value INTEGER");
            sb.append(", skill_text TEXT");
            sb.append(")");
            db.execSQL(sb.toString());
            // The builder must be cleared before each new statement. Without this, the next CREATE
            // would be appended to this one and execSQL would reject the combined text.
            sb.setLength(0);

            sb.append("CREATE TABLE IF NOT EXISTS item_m (");
            sb.append("  item_id INTEGER PRIMARY KEY");   // アイテムID
            sb.append(", name TEXT");                     // アイテム名
            sb.append(", kana TEXT");                     // アイテム名かな
            sb.append(", type INTEGER");                  // アイテム種別
            sb.append(", rank INTEGER");                  // ランク
            sb.append(", sort INTEGER");                  // 表示順
            sb.append(", prize INTEGER");                 // 賞品価値
            sb.append(", text TEXT");                     // 説明文
            sb.append(")");
            db.execSQL(sb.toString());
            sb.setLength(0);

            // area_m has no primary key, so rerunning the area inserts without masterInitialize
            // adds duplicate rows instead of failing.
            sb.append("CREATE TABLE IF NOT EXISTS area_m (");
            sb.append("area_id INTEGER");                 // エリアのID
            sb.append(", area_no INTEGER");               // エリア内のステージ番号
            sb.append(", pre_quest_id INTEGER");          // 前提となるクエストID
            sb.append(")");
            db.execSQL(sb.toString());
            sb.setLength(0);

            sb.append("CREATE TABLE IF NOT EXISTS quest_m (");
            sb.append("  quest_id INTEGER PRIMARY KEY");  // ID
            sb.append(", area_id INTEGER");               // エリアのID
            sb.append(", area_no INTEGER");               // エリア内のステージ番号
            sb.append(", quest_name TEXT");               // クエスト名
            sb.append(", quest_type INTEGER");            // クエスト種別
            sb.append(", pre_quest_id INTEGER");          // 前提となるクエストID
            sb.append(", img INTEGER");                   // 画像
            sb.append(", bgm INTEGER");                   // BGM
            sb.append(", need_ap INTEGER");               // Ap消費
            sb.append(", money INTEGER");                 // 得る金額
            sb.append(", first_prize_id INTEGER");        // 初回クリア賞品のID
            sb.append(", first_prize_num INTEGER");       // 初回クリア賞品の個数
            sb.append(", enemy_lv INTEGER");              // 敵のレベル
            sb.append(", enemy_num INTEGER");             // 敵の数
            sb.append(")");
            db.execSQL(sb.toString());
            sb.setLength(0);

            sb.append("CREATE TABLE IF NOT EXISTS quest_enemy_m (");
            // Like area_m, quest_enemy_m has no key, so a repeated enemy insert simply duplicates
            // rows.
            sb.append("  quest_id INTEGER");              // ID
            sb.append(", no INTEGER");                    // 番号
            sb.append(", unit_id INTEGER");               // 敵キャラのID
            sb.append(", turn INTEGER");                  // 登場タイミング
            sb.append(", line INTEGER");                  // 登場位置
            sb.append(", lv INTEGER");                    // 敵レベル
            sb.append(", equip INTEGER");                 // 装備アイテム

            sb.append(")");
            db.execSQL(sb.toString());

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    // クエストID：チュートリアル1001～1005、エリア2～17の先頭クエスト（エリア*1000+1）、8200・9200・10200・11200
    private static final int[] QUEST_LIST = {1001, 1002, 1003, 1004, 1005, 2001, 3001, 4001, 5001, 6001, 7001,
            8001, 8200, 9001, 9200, 10001, 10200, 11001, 11200, 12001, 13001, 14001, 15001, 16001, 17001};

    /*
     masterInitializeUnit()
     ユニットマスタとアイテムマスタを登録します。
    */
    public void masterInitializeUnit(SQLiteDatabase db)
    {
        // Units and items share one transaction. unit_id and item_id are primary keys, so a second
        // call without masterInitialize hits a duplicate key, and the catch rolls back every row
        // this call inserted in both tables.
        db.beginTransaction();
        try {
            // 入手可能カード100枚（10系列×10枚）：ID = 系列*100 + 番号*10 + 1
            // 初期カード、召喚の代替10011（レア1・属性3）、トークン持ちの17031を含みます。
            int[] series = {100, 110, 120, 130, 140, 160, 170, 180, 228, 230};
            for (int k = 0; k < series.length; k++) {
                for (int c = 1; c <= 10; c++) {
                    // Worked example for k=0 (series 100) and c=1: id 10011, rare 1+0%3=1, attr
                    // 2%6+1=3, type 2, hp 1100, atk 320, cost 2+1+1=4. For 17031 (k=6, c=3), rare
                    // is 1+8%3=3.
                    int id = series[k] * 100 + c * 10 + 1;
                    // rare cycles through 1..3 as k+c grows, attr stays in 1..6 and type in 1..9.
                    // draw is 1 only for c=5 and c=10. skill_code copies type, and skill_value is
                    // 10 per rarity.
                    int rare = 1 + (k + c - 1) % 3;
                    int attr = (c + 1) % 6 + 1;
                    int type = (k + c) % 9 + 1;
                    int hp = 1000 * rare + 100 * c;
                    int atk = 300 * rare + 20 * c;
                    int cost = 2 + rare + c % 3;
                    // Values bind by position to the 19 columns in their CREATE order, so a column
                    // added to unit_m needs a value here too. The ex columns use integer division,
                    // so 1100 and 320 become 1650 and 480. range is 1+c%3, and cost_ex is cost+1.
                    db.execSQL("INSERT INTO unit_m VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{id, "称号", "カード" + id, "かーど" + id, rare, attr, type, (c % 5 == 0) ? 1 : 0,
                                    hp, hp * 3 / 2, atk, atk * 3 / 2, 1 + c % 3, cost, cost + 1, 0, type, 10 * rare, "スキル説明"});
                }
            }
            // 17031のトークン（レア0なので召喚されません）
            db.execSQL("INSERT INTO unit_m VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{17039, "トークン", "カード17039", "かーど17039", 0, 5, 4, 0,
                            1500, 2250, 400, 600, 1, 3, 4, 0, 4, 10, "スキル説明"});

            // アイテム12種（ID 11～22）：1～4は購入確認、10は初期所持の行が使います。
            for (int id = 11; id <= 22; id++) {
                // rank cycles 1..4, and type steps through 1..3 every four ids. For example, id 16
                // gives rank 2, type 2 and prize 1000. sort equals the id.
                int rank = 1 + (id - 11) % 4;
                db.execSQL("INSERT INTO item_m VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{id, "アイテム" + id, "あいてむ" + id, 1 + (id - 11) / 4, rank, id, 500 * rank, "アイテム説明"});
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /*
     masterInitializeMainQuest()
     エリアマスタとクエストマスタを登録します。
    */
    public void masterInitializeMainQuest(SQLiteDatabase db)
    {
        db.beginTransaction();
        try {
            // エリア1～17：ページは1のみ、前提クエストなし
            for (int area = 1; area <= 17; area++) {
                db.execSQL("INSERT INTO area_m VALUES (?, ?, ?)", new Object[]{area, 1, 0});
            }
            for (int questId : QUEST_LIST) {
                // The id encodes area and number. For example, 8200 gives area 8 and number 200,
                // and 1003 gives area 1 and number 3.
                int area = questId / 1000;
                int no = questId % 1000;
                // 前提：各エリアの先頭はなし、x200は同エリアの先頭、チュートリアルは直前のクエスト
                int preQuestId = (no == 1) ? 0 : (no == 200) ? questId - 199 : questId - 1;
                // bgm cycles 101..106 by area. AP and enemy level are 5 per area, and money is 100
                // per area. first_prize_id is 11+questId%12, which always lands on one of the item
                // ids 11..22. enemy_num is 1..3. For 8200 this gives bgm 102, AP 40, money 800,
                // prize 15 and enemy_num 3.
                db.execSQL("INSERT INTO quest_m VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{questId, area, 1, "ステージ" + no, 1, preQuestId, 1, 101 + (area - 1) % 6,
                                5 * area, 100 * area, 11 + questId % 12, 1, 5 * area, 1 + (questId + 1) % 3});
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /*
     masterInitializeMainEnemy1()～3()
     クエスト敵マスタを登録します（エリア1～7、8～12、13～17）。
    */
    public void masterInitializeMainEnemy1(SQLiteDatabase db)
    {
        // Enemy rows are split into three calls by area. Running all three covers areas 1 to 17
        // once each; a repeated call duplicates that range's rows.
        enemyInitialize(db, 1, 7);
    }

    public void masterInitializeMainEnemy2(SQLiteDatabase db)
    {
        enemyInitialize(db, 8, 12);
    }

    public void masterInitializeMainEnemy3(SQLiteDatabase db)
    {
        enemyInitialize(db, 13, 17);
    }

    /**
     * Inserts enemies only for quests whose area, questId/1000, lies in fromArea..toArea
     * inclusive. All inserts run in one transaction.
     */
    private void enemyInitialize(SQLiteDatabase db, int fromArea, int toArea)
    {
        db.beginTransaction();
        try {
            for (int questId : QUEST_LIST) {
                int area = questId / 1000;
                if (area < fromArea || toArea < area) continue;
                // 敵は1～3体（quest_mのenemy_numと同数）、系列100～120のカード。
                // 番号 (area+2)%6+1 の属性はエリア2～7で1～6（火～理）になります。
                for (int no = 1; no <= 1 + (questId + 1) % 3; no++) {
                    // Enemies 1, 2 and 3 use series 100, 110 and 120, with card number
                    // (area+2)%6+1 in the range 1..6. For 8200 (area 8, number 5) that gives
                    // 10051, 11051 and 12051, all ids inserted into unit_m. turn and line equal
                    // the enemy number, level is 5 per area, and equip is 0.
                    db.execSQL("INSERT INTO quest_enemy_m VALUES (?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{questId, no, (90 + no * 10) * 100 + ((area + 2) % 6 + 1) * 10 + 1, no, no, 5 * area, 0});
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
