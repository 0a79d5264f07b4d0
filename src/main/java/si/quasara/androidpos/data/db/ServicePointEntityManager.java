/*
 * Maps rows of the service_points table to ServicePoint objects and back, and answers area queries
 * over the list returned by the base class's findAll. findByArea narrows that list to one area,
 * hides VIP points unless the signed-in user may work with them, and sorts the rest. findAreas
 * derives the distinct areas from the same rows. The column constants feed both the row mapping
 * and the static table definition, so a column added to ALL_COLUMNS appears in the schema and in
 * the columns returned by getAllColumns.
 */
package si.quasara.androidpos.data.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import si.quasara.android.commons.db.CachedEntityManager;
import si.quasara.android.commons.db.CursorHelper;
import si.quasara.android.commons.db.DatabaseHelper;
import si.quasara.android.commons.db.DbColumn;
import si.quasara.android.commons.db.DbTableDefinition;
import si.quasara.android.commons.utils.StringUtils;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.data.ServiceArea;
import si.quasara.androidpos.data.ServicePoint;

public class ServicePointEntityManager extends CachedEntityManager<ServicePoint> {

    private static final String TABLE_NAME = "service_points";

    private static final DbColumn NAME_COLUMN = new DbColumn("name", "text");
    private static final DbColumn ORDER_NUMBER_COLUMN = new DbColumn("order_number", "integer");
    private static final DbColumn DISPLAY_COLOR_RGB_COLUMN = new DbColumn("display_color_rgb", "integer");
    private static final DbColumn SERVICE_AREA_SORT_ORDER_COLUMN = new DbColumn("service_area_sort_order", "integer");
    private static final DbColumn SERVICE_AREA_NAME_COLUMN = new DbColumn("service_area_name", "text");
    private static final DbColumn SERVICE_AREA_ID_COLUMN = new DbColumn("service_area_id", "biginteger");
    private static final DbColumn VIP_COLUMN = new DbColumn("vip", "boolean");

    /**
     * COLUMN_ID comes from the base class. TABLE_DEFINITION is built from this same array, so the
     * schema and getAllColumns stay aligned.
     */
    private static final DbColumn[] ALL_COLUMNS = new DbColumn[] {
            COLUMN_ID, NAME_COLUMN, ORDER_NUMBER_COLUMN, DISPLAY_COLOR_RGB_COLUMN,
            SERVICE_AREA_SORT_ORDER_COLUMN, SERVICE_AREA_NAME_COLUMN, SERVICE_AREA_ID_COLUMN,
            VIP_COLUMN
    };

    private static final DbTableDefinition TABLE_DEFINITION = new DbTableDefinition(TABLE_NAME, ALL_COLUMNS);

    public ServicePointEntityManager(DatabaseHelper databaseHelper) {
        super(databaseHelper, ServicePoint.class);
    }

    @Override
    protected ServicePoint cursorToEntity(CursorHelper cursorHeper) {
        // Arguments follow the ServicePoint constructor order, so a swapped line here silently
        // puts one column's value into another field.
        return new ServicePoint(cursorHeper.getLong(COLUMN_ID), cursorHeper.getString(NAME_COLUMN),
                cursorHeper.getInteger(ORDER_NUMBER_COLUMN), cursorHeper.getInteger(DISPLAY_COLOR_RGB_COLUMN),
                cursorHeper.getInteger(SERVICE_AREA_SORT_ORDER_COLUMN),
                cursorHeper.getString(SERVICE_AREA_NAME_COLUMN), cursorHeper.getLong(SERVICE_AREA_ID_COLUMN),
                cursorHeper.getBoolean(VIP_COLUMN));
    }

