package ae.dornerix.ThCard;

import android.content.Context;
import android.database.SQLException;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

/**
 * Helper for the SQLCipher-encrypted ThCard.db; DB_VERSION is 1.
 */
public class DataSet extends SQLiteOpenHelper {
    private static final String DB_NAME = "ThCard.db";
    private static final int DB_VERSION = 1;


    public DataSet(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }



    /*
     masterInitialize()
     マスタ用テーブルの初期化を行います。
    */
    public void masterInitialize(SQLiteDatabase db)
    {
        // マスタ用テーブルが存在する場合は一度削除...
        db.beginTransaction();
        try {
            // The drops commit in their own transaction, before any CREATE runs, so they are never
            // undone by a later CREATE failure.
            db.execSQL("DROP TABLE IF EXISTS unit_m");
            db.execSQL("DROP TABLE IF EXISTS item_m");
            db.execSQL("DROP TABLE IF EXISTS area_m");
            db.execSQL("DROP TABLE IF EXISTS quest_m");
            db.execSQL("DROP TABLE IF EXISTS quest_enemy_m");

            // Reached only if every DROP succeeds; otherwise endTransaction rolls all five back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Only android.database.SQLException is caught, and it is just printed, so the method
            // still returns normally.
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        // CREATE文の構築...
        StringBuilder sb = new StringBuilder();

        db.beginTransaction();
        try {
            // IF NOT EXISTS keeps an existing table and its rows when its drop above was rolled
            // back.
            sb.append("CREATE TABLE IF NOT EXISTS unit_m (");
            // INTEGER PRIMARY KEY aliases the rowid, so an insert without unit_id gets one
            // assigned.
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
            // The builder is reused, so it must be cleared after each statement or the next CREATE
            // would follow the previous one.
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

            sb.append("CREATE TABLE IF NOT EXISTS area_m (");
            // No primary key here, so duplicate area_id and area_no pairs are accepted.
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
            // No key either; a quest's enemies are told apart only by quest_id and no.
            sb.append("  quest_id INTEGER");              // ID
            sb.append(", no INTEGER");                    // 番号
            sb.append(", unit_id INTEGER");               // 敵キャラのID
            sb.append(", turn INTEGER");                  // 登場タイミング
            sb.append(", line INTEGER");                  // 登場位置
            sb.append(", lv INTEGER");                    // 敵レベル
            sb.append(", equip INTEGER");                 // 装備アイテム

            sb.append(")");
            db.execSQL(sb.toString());

            // If any CREATE fails, every CREATE rolls back together.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

}
