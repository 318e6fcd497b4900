/*
 * Holds shared static state for station records (addresses, blood type flags, open hours,
 * contacts) and keeps a local SQLite copy of them in step with a JSON-RPC server. loadStations
 * opens the database, which is copied from assets on first run. It then either fetches only the
 * changes since the saved lastUpdate, or it replaces both tables with a full download when there
 * was no earlier sync or the table is empty. The stationList that results feeds the current
 * station, the home station list and the in-place sorting. Donated events and home stations are
 * kept as profile text arrays through VzpApp and Func, and home station changes are also sent to
 * the server.
 */
package cz.quatano.android.vzp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import cz.quatano.android.vzp.core.EntityList;
import cz.quatano.android.vzp.core.JsonRpcClient;
import cz.quatano.android.vzp.entity.AddressEntity;
import cz.quatano.android.vzp.entity.BloodTypesEntity;
import cz.quatano.android.vzp.entity.ContactEntity;
import cz.quatano.android.vzp.entity.GetAllDataResponse;
import cz.quatano.android.vzp.entity.OpenHourEntity;
import cz.quatano.android.vzp.entity.SetNotificationRequest;
import cz.quatano.android.vzp.entity.StationEntity;
import cz.quatano.android.vzp.entity.SyncStationsRequest;
import cz.quatano.android.vzp.entity.SyncStationsResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;

public final class Data {

    /**
     * Created on the first getServer call and reused after that. Every server call in this class
     * goes through this client, and loadStations returns its getLastCallError.
     */
    private static JsonRpcClient server = null;
    public static JsonRpcClient getServer() {
        if (server == null) {
            // The system property vzp.server points the app at another station server.
            server = new JsonRpcClient(System.getProperty("vzp.server", "https://stations.example/api/v1/server/index.php"));
        }
        return server;
    }

    /**
     * Adds the event id to, or removes it from, the profile's donated-dates text array and saves
     * the array back. Nothing is sent to the server.
     */
    public static void setDateDonate(long idEvent, boolean isDonated) {
        String profileDateDonates = VzpApp.getProfileDateDonates();
        if (isDonated) {
            profileDateDonates = Func.textArrayAddValue(profileDateDonates, idEvent);
        } else {
            profileDateDonates = Func.textArrayDelValue(profileDateDonates, idEvent);
        }
        VzpApp.setProfileDateDonates(profileDateDonates);
    }

    /**
     * True when idStation is in the saved home station text array.
     */
    public static boolean isHomeStation(int idStation) {
        return Func.textArrayIsValue(VzpApp.getProfileHomeStations(), idStation);
    }

    public static void setHomeStation(int idStation, boolean isHomeStation) {
        String profileHomeStations = VzpApp.getProfileHomeStations();
        if (isHomeStation) {
            profileHomeStations = Func.textArrayAddValue(profileHomeStations, idStation);
        } else {
            profileHomeStations = Func.textArrayDelValue(profileHomeStations, idStation);
        }
        VzpApp.setProfileHomeStations(profileHomeStations);

        // The server is told only when a profile token exists. The request carries the whole
        // updated home station list, not just the id that changed.
        final String profileToken = VzpApp.getProfileToken();
        if (!Func.isBlank(profileToken)) {
            final SetNotificationRequest data = new SetNotificationRequest();
            data.token = profileToken;
            data.stationIDs = Func.textArrayGetValues(profileHomeStations);
            // The call runs on a new thread, so the caller does not wait for it, and its Boolean
            // result is never read.
            Runnable r = new Runnable() {
                public void run() {
                    Data.getServer().call("setNotificationsFromArray", data, Boolean.class);
                }
            };
            (new Thread(r)).start();
        }
    }

    /**
     * Builds a new list from stationList in its current order, keeping the stations whose id is in
     * the profile's home station array. The list is empty until loadStations has filled
     * stationList.
     */
    public static EntityList<StationEntity> getHomeStationList() {
        String profileHomeStations = VzpApp.getProfileHomeStations();
        EntityList<StationEntity> list = new EntityList<StationEntity>();
        for (StationEntity entity : stationList) {
            if (Func.textArrayIsValue(profileHomeStations, entity.id)) {
                list.add(entity);
            }
        }
        list.setAllData();
        return list;
    }
    