    @Override
    protected ContentValues entityToColumnValues(ServicePoint entity) {
        // The id column is not put here, only the seven data columns.
        ContentValues values = new ContentValues();

        values.put(NAME_COLUMN.getName(), entity.getName());
        values.put(ORDER_NUMBER_COLUMN.getName(), entity.getOrderNumber());
        values.put(DISPLAY_COLOR_RGB_COLUMN.getName(), entity.getDisplayColorRgb());
        values.put(SERVICE_AREA_SORT_ORDER_COLUMN.getName(), entity.getServiceAreaSortOrder());
        values.put(SERVICE_AREA_NAME_COLUMN.getName(), entity.getServiceAreaName());
        values.put(SERVICE_AREA_ID_COLUMN.getName(), entity.getServiceAreaId());
        values.put(VIP_COLUMN.getName(), entity.isVip());

        return values;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public DbColumn[] getAllColumns() {
        return ALL_COLUMNS;
    }

    public static DbTableDefinition getTableDefinition() {
        return TABLE_DEFINITION;
    }

    /**
     * Left empty: service points are saved and deleted with no dependent rows.
     */
    @Override
    protected void deleteChildEntities(ServicePoint entity) {

    }

    @Override
    protected void saveChildEntities(ServicePoint entity) {

    }

    @Override
    protected void deleteAllChildEntities() {

    }

    /**
     * getId is called on the area, so area must not be null. The Long overload already sorts the
     * points and applies the VIP filter.
     */
    public List<ServicePoint> findByArea(ServiceArea area) {
        return filterVip(findByArea(area.getId()));
    }

    public List<ServicePoint> findByArea(Long areaId) {
        // A null areaId matches nothing and gives an empty list, because points without an area
        // are skipped and equals(null) is false.
        List<ServicePoint> result = new ArrayList<>();
        for (ServicePoint servicePoint : findAll()) {
            if (servicePoint.getServiceAreaId() != null &&
                    servicePoint.getServiceAreaId().equals(areaId)) {
                result.add(servicePoint);
            }
        }

        result = filterVip(result);

        // Sorts by ServicePoint's natural ordering, and only after filtering, so only the visible
        // points are ordered.
        Collections.sort(result);

        return result;
    }

    public List<ServiceArea> findAreas() {
        // Keyed by area id so each area appears once. The first service point met for an id
        // supplies the area's name and sort order, and later points with other values for that id
        // are ignored.
        Map<Long, ServiceArea> result = new HashMap<>();
        for (ServicePoint servicePoint : findAll()) {
            Long areaId = servicePoint.getServiceAreaId();
            // Points without an area contribute no area.
            if (areaId == null) continue;

            if (!result.containsKey(areaId)) {
                ServiceArea area = new ServiceArea(areaId, servicePoint.getServiceAreaName(),
                        servicePoint.getServiceAreaSortOrder());
                result.put(areaId, area);
            }
        }

        // HashMap order is arbitrary, so the sort below sets the order by ServiceArea's natural
        // ordering. Unlike findByArea, no VIP filter is applied, so an area holding only VIP
        // points is still listed.
        ArrayList<ServiceArea> resultList = new ArrayList<>(result.values());

        Collections.sort(resultList);
        return resultList;
    }

    private List<ServicePoint> filterVip(List<ServicePoint> servicePoints) {
        // The permission is read from the signed-in user on every call, so a different user sees
        // their own result on the next query. When the user may see VIP points, the list passed in
        // is returned as is, not copied.
        if (PosApplication.getInstance().getSignedInUser().isCanWorkWithVipServicePoints()) {
            return servicePoints;
        } else {
            return removeVipServicePoints(servicePoints);
        }
    }

    private List<ServicePoint> removeVipServicePoints(List<ServicePoint> servicePoints) {
        // Builds a new list in the input order that keeps only points whose vip flag is false,
        // e.g. [A, B(vip), C] gives [A, C].
        List<ServicePoint> result = new ArrayList<>();
        for (ServicePoint servicePoint : servicePoints) {
            if (!servicePoint.isVip()) result.add(servicePoint);
        }
        return result;
    }

    public Map<String, ServicePoint> getServicePointsByName() {
        // Keys are names flattened by StringUtils.toSingleLine. When two points map to the same
        // key, the later one in findAll order replaces the earlier. VIP points are included here.
        Map<String, ServicePoint> names = new HashMap<>();
        for (ServicePoint servicePoint : findAll()) {
            names.put(StringUtils.toSingleLine(servicePoint.getName()), servicePoint);
        }
        return names;
    }

}
