package ae.dornerix.ThCard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import play.Device;

/** The tests' ways into the game: a started game, and its database file. */
final class Game {

	private Game() {
	}

	/** The title's Start, then the wait until My Page shows. */
	static Device started() {
		Device device = new Device().start();
		device.tap(270, 600);
		device.waitSeconds(6);
		return device;
	}

	/** Started with the tutorial marked cleared (and the given state), then Start again: My Page with every tab. */
	static Device afterTutorial(String... sql) {
		Device device = started();
		exec(device, "INSERT INTO user_quest_t VALUES (1, 1, 1005)");
		for (String s : sql) {
			exec(device, s);
		}
		device.restart();
		device.tap(270, 600);
		device.waitSeconds(6);
		return device;
	}

	static int count(Device device, String sql) {
		SQLiteDatabase db = open(device);
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	static void exec(Device device, String sql) {
		SQLiteDatabase db = open(device);
		db.execSQL(sql);
		db.close();
	}

	private static SQLiteDatabase open(Device device) {
		return SQLiteDatabase.openDatabase(device.activity.getDatabasePath("ThCard.db").getPath(), null, 0);
	}
}