    private static Location lastKnownLocation;
    public static Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    public static void setLastKnownLocation(Location value) {
        lastKnownLocation = value;
    }

    private static StationEntity currentStation;
    public static StationEntity getCurrentStation() {
        return currentStation;
    }

    /**
     * Takes the first station with a matching id; if none matches, the previous current station
     * stays in place.
     */
    public static void setCurrentStation(int id) {
        for (StationEntity entity : stationList) {
            if (entity.id == id) {
                currentStation = entity;
                break;
            }
        }
    }

    /**
     * -1 until set. A value of 0 sorts by toString ascending, 1 sorts by toString descending, and
     * any other value sorts by distance ascending.
     */
    private static int stationsSort = -1;
    public static int getStationsSort() {
        return stationsSort;
    }

    public static void setStationsSort(int value) {
        stationsSort = value;
        // Sorts stationList in place. The comparator reads stationsSort while comparing, and it is
        // always set just above.
        Collections.sort(stationList, new Comparator<StationEntity>(){
            public int compare(StationEntity o1, StationEntity o2) {
                int result = 0;
                if (stationsSort == 0) {
                    result = o1.toString().compareTo(o2.toString());
                } else if (stationsSort == 1){
                    result = o2.toString().compareTo(o1.toString());
                } else {
                    // Nearer stations come first. Stations at equal distance keep their relative
                    // order because Collections.sort is stable.
                    if (o1.getDistance() > o2.getDistance()) {
                        result = 1;
                    } else if (o1.getDistance() < o2.getDistance()) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                }
                return result;
            }           
        });
    }

    /**
     * Eight flags, all false at the start. The array itself is returned, so callers change the
     * filters by writing into it.
     */
    private static boolean[] stationsFilter = new boolean[8];
    public static boolean[] getStationsFilter() {
        return stationsFilter;
    }

    /**
     * Puts flag i into bit i: flags 0 and 2 give 1 | 4 = 5, and all eight flags give 255.
     */
    public static int getStationsFilterMask() {
        int result = 0;
        if (stationsFilter[0]) result = result | 1;
        if (stationsFilter[1]) result = result | 2;
        if (stationsFilter[2]) result = result | 4;
        if (stationsFilter[3]) result = result | 8;
        if (stationsFilter[4]) result = result | 16;
        if (stationsFilter[5]) result = result | 32;
        if (stationsFilter[6]) result = result | 64;
        if (stationsFilter[7]) result = result | 128;
        return result;
    }

    private static String stationSearch = "";
    public static String getStationSearch() {
        return stationSearch;
    }

    public static void setStationSearch(String value) {
        stationSearch = value;
    }

    private static EntityList<StationEntity> stationList = new EntityList<StationEntity>();
    public static EntityList<StationEntity> getStationList() {
        return stationList;
    }

