/*
 * Lets the user pick a service point and hands its id back to the launching activity, along with
 * the order entry that arrived in the POS_ORDER_ENTRY extra. onCreate loads the service areas
 * once. With two or more areas, an area grid is shown, and tapping an area reloads the shared
 * point adapter with that area's points. With fewer, the area grid is hidden and every point is
 * listed. In single-grid mode the two grids take turns on screen: an area tap swaps to points and
 * shows the back button, and backToServiceAreas swaps back.
 */
package si.quasara.androidpos.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.Collections;
import java.util.List;

import si.quasara.android.commons.gui.PosGridAdapter;
import si.quasara.android.commons.gui.PosGridView;
import si.quasara.androidpos.PosApplication;
import si.quasara.androidpos.R;
import si.quasara.androidpos.data.ServiceArea;
import si.quasara.androidpos.data.ServicePoint;
import si.quasara.androidpos.data.db.ServicePointEntityManager;

public class ServicePointActivity extends Activity {

    /**
     * Key of a serializable extra read from the launching intent and copied unchanged into the
     * result under RESULT_ORDER_POS_ENTRY.
     */
    public static final String POS_ORDER_ENTRY = "posOrderEntry";

    public static final String RESULT_SERVICE_POINT_ID = "ServicePointId";
    public static final String RESULT_ORDER_POS_ENTRY = "ServicePointOrderPosEntry";

    /**
     * Resolved when the activity object is constructed, before onCreate, so the application
     * instance and its storage manager must already be available.
     */
    private final ServicePointEntityManager servicePointEntityManager =
                PosApplication.getInstance().getTransientStorageManager().getServicePointEntityManager();

    private PosGridView servicePointsGridView;
    private PosGridView serviceAreasGridView;
    private Button backToServiceAreasButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_points);
        this.setTitle(R.string.selectServicePoint);
        setRequestedOrientation(PosApplication.getInstance().getDesiredOrientation());

        final List<ServiceArea> serviceAreas = servicePointEntityManager.findAreas();
        // One area counts as none: with exactly one area the area grid is hidden and the point
        // grid is filled by findAll, not by that area.
        final boolean areServiceAreasVisible = serviceAreas.size() > 1;
        // The single-grid setting only matters when the area grid is shown, so with zero or one
        // area this flag is false.
        boolean singleGridViewServicePointSelection = areServiceAreasVisible && PosApplication.getInstance().isSingleGridViewServicePointSelection();

        backToServiceAreasButton = findViewById(R.id.back_to_service_areas_button);
        servicePointsGridView = findViewById(R.id.service_points_grid_view);
        serviceAreasGridView = findViewById(R.id.service_areas_grid_view);

        PosGridAdapter<ServicePoint> servicePointPosGridAdapter = getServicePointPosGridAdapter(serviceAreas, areServiceAreasVisible);
        servicePointsGridView.setAdapter(servicePointPosGridAdapter);
        // In single-grid mode the area grid comes first, and points appear only after an area is
        // tapped.
        if(singleGridViewServicePointSelection) servicePointsGridView.setVisibility(View.GONE);
        backToServiceAreasButton.setVisibility(View.GONE);

        servicePointsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(RESULT_SERVICE_POINT_ID, id);
                data.putExtra(RESULT_ORDER_POS_ENTRY, getIntent().getSerializableExtra(POS_ORDER_ENTRY));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        if (areServiceAreasVisible) {
            final PosGridAdapter<ServiceArea> serviceAreaPosGridAdapter = new PosGridAdapter<ServiceArea>(this) {
                @Override
                public List<ServiceArea> fillList() {
                    return serviceAreas;
                }
            };
            serviceAreasGridView.setAdapter(serviceAreaPosGridAdapter);
            serviceAreasGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The area's item id is boxed and passed to findByArea; the list replaces the
                    // grid contents as returned, without the sort that fillList applies.
                    servicePointPosGridAdapter.reload(servicePointEntityManager.findByArea(Long.valueOf(id)));
                    if(singleGridViewServicePointSelection) {
                        backToServiceAreasButton.setVisibility(View.VISIBLE);
                        servicePointsGridView.setVisibility(View.VISIBLE);
                        serviceAreasGridView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            serviceAreasGridView.setVisibility(View.GONE);
        }
    }

    private PosGridAdapter<ServicePoint> getServicePointPosGridAdapter(final List<ServiceArea> serviceAreas, final boolean areServiceAreasVisible) {
        return new PosGridAdapter<ServicePoint>(this) {
            @Override
            public List<ServicePoint> fillList() {
                // get(0) is reached only when areServiceAreasVisible is true, meaning the list
                // holds at least two areas, so the grid first shows the first area's points.
                List<ServicePoint> servicePoints = areServiceAreasVisible
                        ? servicePointEntityManager.findByArea(serviceAreas.get(0))
                        : servicePointEntityManager.findAll();
                // Sorts the returned list in place by ServicePoint's natural order.
                Collections.sort(servicePoints);
                return servicePoints;
            }
        };
    }

    /**
     * Undoes the swap made by an area tap in single-grid mode, leaving the area grid alone on
     * screen.
     */
    public void backToServiceAreas(View view) {
        backToServiceAreasButton.setVisibility(View.GONE);
        servicePointsGridView.setVisibility(View.GONE);
        serviceAreasGridView.setVisibility(View.VISIBLE);
    }
}
