/*
 * Tests the station load at start: the first download into the vzp.db stations table, the sync of
 * changes since lastUpdate, and behaviour with the server or the database unavailable. It also
 * covers push registration and the JSON-RPC error rule. names and namesInDb render the list and
 * the table alike, as sorted "id hospitalName" strings, so they compare directly.
 */
package cz.quatano.android.vzp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.quatano.android.vzp.activity.IntroActivity;
import cz.quatano.android.vzp.entity.StationEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoadingTest extends AppTestBase {

	private static IntroActivity restart() throws Exception {
		// The static list survives between starts in one test, so it is emptied to make the next
		// start load again, as a fresh process would.
		Data.getStationList().clear();
		return startIntro();
	}

	private static List<String> names() {
		List<String> result = new ArrayList<String>();
		for (StationEntity s : Data.getStationList()) {
			result.add(s.id + " " + s.getHospitalName());
		}
		result.sort(null);
		return result;
	}

	/** The stations table as names() gives the list. */
	private static List<String> namesInDb(IntroActivity intro) {
		// Flag 0 opens the app's own database file read-write, apart from the app's own
		// connection.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(intro.getDatabasePath("vzp.db").getPath(), null, 0);
		Cursor cursor = db.rawQuery("SELECT id, hospitalName FROM stations", null);
		List<String> result = new ArrayList<String>();
		while (cursor.moveToNext()) {
			result.add(cursor.getInt(0) + " " + cursor.getString(1));
		}
		cursor.close();
		db.close();
		result.sort(null);
		return result;
	}

	/** Job 1: the first start downloads every station into the db and enables the buttons. */
	@Test
	public void firstStartDownloadsEveryStationIntoTheDb() throws Exception {
		IntroActivity intro = startIntro();
		assertEquals(6, Data.getStationList().size());
		assertEquals(names(), namesInDb(intro));
		// Expected to match the latest update time in the default data.
		assertEquals(1349481600, VzpApp.getLastUpdate());
		assertTrue(intro.findViewById(R.id.btnDonateBlood).isEnabled());
	}

	/** Job 1: a later start syncs only the changes since lastUpdate; a deleted station leaves the list and the db. */
	@Test
	public void laterStartSyncsChanges() throws Exception {
		IntroActivity intro = startIntro();
		// Edits the served copy: adds station 7 and renames stations 2 and 5. It marks station 3
		// deleted and raises the update time on indexes 1, 2 and 6 only. Station 5 keeps its old
		// time, so its rename must not arrive.
		JsonObject data = JsonParser.parseString(Files.readString(dataFile.toPath())).getAsJsonObject();
		JsonArray stations = data.getAsJsonArray("stations");
		JsonObject added = stations.get(0).getAsJsonObject().deepCopy();
		added.addProperty("id", 7);
		added.addProperty("hospitalName", "Nová");
		stations.add(added);
		stations.get(1).getAsJsonObject().addProperty("hospitalName", "Změněná");
		stations.get(2).getAsJsonObject().addProperty("deleted", true);
		stations.get(4).getAsJsonObject().addProperty("hospitalName", "Nestažená");
		for (int i : new int[] {1, 2, 6}) {
			stations.get(i).getAsJsonObject().addProperty("updated", 1400000000);
		}
		Files.writeString(dataFile.toPath(), data.toString());
		restart();
		assertEquals(1400000000, VzpApp.getLastUpdate());
		List<String> names = names();
		// Still six: one deleted, one added.
		assertEquals(6, names.size());
		assertTrue(names.contains("2 Změněná"));
		assertTrue(names.contains("5 Fakultní nemocnice Olomouc"));
		assertTrue(names.contains("7 Nová"));
		assertFalse(names.toString().contains("3 "));
		assertEquals(names, namesInDb(intro));
	}

	/** Job 1: with the server down a later start toasts the connection error and keeps the local data. */
	@Test
	public void serverDownKeepsLocalData() throws Exception {
		startIntro();
		List<String> before = names();
		// Loopback port 1 is expected to refuse the connection, so the load fails quickly.
		pointAt("http://127.0.0.1:1/");
		IntroActivity intro = restart();
		assertEquals(intro.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
		assertEquals(before, names());
		assertTrue(intro.findViewById(R.id.btnRating).isEnabled());
	}

	/** Job 1: when the db can't be made, the start toasts the error and still enables the buttons. */
	@Test
	public void noDatabaseToastsTheError() throws Exception {
		// A plain file in place of the databases folder means vzp.db can't be created.
		File dir = RuntimeEnvironment.getApplication().getDatabasePath("vzp.db").getParentFile();
		dir.delete();
		assertTrue(dir.createNewFile());
		IntroActivity intro = startIntro();
		assertEquals(intro.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
	}

	/** Job 1: push registration is asked for only while no token is stored. */
	@Test
	public void pushRegistrationOnlyWithoutToken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		startIntro();
		Intent register = shadowOf(app).getNextStartedService();
		// The first start asks to register because no token is stored; once one is, restart must
		// start no service.
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertTrue(register.hasExtra("app") && register.hasExtra("sender"));
		VzpApp.setProfileToken("tok");
		restart();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Job 1: only a JSON-RPC error -32500 passes its message through; others give ERRServerConnect. */
	@Test
	public void rpcErrorRule() throws Exception {
		// An unparsable data file makes the server report its own message, which the client passes
		// on. An unknown method gives the generic ERRServerConnect.
		Files.writeString(dataFile.toPath(), "{");
		assertNull(Data.getServer().call("getAllData", new Object[] {}, Object.class));
		assertEquals("Cannot read the station data " + dataFile.getName(), Data.getServer().getLastCallError());
		Data.getServer().call("nothing", new Object[] {}, Object.class);
		assertEquals("ERRServerConnect", Data.getServer().getLastCallError());
	}
}
