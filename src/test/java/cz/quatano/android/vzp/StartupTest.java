package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.quatano.android.vzp.activity.IntroActivity;

import org.junit.Test;

public class StartupTest extends AppTestBase {

	@Test
	public void firstStartDownloadsEveryStationIntoTheDb() throws Exception {
		IntroActivity intro = startIntro();
		assertEquals(6, Data.getStationList().size());
		assertEquals("[getAllData]", server.getCalls().toString());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(intro.getDatabasePath("vzp.db").getPath(), null, 0);
		Cursor cursor = db.rawQuery("SELECT count(*) FROM stations", null);
		cursor.moveToFirst();
		assertEquals(6, cursor.getInt(0));
		cursor.close();
		db.close();
		assertTrue(intro.findViewById(R.id.btnDonateBlood).isEnabled());
	}
}
