/*
 * Opens the app's SQLite database through ORMLite, creates one table per entity class, and gives
 * typed access to those tables. Each entity's DAO is created on first use and cached in a field
 * until close() clears the cache. The query and write methods all go through these getters. Most
 * of them catch SQLException, print it and return null or false, so callers see a failure only as
 * a null or false result. Clearing a table means dropping it and creating it again from its entity
 * class, not deleting rows.
 */
package ru.branerio.dacha.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.branerio.dacha.db.entity.AlarmModel;
import ru.branerio.dacha.db.entity.ContactModel;
import ru.branerio.dacha.db.entity.DjModel;
import ru.branerio.dacha.db.entity.HoroscopeModel;
import ru.branerio.dacha.db.entity.NewsModel;
import ru.branerio.dacha.db.entity.ProgramModel;
import ru.branerio.dacha.db.entity.RegionInfoModel;
import ru.branerio.dacha.db.entity.StationInfoModel;
import ru.branerio.dacha.db.entity.StationModel;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "radiodacha.db";
    /**
     * Raising this value makes onUpgrade drop and rebuild every table, which discards all stored
     * data.
     */
    private static final int DATABASE_VERSION = 1;

    private Context context;

    /**
     * The matching getter fills each of these fields on first use, and close() sets them back to
     * null. A null field means the next getter call asks ORMLite again.
     */
    private Dao<StationModel, Integer> stationssDAO = null;
    private Dao<DjModel, Integer> djsDAO = null;
    private Dao<NewsModel, Integer> newsDAO = null;

    private Dao<ContactModel, Integer> contactsDao = null;
    private Dao<ProgramModel, Integer> programsDAO = null;
    private Dao<StationInfoModel, Integer> stationsInfoDAO = null;
    private Dao<HoroscopeModel, Integer> horoscopeDAO = null;
    private Dao<AlarmModel, Integer> alarmsDAO = null;
    private Dao<RegionInfoModel, Integer> regionInfoModelDAO = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * OpenHelperManager hands out one shared helper and counts the calls. The helper is closed
     * only after OpenHelperManager.releaseHelper has been called as many times as getHelper.
     */
    public static DatabaseHelper get(Context context) {
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    /**
     * Android calls this when the database does not exist yet, and it creates all nine tables. An
     * SQLException becomes a RuntimeException, so a failed step stops the open instead of
     * returning a helper with missing tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database,
            ConnectionSource connectionSource) {
        try {

            TableUtils.createTable(connectionSource, StationModel.class);
            TableUtils.createTable(connectionSource, DjModel.class);
            TableUtils.createTable(connectionSource, NewsModel.class);
            TableUtils.createTable(connectionSource, ContactModel.class);
            TableUtils.createTable(connectionSource, ProgramModel.class);
            TableUtils.createTable(connectionSource, StationInfoModel.class);
            TableUtils.createTable(connectionSource, HoroscopeModel.class);
            TableUtils.createTable(connectionSource, AlarmModel.class);
            TableUtils.createTable(connectionSource, RegionInfoModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Any version change rebuilds the schema from scratch, and no data is migrated. The true flag
     * tells dropTable to ignore errors, so tables that don't exist yet do not abort the loop
     * before onCreate runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database,
            ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, StationModel.class, true);
            TableUtils.dropTable(connectionSource, DjModel.class, true);
            TableUtils.dropTable(connectionSource, NewsModel.class, true);
            TableUtils.dropTable(connectionSource, ContactModel.class, true);
            TableUtils.dropTable(connectionSource, ProgramModel.class, true);
            TableUtils.dropTable(connectionSource, StationInfoModel.class, true);
            TableUtils.dropTable(connectionSource, HoroscopeModel.class, true);
            TableUtils.dropTable(connectionSource, AlarmModel.class, true);
            TableUtils.dropTable(connectionSource, RegionInfoModel.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Empties one table by dropping it and recreating it from the entity's current annotations.
     * Errors are only printed, so callers cannot tell whether the table was rebuilt.
     */
    public void dropTable(Class type) {
        try {
            TableUtils.dropTable(this.connectionSource, type, true);
            TableUtils.createTable(this.connectionSource, type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * All DAO getters share this pattern: the first call asks ORMLite's getDao, and later calls
     * return the cached object. They declare SQLException instead of catching it.
     */
    public Dao<AlarmModel, Integer> getAlarmsDAO() throws SQLException {
        if (alarmsDAO == null) {
            alarmsDAO = getDao(AlarmModel.class);
        }
        return alarmsDAO;
    }

    public Dao<StationModel, Integer> getStationsDAO() throws SQLException {
        if (stationssDAO == null) {
            stationssDAO = getDao(StationModel.class);
        }
        return stationssDAO;
    }

    public Dao<DjModel, Integer> getDjsDAO() throws SQLException {
        if (djsDAO == null) {
            djsDAO = getDao(DjModel.class);
        }
        return djsDAO;
    }

    public Dao<NewsModel, Integer> getNewsDAO() throws SQLException {
        if (newsDAO == null) {
            newsDAO = getDao(NewsModel.class);
        }
        return newsDAO;
    }

    public Dao<ContactModel, Integer> getContactsDAO() throws SQLException {
        if (contactsDao == null) {
            contactsDao = getDao(ContactModel.class);
        }
        return contactsDao;
    }

    public Dao<ProgramModel, Integer> getProgramsDAO() throws SQLException {
        if (programsDAO == null) {
            programsDAO = getDao(ProgramModel.class);
        }
        return programsDAO;
    }

    public Dao<StationInfoModel, Integer> getStationsInfoDAO()
            throws SQLException {
        if (stationsInfoDAO == null) {
            stationsInfoDAO = getDao(StationInfoModel.class);
        }
        return stationsInfoDAO;
    }

    public Dao<HoroscopeModel, Integer> getHoroscopeDAO() throws SQLException {
        if (horoscopeDAO == null) {
            horoscopeDAO = getDao(HoroscopeModel.class);
        }
        return horoscopeDAO;
    }

    /**
     * Looks up the AlarmModel primary key using the given id directly. A null result means either
     * that no row has that key or that the query failed.
     */
    public AlarmModel getAlarmByProgramId(int id) {
        AlarmModel model = null;
        try {
            model = getAlarmsDAO().queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return model;
    }

    /**
     * Returns an empty list when the table has no rows but null when the query fails, so callers
     * must check for both.
     */
    public List<AlarmModel> getAlarms() {
        try {
            return getAlarmsDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public StationInfoModel getStationInfo(int station_id) {
        StationInfoModel infoModel = null;
        try {
            infoModel = getStationsInfoDAO().queryForId(station_id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return infoModel;
    }

    /**
     * queryForId returns null when no row has the key, so null here covers both a missing station
     * and a failed query. getStationInfo, getDj and getProgram behave the same way.
     */
    public StationModel getStation(int station_id) {
        StationModel model = null;
        try {
            model = getStationsDAO().queryForId(station_id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return model;
    }

    public List<StationModel> getStations() {
        try {
            return getStationsDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gathers each station's link in the order queryForAll returns the rows. A station without a
     * link adds a null entry, so the list size always equals the station count.
     */
    public List<String> getStationsInfoUrls() {
        List<String> result = new ArrayList<String>();
        try {
            List<StationModel> list = getStationsDAO().queryForAll();
            for (int i = 0; i < list.size(); i++) {
                result.add(list.get(i).link);
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<StationInfoModel> getStationsInfo() {
        try {
            return getStationsInfoDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public DjModel getDj(int dj_id) {
        DjModel sm = null;
        try {
            sm = getDjsDAO().queryForId(dj_id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return sm;
    }

    /**
     * Filters on ACTIVE = 1. If several rows match, queryForFirst returns only the first one the
     * database yields. If none match, it returns null.
     */
    public DjModel getActiveDj() {
        try {
            QueryBuilder<DjModel, Integer> queryBuilder = getDjsDAO()
                    .queryBuilder();
            Where<DjModel, Integer> where = queryBuilder.where();
            where.eq("ACTIVE", 1);
            return where.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DjModel> getDjs() {
        try {
            return getDjsDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public ProgramModel getProgram(int program_id) {
        ProgramModel pm = null;
        try {
            pm = getProgramsDAO().queryForId(program_id);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return pm;
    }

    /**
     * Matches on the column named ID through a where clause instead of queryForId. It returns the
     * first match, or null.
     */
    public NewsModel getNews(int news_id) {
        try {
            QueryBuilder<NewsModel, Integer> queryBuilder = getNewsDAO()
                    .queryBuilder();
            Where<NewsModel, Integer> where = queryBuilder.where();
            where.eq("ID", news_id);
            PreparedQuery<NewsModel> preparedQuery = queryBuilder.prepare();
            return getNewsDAO().queryForFirst(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The order is CREATED ascending, so this returns the row with the smallest CREATED value. For
     * an empty table it returns null.
     */
    public NewsModel getFirstNews() {
        try {
            QueryBuilder<NewsModel, Integer> queryBuilder = getNewsDAO()
                    .queryBuilder();
            queryBuilder.orderBy("CREATED", true);
            return getNewsDAO().queryForFirst(queryBuilder.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<NewsModel> getNews() {
        try {
            return getNewsDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the Android Cursor behind an ORMLite iterator, ordered like getFirstNews. The cast
     * works because the connection comes from the Android ORMLite helper. The caller owns the
     * cursor and must close it, which also releases the iterator's results.
     */
    public Cursor getNewsCursor() {
        try {
            Dao<NewsModel, Integer> dao = getNewsDAO();
            QueryBuilder<NewsModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.orderBy("CREATED", true);
            return ((AndroidDatabaseResults) dao.iterator(
                    queryBuilder.prepare()).getRawResults()).getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<ContactModel> getContacts() {
        try {
            return getContactsDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<ProgramModel> getPrograms() {
        try {
            return getProgramsDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<HoroscopeModel> getAllHoroscope() {
        try {
            return getHoroscopeDAO().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Needs an exact match on TITLE and returns only the first matching row, or null.
     */
    public HoroscopeModel getHoroscopeByTitle(String horoscope_title) {
        HoroscopeModel hm = null;
        try {
            QueryBuilder<HoroscopeModel, Integer> queryBuilder = getHoroscopeDAO()
                    .queryBuilder();
            Where<HoroscopeModel, Integer> where = queryBuilder.where();
            where.eq("TITLE", horoscope_title);
            PreparedQuery<HoroscopeModel> preparedQuery = queryBuilder
                    .prepare();
            hm = getHoroscopeDAO().queryForFirst(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return hm;
    }

    public Dao<RegionInfoModel, Integer> getRegionInfoModelDao() throws SQLException {
        if (regionInfoModelDAO == null) {
            regionInfoModelDAO = getDao(RegionInfoModel.class);
        }
        return regionInfoModelDAO;
    }

    /**
     * A where clause on ID accepts the Long directly, whereas queryForId on this DAO takes an
     * Integer key.
     */
    public RegionInfoModel getRegionInfoModelById(Long id) {
        try {
            QueryBuilder<RegionInfoModel, Integer> queryBuilder = getRegionInfoModelDao()
                    .queryBuilder();
            Where<RegionInfoModel, Integer> where = queryBuilder.where();
            where.eq("ID", id);
            PreparedQuery<RegionInfoModel> preparedQuery = queryBuilder
                    .prepare();
            return getRegionInfoModelDao().queryForFirst(preparedQuery);

        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Catches Exception rather than only SQLException, so runtime failures inside the query also
     * turn into a null result.
     */
    public List<RegionInfoModel> getAllRegionInfoModel() {
        try {
            return getRegionInfoModelDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No where clause or ordering is set, so the cursor covers every row in the database's natural
     * order. The caller must close it.
     */
    public Cursor getAllRegionInfoModelCursor() {
        try {
            Dao<RegionInfoModel, Integer> dao = getRegionInfoModelDao();
            QueryBuilder<RegionInfoModel, Integer> queryBuilder = dao.queryBuilder();
            PreparedQuery<RegionInfoModel> preparedQuery = queryBuilder.prepare();
            AndroidDatabaseResults result = (AndroidDatabaseResults) dao.iterator(preparedQuery).getRawResults();
            return result.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns at most limit rows. For example, a limit of 20 on a 50-row table gives 20 rows, and
     * on a 5-row table it gives all 5.
     */
    public List<RegionInfoModel> getRegionInfoModelWithLimit(long limit) {
        try {
            QueryBuilder<RegionInfoModel, Integer> queryBuilder = getRegionInfoModelDao()
                    .queryBuilder();
            queryBuilder.limit(limit);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pages through the rows with no orderBy set. An offset of 20 and a limit of 10 skips 20 rows
     * and returns up to the next 10, in whatever order the database yields.
     */
    public List<RegionInfoModel> getRegionInfoModelWithOffsetAndLimit(long offset, long limit) {
        try {
            QueryBuilder<RegionInfoModel, Integer> queryBuilder = getRegionInfoModelDao().queryBuilder();
            queryBuilder.offset(offset).limit(limit);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getRegionInfoModelWithLimit but returns a raw cursor. The caller must close that
     * cursor.
     */
    public Cursor getRegionInfoModelWithLimitCursor(long limit) {
        try {
            Dao<RegionInfoModel, Integer> dao = getRegionInfoModelDao();
            QueryBuilder<RegionInfoModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.limit(limit);
            PreparedQuery<RegionInfoModel> preparedQuery = queryBuilder.prepare();
            AndroidDatabaseResults result = (AndroidDatabaseResults) dao.iterator(preparedQuery).getRawResults();
            return result.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This is the cursor form of the offset and limit paging above. The caller must close the
     * returned cursor.
     */
    public Cursor getRegionInfoModelWithOffsetAndLimitCursor(long offset, long limit) {
        try {
            Dao<RegionInfoModel, Integer> dao = getRegionInfoModelDao();
            QueryBuilder<RegionInfoModel, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.offset(offset).limit(limit);
            PreparedQuery<RegionInfoModel> preparedQuery = queryBuilder.prepare();
            AndroidDatabaseResults result = (AndroidDatabaseResults) dao.iterator(preparedQuery).getRawResults();
            return result.getRawCursor();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True means only that no SQLException was thrown. The row count that create returns is not
     * checked.
     */
    public boolean createRegionInfoModel(RegionInfoModel regionInfoModel) {
        try {
            getRegionInfoModelDao().create(regionInfoModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * ORMLite inserts the object when no row has its id and updates the row when one does.
     */
    public boolean createOrUpdateRegionInfoModel(RegionInfoModel regionInfoModel) {
        try {
            getRegionInfoModelDao().createOrUpdate(regionInfoModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The affected-row count is ignored, so true is returned even when no row has this object's
     * id.
     */
    public boolean updateRegionInfoModel(RegionInfoModel regionInfoModel) {
        try {
            getRegionInfoModelDao().update(regionInfoModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteRegionInfoModel(RegionInfoModel regionInfoModel) {
        try {
            getRegionInfoModelDao().delete(regionInfoModel);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike deleting rows one by one, this rebuilds the table, so its schema is also reset to the
     * current annotations.
     */
    public void clearAllRegionInfoModel() {
        dropTable(RegionInfoModel.class);
    }

    /**
     * After super.close() the cached DAOs are dropped, so the next getter call obtains them again
     * through getDao.
     */
    @Override
    public void close() {
        super.close();
        stationssDAO = null;
        djsDAO = null;
        newsDAO = null;
        contactsDao = null;
        programsDAO = null;
        stationsInfoDAO = null;
        horoscopeDAO = null;
        alarmsDAO = null;
        regionInfoModelDAO = null;
    }

    /**
     * Rebuilds eight tables one after another. The horoscope table is not among them and keeps its
     * rows.
     */
    public void clear() {
        clearStations();
        clearDjs();
        clearContacts();
        clearNews();
        clearPrograms();
        clearStationsInfo();
        clearAlarms();
        clearAllRegionInfoModel();
    }

    public void clearAlarms() {
        dropTable(AlarmModel.class);
    }

    public void clearContacts() {
        dropTable(ContactModel.class);
    }

    public void clearNews() {
        dropTable(NewsModel.class);
    }

    public void clearDjs() {
        dropTable(DjModel.class);
    }

    public void clearPrograms() {
        dropTable(ProgramModel.class);
    }

    public void clearStations() {
        dropTable(StationModel.class);
    }

    public void clearHoroscope() {
        dropTable(HoroscopeModel.class);
    }

    public void clearStationsInfo() {
        dropTable(StationInfoModel.class);
    }

    /**
     * Collects the DJ ids in the order getDjs returns the rows.
     */
    public List<Integer> getDjsIds() {
        ArrayList<Integer> ss = new ArrayList<Integer>();
        List<DjModel> sl = getDjs();
        for (int i = 0; i < sl.size(); i++) {
            ss.add(sl.get(i).id);
        }
        return ss;
    }

    /**
     * The position indexes the full list in queryForAll order; it is not a lookup on the pos
     * column. The method returns null for a failed query, for an empty table, or for a position
     * past the end. For example, with 3 stations and position 3 the result is null.
     */
    public StationModel getStationsByPositon(int position) {
        List<StationModel> sl = getStations();
        if (sl != null && sl.size() > 0 && sl.size() > position) {
            return sl.get(position);
        }
        return null;
    }

}
