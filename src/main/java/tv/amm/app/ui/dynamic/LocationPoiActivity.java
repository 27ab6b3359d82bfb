/*
 * Lets the user pick a place near their position: one location fix is requested, then paged nearby
 * keyword searches run around its coordinates, and the results fill a single-choice list whose
 * chosen entry is returned as the activity result. The first fix stores place name, city and
 * coordinates and starts the first search. Later, each text edit restarts the search at page 1
 * with the typed text, and scrolling to the end raises the page and repeats the same keyword. The
 * callbacks share page, mLocationAddress, searchList and selectedPosition. A page-1 result
 * rebuilds the list with its fixed leading rows, and later pages append to it.
 */
package tv.amm.app.ui.dynamic;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.permissionx.guolindev.PermissionX;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import tv.amm.app.R;
import tv.amm.app.TitleView;
import tv.amm.app.base.BaseActivity;
import tv.amm.app.data.entity.LocationPoiBean;
import tv.amm.app.data.vm.DynamicViewModel;

/**
 * The activity is its own location listener, so the fix requested in initLocation arrives in
 * onLocationChanged.
 */
public class LocationPoiActivity extends BaseActivity<DynamicViewModel> implements TencentLocationListener  {
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;

    private RecyclerView rvLocationDetail;
    private LocationPoiAdapter locationAdapter;
    private TitleView titleView;
    private EditText etSearch;

    /**
     * One-based page sent to the search. Each text edit resets it to 1, load-more raises it, and a
     * failed later page lowers it again.
     */
    private int page = 1;
    /**
     * Search keyword. It is set from the fix's place name and then from typed text, and load-more
     * reuses it so that later pages match the same query.
     */
    private String mLocationAddress;
    private double mLongitude;
    private double mLatitude;
    private String mCity;
    /**
     * Place passed in by the caller. When it is non-null, it is pinned into the page-1 rows as the
     * selected entry, and results whose title equals its address are skipped.
     */
    private LocationPoiBean locationInfo;
    /**
     * Backing rows for the adapter. It is changed in place and handed to setList after each
     * change, and both item clicks and confirm index into it by adapter position.
     */
    private List<LocationPoiBean> searchList = new ArrayList<>();
    /**
     * Row returned on confirm. It starts at 0, the first leading row, unless locationInfo moves
     * it.
     */
    private int selectedPosition;

    @Override
    public int getLayout() {
        return R.layout.activity_location_poi;
    }

    @Override
    public void initView() {
        getIntent().getStringExtra("city");
        locationInfo = getIntent().getParcelableExtra("locationInfo");

        rvLocationDetail = findViewById(R.id.rvLocationDetail);
        titleView = findViewById(R.id.titleView);
        etSearch = findViewById(R.id.etSearch);

        // Either fine or coarse permission is enough to locate. Otherwise both location permissions
        // are requested, and locating starts only if all of them are granted. If it is denied, the
        // coordinates stay 0,0 until something sets them.
        if (PermissionX.isGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION) || PermissionX.isGranted(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            initLocation();
        } else {
            PermissionX.init(this).permissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION).
                    request((allGranted, grantedList, deniedList) -> {
                        if (allGranted) {
                            initLocation();
                        }
                    });
        }