    /**
     * Returns "" when stationList.canLoadData refuses and "ERRDatabase" when no database can be
     * opened. In all other cases it returns the server client's last call error, which may come
     * from the sync or the full download.
     */
    public static String loadStations() {
        if (stationList.canLoadData()) {
            SQLiteDatabase db = openDb(); 
            if (db == null) {
                return "ERRDatabase";
            }
            int lastUpdate = VzpApp.getLastUpdate();

            // This station count, together with a saved lastUpdate above 0, decides between an
            // incremental sync and a full reload.
            Cursor cursor = db.rawQuery("SELECT count(*) FROM stations", null);
            cursor.moveToFirst();
            int cntStations = cursor.getInt(0); cursor.close();

            if ((lastUpdate>0) && (cntStations>0)) {
                SyncStationsRequest request = new SyncStationsRequest();
                request.lastUpdate = lastUpdate;
                // Asks only for stations changed since lastUpdate. If the response or its station
                // array is null, the tables are left unchanged, but the list below is still
                // rebuilt from them.
                SyncStationsResponse response = getServer().call("syncStations", request, SyncStationsResponse.class);
                if ((response != null) && (response.stations != null)) {
                    for (StationEntity stationItem : response.stations) {
                        // delete old data
                        String[] whereArgs = new String[1];
                        // Each changed station's rows are deleted from both tables by id and
                        // inserted again unless the station is marked deleted. An update therefore
                        // replaces the station's contacts as well.
                        whereArgs[0] = Integer.toString(stationItem.id);
                        db.delete("stations", "id=?", whereArgs);
                        db.delete("contacts", "id=?", whereArgs);
                        if (!stationItem.deleted) { // insert new data
                            insertDataOnDb(db, stationItem);
                        }
                    }
                    // Saved only after all the changes are written, so a failed call keeps the old
                    // timestamp for the next attempt.
                    VzpApp.setLastUpdate(response.lastUpdate);
                }

                // load all stations from db
                stationList.clear();

                // After stationList is cleared, it is refilled with one StationEntity per stations
                // row. This array is reused for each contacts query.
                String[] selectArgs = new String[1];
                cursor = db.query("stations", null, null, null, null, null, null);
                for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()) {
                    StationEntity stationItem = new StationEntity();
                    stationItem.id = cursor.getInt(cursor.getColumnIndex("id"));
                    stationItem.hospitalName = cursor.getString(cursor.getColumnIndex("hospitalName"));
                    stationItem.stationName = cursor.getString(cursor.getColumnIndex("stationName"));
                    stationItem.lat = cursor.getString(cursor.getColumnIndex("lat"));
                    stationItem.lon = cursor.getString(cursor.getColumnIndex("lon"));
                    stationItem.detailInfo = cursor.getString(cursor.getColumnIndex("detailInfo"));

                    AddressEntity address = stationItem.getAddress();
                    address.city = cursor.getString(cursor.getColumnIndex("city"));
                    address.street = cursor.getString(cursor.getColumnIndex("street"));
                    address.zip = cursor.getString(cursor.getColumnIndex("zip"));

                    BloodTypesEntity bloodTypes = stationItem.getBloodTypes();
                    // A blood type flag is true only when its stored column value is exactly 1.
                    bloodTypes.ap  = (cursor.getInt(cursor.getColumnIndex("ap"))  == 1);
                    bloodTypes.am  = (cursor.getInt(cursor.getColumnIndex("am"))  == 1);
                    bloodTypes.bp  = (cursor.getInt(cursor.getColumnIndex("bp"))  == 1);
                    bloodTypes.bm  = (cursor.getInt(cursor.getColumnIndex("bm"))  == 1);
                    bloodTypes.abp = (cursor.getInt(cursor.getColumnIndex("abp")) == 1);
                    bloodTypes.abm = (cursor.getInt(cursor.getColumnIndex("abm")) == 1);
                    bloodTypes.np  = (cursor.getInt(cursor.getColumnIndex("np"))  == 1);
                    bloodTypes.nm  = (cursor.getInt(cursor.getColumnIndex("nm"))  == 1);

                    // The fourteen open-hour slots map to the columns d_0_from and d_0_to through
                    // d_13_from and d_13_to, the same columns that insertDataOnDb writes.
                    stationItem.openHours = new OpenHourEntity[14];
                    for (int i=0; i<14; i++) {
                        OpenHourEntity openHourItem = new OpenHourEntity();
                        openHourItem.from = cursor.getInt(cursor.getColumnIndex("d_" + i + "_from"));
                        openHourItem.to = cursor.getInt(cursor.getColumnIndex("d_" + i + "_to"));
                        stationItem.openHours[i] = openHourItem; 
                    }

                    selectArgs[0] = Integer.toString(stationItem.id);
                    // Contacts come from a separate query for each station, keyed by its id. The
                    // array is sized from the row count, so a station without contacts gets an
                    // empty array rather than null.
                    Cursor cursorContacts = db.query("contacts", null, "id=?", selectArgs, null, null, null);
                    stationItem.contacts = new ContactEntity[cursorContacts.getCount()]; 
                    if (stationItem.contacts.length > 0) {
                        for (int i = 0; i < stationItem.contacts.length; i++) {
                            cursorContacts.moveToPosition(i);
                            ContactEntity contactItem = new ContactEntity();
                            contactItem.name = cursorContacts.getString(cursorContacts.getColumnIndex("name"));
                            contactItem.type = cursorContacts.getString(cursorContacts.getColumnIndex("type"));
                            contactItem.value = cursorContacts.getString(cursorContacts.getColumnIndex("value"));
                            stationItem.contacts[i] = contactItem;
                        }
                    }
                    cursorContacts.close();
                    stationList.add(stationItem);
                }
                cursor.close();
            } else { // need to load data
                // Full reload. Both tables are emptied only after a usable response arrives, so a
                // failed call keeps the old data. The stations are then inserted row by row and
                // added to stationList together.
                GetAllDataResponse response = getServer().call("getAllData", new Object[]{}, GetAllDataResponse.class);
                if ((response != null) && (response.stations != null)) {
                    // remove old data
                    db.delete("stations", null, null);
                    db.delete("contacts", null, null);

                    for (StationEntity stationItem : response.stations) {
                        insertDataOnDb(db, stationItem);
                    }
                    stationList.addSet(response.stations, response.stations.length);
                    VzpApp.setLastUpdate(response.lastUpdate);
                }
            }
            // The database is closed before returning, while stationList keeps the loaded
            // entities.
            db.close();
            return getServer().getLastCallError();
        }
        return ""; 
    }

    private static void insertDataOnDb(SQLiteDatabase db, StationEntity stationItem) {
        ContentValues data = new ContentValues();
        // The station fields go into a single stations row, and each contact gets its own contacts
        // row linked by the same id.
        data.put("id", stationItem.id);
        data.put("hospitalName", stationItem.getHospitalName());
        data.put("stationName", stationItem.getStationName());
        data.put("lat", stationItem.lat);
        data.put("lon", stationItem.lon);
        data.put("detailInfo", stationItem.getDetailInfo());

        data.put("city", stationItem.getAddress().getCity());
        data.put("street", stationItem.getAddress().getStreet());
        data.put("zip", stationItem.getAddress().getZip());

        // The boolean flags are written through ContentValues and read back as 1 for true by
        // loadStations.
        data.put("ap", stationItem.getBloodTypes().ap);
        data.put("am", stationItem.getBloodTypes().am);
        data.put("bp", stationItem.getBloodTypes().bp);
        data.put("bm", stationItem.getBloodTypes().bm);
        data.put("abp", stationItem.getBloodTypes().abp);
        data.put("abm", stationItem.getBloodTypes().abm);
        data.put("np", stationItem.getBloodTypes().np);
        data.put("nm", stationItem.getBloodTypes().nm);

        // Expects getOpenHours to hold at least 14 entries. Slot i becomes the columns d_i_from
        // and d_i_to.
        for (int i=0; i<14; i++) {
            OpenHourEntity openHourItem = stationItem.getOpenHours()[i];
            data.put("d_" + i + "_from", openHourItem.from);
            data.put("d_" + i + "_to", openHourItem.to);
        }

        for (ContactEntity contactItem : stationItem.getContacts()) {
            ContentValues item = new ContentValues();
            item.put("id", stationItem.id);
            item.put("type", contactItem.getType());
            // A null contact name is set to an empty string on the entity itself before it is
            // stored.
            if (contactItem.name == null) {
                contactItem.name = "";
            }
            item.put("name", contactItem.name);
            item.put("value", contactItem.getValue());
            db.insert("contacts", null, item);
        }
        // The station row is inserted after its contacts.
        db.insert("stations", null, data);
    }

    /**
     * Copies the bundled vzp.db from assets on first run in 1 KB chunks. An IOException removes
     * the partial copy, and null is returned when the file doesn't exist.
     */
    private static SQLiteDatabase openDb() {
        SQLiteDatabase result = null;
        File dbfile = VzpApp.instance.getDatabasePath("vzp.db");
        // The parent directory is created first because FileOutputStream cannot create a missing
        // directory.
        File dbdir = new File(dbfile.getParent());
        if (!dbdir.exists()) {
            dbdir.mkdir();
        }
        if (!dbfile.exists()) {
            // copy the bundled database from assets on first run
            try (InputStream in = VzpApp.instance.getAssets().open("vzp.db");
                    OutputStream out = new FileOutputStream(dbfile)) {
                byte buffer[] = new byte[1024];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                out.flush();
            } catch (IOException e) {
                // The partial file is removed, so a later call tries the copy again instead of
                // opening a truncated file.
                dbfile.delete();
            }
        }
        // Checked again because a failed copy deletes the file. In that case null is returned and
        // loadStations reports ERRDatabase.
        if (dbfile.exists()) {
            result = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        }
        return result;
    }
    
    /**
     * Public shared value that no method in this class reads or writes.
     */
    public static String lastCalendarDate = "";

}
