/*
 * Sets up the app's SQLCipher database "ThCard.db" and builds and seeds the per-user tables. The
 * open-helper callbacks only log, so no table exists until a caller runs unitDataSet on an already
 * opened database handle. unitDataSet first drops all nine user tables through userDataDrop and
 * rebuilds them through userDataCreate. It then writes the starting rows inside one transaction:
 * the user record, 30 empty decks and their names, and one row each for items, the interrupted
 * battle and the purchase log. Because the inserts list no column names, userDataCreate's column
 * order and the values written in unitDataSet must stay in step.
 */
package ae.dornerix.ThCard;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    // デバッグ用ログフラグ
    private final boolean DEBUG_LOG_FLG = true;

    /**
     * Starting AP and BP, written into the seeded user_t row at the user_ap and user_bp positions.
     */
    private final int INITIAL_AP = 50000; // AP初期数
    private final int INITIAL_BP = 50000; //BP初期数
    private final int INITIAL_STONE = 0; //ガチャチケ初期数

    // DB
    private static final String DB_NAME = "ThCard.db";
    /**
     * Version handed to the helper; since onUpgrade only calls onCreate, which only logs, raising
     * it changes no table.
     */
    private static final int DB_VERSION = 1;

    /**
     * A null CursorFactory gives the library's default cursors for queries made through this
     * helper.
     */
    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Creates nothing; the tables exist only once unitDataSet (through userDataCreate) has run.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (DEBUG_LOG_FLG) Log.d("Debug", "Database_onCreate");
    }

    /**
     * Delegates to onCreate, so an upgrade neither migrates nor drops data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }


    /**
     * ユーザーデータ初期セット
     * @return 常にtrue
     */
    public boolean unitDataSet(SQLiteDatabase db) {
    	// Logged without checking DEBUG_LOG_FLG, unlike the other logs in this class.
    	Log.d("Debug","Database_unitDataSet_start");
        //ユーザーデータ一旦削除
        userDataDrop(db);
        //ユーザーデータテーブル作成
        userDataCreate(db);
        //ユーザーデータ挿入
        StringBuilder builder = new StringBuilder();
        // The drop and create above run before this transaction starts, so they stay in effect
        // even if a later insert fails and the transaction rolls back.
        db.beginTransaction();
        try{
            //テーブルカウントチェック
            Cursor cursor = db.query("user_t",
                    new String[] {
                            "user_id",
                    }, // get columns
                    "user_id = ?", // where
                    new String[] {
                            // where_args: ユーザーIDを1として管理
                            "1",

                    }, null, null, null);
            // The tables were dropped and recreated just above, so on this path user_t is empty
            // and the seed row is always written.
            if (!cursor.moveToFirst()) { // レコードが無ければ
            	//テスト用ユーザー設定
            	builder.setLength(0);
                // No column list, so the 24 values below must follow the column order declared in
                // userDataCreate exactly.
                builder.append("INSERT INTO ").append("user_t").append(" VALUES (");
                builder.append("0"); // user_id
                builder.append(", '").append(    "null").append("'");//user_code
                builder.append(", '").append("null").append("'");//user_password
                builder.append(", '").append("empty").append("'");//user_name
                builder.append(", ").append(99999999);//user_money
                builder.append(", ").append(99999999);//user_stone
                builder.append(", ").append(INITIAL_AP);//user_ap
                builder.append(", ").append(INITIAL_BP);//user_bp
                // The literal text 'empty' here, and 'null' in user_code, are plain strings, not
                // SQL NULL; InitialScene compares user_code against the string "null".
                builder.append(", ").append("'empty'");//user_pre_ap_time
                builder.append(", ").append(0);//user_pre_ap_stamp
                builder.append(", ").append(1);//user_difficult
                builder.append(", ").append(0);//user_quest_id
                builder.append(", ").append(1);//user_quest_status
                builder.append(", ").append(0);//user_demo_no
                builder.append(", ").append(0);//user_gacha_pt
                builder.append(", ").append(80);//user_etc_1
                builder.append(", ").append(0);//user_etc_2
                builder.append(", ").append(0);//user_etc_3
                builder.append(", ").append(0);//user_etc_4
                builder.append(", ").append(0);//user_etc_5
                builder.append(", ").append(0);//user_etc_6
                builder.append(", ").append(0);//user_etc_7
                builder.append(", ").append(0);//user_etc_8
                builder.append(", ").append(2);//user_etc_9
                builder.append(")");
                if(DEBUG_LOG_FLG)Log.d("Debug",builder.toString());
                db.execSQL(builder.toString());
            }
            // Closed after the insert so the cursor is released before the bulk inserts that
            // follow.
            cursor.close();
            final int team_no = 30;
            // Seeds decks 1 to 30, each with 30 slots (sort_no 0 to 29) holding unit_id 0, which
            // gives 900 party rows plus 30 name rows such as "デッキNo.7".
            for (int i=1; i<=team_no; i++){
                for (int j=0; j<30; j++){
                    db.execSQL("INSERT INTO "+ "user_party_t" + " VALUES (" + i + ", " + j + ", " + 0 + ");");
                }
                db.execSQL("INSERT INTO "+ "user_party_name_t" + " VALUES (" + i + ", '" + "デッキNo."+ i + "');");
            }
            //アイテムデータ挿入
            db.execSQL("INSERT INTO "+ "user_item_t" + " VALUES (" + 10 + ", " + 0 + ", " + 0 + ");");


            //バトル中断時データ挿入
            db.execSQL("INSERT INTO "+ "user_battle_t" + " VALUES (" + 1 + ", '" + "NULL" + "');");
            //購入ログデータ挿入
            db.execSQL("INSERT INTO "+ "user_buy_log" + " VALUES (" + 1 + ", " + 0 + ", " + 0 + ", 'NULL', 0" + ");");

            // Skipped if any statement throws, and then endTransaction rolls back every row seeded
            // in this transaction.
            db.setTransactionSuccessful();
        }
        catch (SQLException e){
            // The SQLException is only printed, so a failed seed leaves empty, freshly created
            // tables behind.
            e.printStackTrace();
        }
        finally {
            // Commits only if setTransactionSuccessful ran, and otherwise rolls back; it runs on
            // every exit path from the try block.
            db.endTransaction();
        }

        // Returns true even when seeding failed and was rolled back, so callers cannot detect
        // failure from the result.
        return true;
    }


    /**
     * ユーザデータテーブル作成
     */
    public void userDataCreate(SQLiteDatabase db) {

        // One builder is reused for all nine CREATE statements and is cleared with setLength(0)
        // after each execSQL.
        StringBuilder builder = new StringBuilder();

        // ユーザテーブル作成
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        builder.append("user_t").append(" ").append("(");
        // Only user_id is a primary key here; two pre-AP columns are kept, one as text and one as
        // an integer stamp.
        builder.append("  user_id INTEGER PRIMARY KEY");//ユーザID
        builder.append(", user_code TEXT");//申請コード
        builder.append(", user_password TEXT");//申請パスワード
        builder.append(", user_name TEXT");//申請時メッセージアプリ名
        builder.append(", user_money INTEGER");//お金
        builder.append(", user_stone INTEGER");//チケット
        builder.append(", user_ap INTEGER");//AP
        builder.append(", user_bp INTEGER");//BP
        builder.append(", user_pre_ap_time TEXT");//AP満タン時間
        builder.append(", user_pre_ap_stamp INTEGER");//AP満タン時間
        builder.append(", user_difficult INTEGER");//現在のクエスト難易度
        builder.append(", user_quest_id INTEGER");//現在選択クエストID
        builder.append(", user_quest_status INTEGER");//クエスト状態
        builder.append(", user_demo_no INTEGER");//デモNO
        builder.append(", user_gacha_pt INTEGER");//ガチャpt
        builder.append(", user_etc_1 INTEGER");
        builder.append(", user_etc_2 INTEGER");
        builder.append(", user_etc_3 INTEGER");
        builder.append(", user_etc_4 INTEGER");
        builder.append(", user_etc_5 INTEGER");
        builder.append(", user_etc_6 INTEGER");
        builder.append(", user_etc_7 INTEGER");
        builder.append(", user_etc_8 INTEGER");
        builder.append(", user_etc_9 INTEGER");
        builder.append(")");
        // IF NOT EXISTS makes this a no-op for tables already present, so calling it without
        // userDataDrop keeps existing rows.
        db.execSQL(builder.toString());
        builder.setLength(0);

        //ユーザユニットテーブル作成
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        builder.append("user_unit_t").append(" ").append("(");
        builder.append("  unit_id INTEGER PRIMARY KEY");//ユーザユニットID
        builder.append(", get_no INTEGER");//ユニット種別ID
        builder.append(", rank INTEGER");//レア度
        builder.append(", max_lv INTEGER");//最大レベル
        builder.append(", lv INTEGER");//現在レベル
        builder.append(", exp INTEGER");//自身に付いている経験値
        builder.append(", hp INTEGER");//最大HP
        builder.append(", atk INTEGER");//最大攻撃力
        builder.append(", range INTEGER");//攻撃範囲
        builder.append(", cost INTEGER");
        builder.append(", equip_1 INTEGER");
        builder.append(", equip_2 INTEGER");
        builder.append(", equip_3 INTEGER");
        builder.append(", equip_4 INTEGER");
        builder.append(", equip_5 INTEGER");
        builder.append(", etc_1 INTEGER");
        builder.append(", etc_2 INTEGER");
        builder.append(", etc_3 INTEGER");
        builder.append(", etc_4 INTEGER");
        builder.append(", etc_5 INTEGER");
        builder.append(")");
        db.execSQL(builder.toString());
        builder.setLength(0);

        //ユーザ部隊テーブルの追加
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        // Has no key, so nothing stops duplicate (party_no, sort_no) rows; unitDataSet avoids this
        // by dropping the table before seeding.
        builder.append("user_party_t").append(" ").append("(");
        builder.append("  party_no INTEGER");//部隊No
        builder.append(", sort_no INTEGER");//ソート順
        builder.append(", unit_id INTEGER");//ユーザユニットID
        builder.append(")");

        db.execSQL(builder.toString());
        builder.setLength(0);

        //ユーザ部隊名テーブルの追加
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        builder.append("user_party_name_t").append(" ").append("(");
        builder.append("  party_no INTEGER");//部隊No
        builder.append(", name TEXT");//部隊名
        builder.append(")");

        db.execSQL(builder.toString());
        builder.setLength(0);

        //アイテムテーブルの追加
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        builder.append("user_item_t").append(" ").append("(");
        builder.append("  item_id INTEGER PRIMARY KEY");//アイテムID
        builder.append(", num INTEGER");//アイテム数
        builder.append(", protect_flg INTEGER");//保護フラグ
        builder.append(")");

        db.execSQL(builder.toString());
        builder.setLength(0);

        //ユーザクエストテーブル作成
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        builder.append("user_quest_t").append(" ").append("(");
        builder.append("  area_id INTEGER");//エリアID
        builder.append(", diff INTEGER");//落ち状態
        builder.append(", quest_id INTEGER");//クエストID
        builder.append(")");
        db.execSQL(builder.toString());
        builder.setLength(0);

        //ユーザバトルテーブル作成
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        builder.append("user_battle_t").append(" ").append("(");
        // The data column holds JSON, or the string 'NULL' that InitialScene reads as "no
        // interrupted battle".
        builder.append("  user_battle_id INTEGER PRIMARY KEY");//ユーザバトルID
        builder.append(", data TEXT");//json
        builder.append(")");
        db.execSQL(builder.toString());
        builder.setLength(0);

        //ユーザ購入ログテーブル作成
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        builder.append("user_buy_log").append(" ").append("(");
        // AUTOINCREMENT ids grow from the highest value used; the seed row inserts id 1
        // explicitly.
        builder.append("  user_buy_id INTEGER PRIMARY KEY AUTOINCREMENT");//ユーザ購入ID
        builder.append(", buy_item INTEGER");//購入アイテムID
        builder.append(", buy_num INTEGER");//購入アイテム数
        builder.append(", buy_token TEXT");//トークン
        builder.append(", day INTEGER");//購入日を算出
        builder.append(")");
        db.execSQL(builder.toString());
        builder.setLength(0);

        //放出テーブル作成
        builder.append("CREATE TABLE IF NOT EXISTS").append(" ");
        // Created here with no seed rows.
        builder.append("discharge_t").append(" ").append("(");
        builder.append("  discharge_id INTEGER PRIMARY KEY AUTOINCREMENT");//ID
        builder.append(", rare INTEGER");//レア度
        builder.append(", discharge_no INTEGER");//放出回数
        builder.append(")");
        db.execSQL(builder.toString());


        }


    /**
     * ユーザデータテーブル削除
     */
    public void userDataDrop(SQLiteDatabase db) {
        // ユーザデータ一旦削除
        db.execSQL("DROP TABLE IF EXISTS user_t");
        db.execSQL("DROP TABLE IF EXISTS user_unit_t");
        db.execSQL("DROP TABLE IF EXISTS user_party_t");
        db.execSQL("DROP TABLE IF EXISTS user_party_name_t");
        db.execSQL("DROP TABLE IF EXISTS user_item_t");
        db.execSQL("DROP TABLE IF EXISTS user_quest_t");
        db.execSQL("DROP TABLE IF EXISTS user_battle_t");
        db.execSQL("DROP TABLE IF EXISTS user_buy_log");
        // Drops the same nine tables userDataCreate builds; IF EXISTS keeps this from failing on a
        // first run.
        db.execSQL("DROP TABLE IF EXISTS discharge_t");
    }

}