        initRecyclerView();
    }

    @Override
    public void liveData() {

    }

    /**
     * The fix is delivered on the main looper, so onLocationChanged can start a search that
     * updates views directly.
     */
    private void initLocation() {
        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setInterval(3000);
        locationManager.requestSingleFreshLocation(null, this, Looper.getMainLooper());
    }

    private void initRecyclerView() {
        rvLocationDetail.setLayoutManager(new LinearLayoutManager(this));
        locationAdapter = new LocationPoiAdapter();
        rvLocationDetail.setAdapter(locationAdapter);

        // When the list nears its end, onLoadMore raises page and searches the same keyword, so
        // the next result set is appended.
        locationAdapter.getLoadMoreModule().setAutoLoadMore(true);
        locationAdapter.getLoadMoreModule().setEnableLoadMore(true);
        locationAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                searchPoi(mLocationAddress);
            }
        });

        // Every row is deselected before the tapped one is selected, which leaves exactly one
        // flagged row; the whole list is then redrawn.
        locationAdapter.setOnItemClickListener(((adapter, view, position) -> {
            for (int i = 0; i < searchList.size(); i++) {
                searchList.get(i).setItemSelected(false);
            }
            searchList.get(position).setItemSelected(true);
            locationAdapter.notifyDataSetChanged();

            selectedPosition = position;
        }));

        // With no rows, confirm does nothing. Otherwise the selected row goes back under
        // "locationInfo" with RESULT_OK.
        titleView.setTvOptionClick(v -> {
            if (searchList.isEmpty()) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("locationInfo", searchList.get(selectedPosition));
            setResult(RESULT_OK, intent);
            finish();
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit starts a new query from page 1, so onSuccess rebuilds the list rather
                // than appending to it. An empty field is searched too.
                page = 1;
                mLocationAddress = s.toString();
                searchPoi(mLocationAddress);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /* 根据地址信息进行Poi点检索 (也可使用其他地址信息进行Poi检索) */
    protected void searchPoi(String address) {
        TencentSearch tencentSearch = new TencentSearch(this);
        // 范围检索参数
        SearchParam.Nearby nearby = new SearchParam.Nearby()
                .point(new LatLng(mLatitude, mLongitude))
                .autoExtend(true)
                .r(1000);

        // 构造检索条件&发起检索
        SearchParam searchParam = new SearchParam(address, nearby);
        // At 20 results per page, page 3 asks for results 41 to 60 within 1000 m of the stored
        // coordinates.
        searchParam.pageIndex(page);
        searchParam.pageSize(20);
        tencentSearch.search(searchParam, new HttpResponseListener<com.tencent.lbssearch.httpresponse.BaseObject>() {
            // 检索成功时，返回SearchResultObject类型对象
            @Override
            public void onSuccess(int statusCode, com.tencent.lbssearch.httpresponse.BaseObject baseObject) {
                if (baseObject == null) {
                    return;
                }
                SearchResultObject object = (SearchResultObject) baseObject;
                if (object == null || object.data == null || object.data.isEmpty()) {
                    // No results on page 1 clears the list, with no leading rows, and resets the
                    // selection. On any page, loading is then marked as ended.
                    if (page == 1) {
                        searchList.clear();
                        selectedPosition = 0;
                        locationAdapter.setList(searchList);
                    }
                    locationAdapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    // Page 1 rebuilds the leading rows: the dismiss entry at index 0, the city
                    // with the fix coordinates if a city is known, then locationInfo, which takes
                    // the selection. For example, with a city the pinned place sits at index 2,
                    // and without one at index 1.
                    if (page == 1) {
                        searchList.clear();
                        searchList.add(new LocationPoiBean("", getString(R.string.location_dismiss), true, null, true));
                        if (!TextUtils.isEmpty(mCity)) {
                            searchList.add(new LocationPoiBean("", mCity, false, new LatLng(mLatitude, mLongitude), true));
                        }
                        if (locationInfo != null) {
                            selectedPosition = TextUtils.isEmpty(mCity) ? 1 : 2;
                            searchList.get(0).setItemSelected(false);
                            locationInfo.setItemSelected(true);
                            searchList.add(locationInfo);
                        }
                    }
                    // Results are added after the leading rows on page 1, or after the existing
                    // rows on later pages, each tagged with the current city.
                    for (int i = 0; i < object.data.size(); i++) {
                        SearchResultObject.SearchResultData data = object.data.get(i);
                        Log.v("SearchDemo", "title:" + data.title + ";" + data.address);
                        if (locationInfo != null) {
                            if (!locationInfo.getAddress().equals(data.title)) {
                                searchList.add(new LocationPoiBean(mCity, data.title, false, data.latLng, false));
                            }
                        } else {
                            searchList.add(new LocationPoiBean(mCity, data.title, false, data.latLng, false));
                        }
                    }
                    locationAdapter.setList(searchList);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), responseString, Toast.LENGTH_LONG).show();
                // The server message is shown. For a later page, page steps back so the next
                // load-more retries the same page. A page-1 failure leaves the list unchanged.
                if (page > 1) {
                    page--;
                    locationAdapter.getLoadMoreModule().loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int code, String reason) {
        // Only a successful fix stores the location and searches with its place name as the
        // keyword. Any other code leaves the list empty until the user types.
        if (code == TencentLocation.ERROR_OK) {
            mLocationAddress = tencentLocation.getName();
            mCity = tencentLocation.getCity();
            mLatitude = tencentLocation.getLatitude();
            mLongitude = tencentLocation.getLongitude();

            searchPoi(mLocationAddress);
        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

}
