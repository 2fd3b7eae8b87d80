/*
 * Lets the user pick a place near a coordinate and returns it to the calling screen. The
 * coordinate comes from intent extras when "outside" is set; otherwise it comes from the first
 * Baidu location fix. A paged AMap category search within 1000 m then fills the main list, and
 * each pull-up fetches the next page. A keyword overlay runs a Baidu nearby search. When that
 * search finds nothing, it offers a form for creating a custom place. showType records which of
 * these three modes is active and routes list clicks and search replies. Each exit puts
 * "checkaddr", and sometimes province and city, into a RESULT_OK intent and pops the activity
 * through the app router.
 */
package com.fenvotro.discovery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.rendafen.yuezan.R;
import com.fenvotro.common.LoadingDialog;
import com.fenvotro.core.AppManager;
import com.fenvotro.core.LocationHelper2;
import com.fenvotro.core.LocationInfo;
import com.fenvotro.yuezan.BaseStatusBarActivity;
import com.maxwin.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import cuneyt.example.com.gifview.Utils.GifView;

public class NearbyLocationActivity extends BaseStatusBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, PoiSearch.OnPoiSearchListener, BDLocationListener, OnGetPoiSearchResultListener,XListView.IXListViewListener
{
    /**
     * Screen mode: normal is the nearby list, search is the keyword overlay and edit is the
     * create-place form. onItemClick and onGetPoiResult branch on it.
     */
    private static enum ShowType
    {
        show_type_normal,
        show_type_search,
        show_type_edit;
    }

    public static final String logTag = NearbyLocationActivity.class.getSimpleName();

    private Button backButton = null;
    private Button searchButton = null;
    private XListView resultList = null;
    private GifView loadingGif = null;
    private RelativeLayout loadingLayout = null;
    private PlaceAdapter nearbyAdapter = null;
    private PoiSearch poiSearch = null;
    private PoiSearch.Query poiQuery = null;

    /**
     * Center for both searches. It is taken from the intent extras (0.0 when absent) and replaced
     * by the location fix when not outside.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * When true, the caller supplies the coordinate and no location fix is requested, so
     * currentLocation stays null.
     */
    private boolean outside = false;
    /**
     * Set when an AMap page reply arrives. onLoadMore only sends a request while it is true, so at
     * most one page request is pending.
     */
    private boolean loadMoreReady = false;
    private LocationHelper2 locationHelper = null;

    private ShowType showType = ShowType.show_type_normal;

    private LinearLayout searchLayout = null;
    private EditText searchEdit = null;
    private TextView searchCancel = null;
    private ListView searchList = null;
    private View searchMask = null;
    private PlaceAdapter searchAdapter = null;
    /**
     * Set only by onReceiveLocation. The province and city put into results come from it and are
     * null without a fix.
     */
    private LocationInfo currentLocation = null;
    private LinearLayout createLayout = null;
    private TextView createCancel = null;
    private Button createSure = null;
    private EditText provinceEdit = null;
    private EditText cityEdit = null;
    private EditText addressEdit = null;
    /**
     * Value returned under "checkaddr": null until a row is picked, "notshow" for the first row,
     * otherwise the picked place name.
     */
    private String checkAddr = null;
    private LoadingDialog progressDialog = null;
    private com.baidu.mapapi.search.poi.PoiSearch baiduPoiSearch = null;

    /**
     * Next AMap page to request. It starts at 0 and advances only on a successful reply, so a
     * failed page is asked for again.
     */
    private int pageIndex = 0;
    private int pageSize = 20;

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_location_layout);

        Intent currentIntent = getIntent();
        outside = currentIntent.getBooleanExtra("outside", false);
        latitude = currentIntent.getDoubleExtra("latitude", 0.0);
        longitude = currentIntent.getDoubleExtra("longitude", 0.0);

        this.backButton = (Button)this.findViewById(R.id.nearby_location_title_back);
        this.backButton.setOnClickListener(this);
        this.searchButton = (Button)this.findViewById(R.id.nearby_location_title_search);
        this.searchButton.setOnClickListener(this);

        this.resultList = (XListView)this.findViewById(R.id.nearby_location_listview);
        if (Build.VERSION.SDK_INT >= 9)
        {
            this.resultList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Refresh is off, and onRefresh just stops the header. Pull-up loading is switched on
        // later by onPoiSearched when more pages exist.
        this.resultList.setPullRefreshEnable(false);
        this.resultList.setXListViewListener(this);
        this.resultList.setOnItemClickListener(this);
        this.nearbyAdapter = new PlaceAdapter();
        this.nearbyAdapter.activity = this;
        this.resultList.setAdapter(this.nearbyAdapter);

        this.loadingGif = (GifView)this.findViewById(R.id.gif_loading);
        this.loadingLayout = (RelativeLayout)findViewById(R.id.xdloadinglayout);
        // The loading animation stays up and the list stays invisible until the first AMap reply
        // hides them.
        this.loadingGif.setVisibility(View.VISIBLE);
        this.loadingLayout.setOnClickListener(this);
        this.loadingLayout.setClickable(false);
        this.resultList.setVisibility(View.INVISIBLE);

        this.locationHelper = new LocationHelper2(this);
        this.locationHelper.init();
        if (!outside)
        {
            //将当前activity 设置为定位回调的接收界面，这样定位回调将被转到该函数，开始定位，
            this.locationHelper.startLocation(this);
        }
        else
        {
            // With a caller-supplied coordinate the search starts at once, with no location fix.
            this.searchNearbyPois();
        }

        this.searchLayout = (LinearLayout)this.findViewById(R.id.search_layout);
        this.searchCancel = (TextView)this.findViewById(R.id.search_cancel);
        this.searchCancel.setOnClickListener(this);
        this.searchEdit = (EditText)this.findViewById(R.id.seatch_edittext);
        this.searchList = (ListView)this.findViewById(R.id.search_location_listview);
        this.searchMask = this.findViewById(R.id.search_location_mask);
        this.searchMask.setOnClickListener(this);
        this.searchAdapter = new PlaceAdapter();
        this.searchAdapter.activity = this;
        this.searchAdapter.searchMode = true;
        // The search overlay starts hidden; showSearch opens it.
        this.searchLayout.setVisibility(View.GONE);
        this.searchEdit.setOnEditorActionListener(this);
        this.searchList.setOnItemClickListener(this);
        this.searchList.setAdapter(this.searchAdapter);

        this.createLayout = (LinearLayout)findViewById(R.id.create_layout);
        this.createCancel = (TextView)findViewById(R.id.create_cancel);
        this.createCancel.setOnClickListener(this);
        this.createSure = (Button)findViewById(R.id.create_positon_sure);
        this.createSure.setOnClickListener(this);
        this.provinceEdit = (EditText)findViewById(R.id.shengfen_edit_text);
        this.cityEdit = (EditText)findViewById(R.id.city_edit_text);
        this.addressEdit = (EditText)findViewById(R.id.position_edit_text);

        // Registered with the app router; the exit paths below leave through its popActivity
        // rather than finish.
        AppManager.getInstance().getAppRouter().addActivity(NearbyLocationActivity.this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("NearbyLocation");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("NearbyLocation");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops location updates and releases any Baidu searcher still held from a keyword search.
        this.locationHelper.stopLocation(this);
        if (this.baiduPoiSearch != null)
        {
            this.baiduPoiSearch.destroy();
            this.baiduPoiSearch = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key returns checkAddr with RESULT_OK even when nothing was picked (null) and
        // consumes the event; other keys get default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.putExtra("checkaddr", this.checkAddr);
            this.setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.nearby_location_title_back)
        {
            Intent intent = new Intent();
            intent.putExtra("checkaddr", this.checkAddr);
            this.setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
        }
        else if (v.getId() == R.id.nearby_location_title_search)
        {
            this.showSearch();
        }
        else if (v.getId() == R.id.search_cancel)
        {
            this.hideSearch();
        }
        else if (v.getId() == R.id.search_location_mask)
        {
            this.hideSearch();
        }
        else if (v.getId() == R.id.create_cancel)
        {
            this.hideCreate();
        }
        else if (v.getId() == R.id.create_positon_sure)
        {
            String province = this.provinceEdit.getText().toString();
            String city = this.cityEdit.getText().toString();
            String addr = this.addressEdit.getText().toString();

            // All three fields must be non-empty. For example, a blank city shows a toast and
            // keeps the form open.
            if (province.length() == 0 || city.length() == 0 || addr.length() == 0)
            {
                Toast.makeText(this, "信息不能空", 0).show();
            }
            else
            {
                Intent intent = new Intent();
                // A created place returns the typed address, province and city, not values from
                // the location fix.
                intent.putExtra("checkaddr", addr);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                this.setResult(RESULT_OK, intent);
                AppManager.getInstance().getAppRouter().popActivity();
            }
        }
    }

    private void showSearch()
    {
        // Clears the old keyword and hides the previous results until a new search completes, then
        // toggles the soft keyboard.
        this.showType = ShowType.show_type_search;
        this.searchLayout.setVisibility(View.VISIBLE);
        this.searchEdit.setText("");
        this.searchEdit.requestFocus();
        this.searchList.setVisibility(View.GONE);
        this.searchEdit.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) this.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        this.nearbyAdapter.selectionEnabled = true;
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult)
    {
        // Replies that arrive after the overlay has closed are ignored, because hideSearch has
        // already reset showType.
        if (this.showType == ShowType.show_type_search)
        {
            this.searchAdapter.places.clear();
            if (poiResult.error == SearchResult.ERRORNO.NO_ERROR)
            {
                for (PoiInfo info : poiResult.getAllPoi())
                {
                    PlaceItem item = new PlaceItem();
                    item.address = info.address;
                    item.name = info.name;
                    this.searchAdapter.places.add(item);
                    Log.i(logTag, "name:" + info.name);
                    Log.i(logTag, "address:" + info.address);
                }
            }

            // No hits or a search error gives one placeholder row of type 1 that carries the
            // keyword. Tapping it opens the create form prefilled with that keyword.
            if (this.searchAdapter.places.size() == 0)
            {
                PlaceItem item = new PlaceItem();
                item.address = "创建新的位置:" + this.searchEdit.getText().toString();
                item.name = "没有找到位置 >_<|||";
                item.keyword = this.searchEdit.getText().toString();
                item.type = 1;
                this.searchAdapter.places.add(item);
            }

            this.searchAdapter.notifyDataSetChanged();
            this.searchList.setVisibility(View.VISIBLE);
            this.searchEdit.setEnabled(true);

            // Closes the dialog opened by onEditorAction; input was re-enabled just above, so
            // another keyword can be searched.
            if (this.progressDialog != null)
            {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult)
    {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean result = false;
        Log.i(logTag, "onEditorAction:" + actionId);
        // Only editor action 3 starts a search. Other actions return false, so the system handles
        // them.
        if (actionId == 3)
        {
            Log.i(logTag, "start search");
            String keyword = this.searchEdit.getText().toString();
            // An empty keyword consumes the action without sending a search.
            if (keyword.length() == 0)
            {
                result = true;
            }
            else
            {
                if (this.showType == ShowType.show_type_search)
                {
                    // A new Baidu searcher is made per query and replaces the earlier one; hideSearch
                    // and onDestroy destroy it. Only the first page is fetched: up to 50 results
                    // within 1000 m.
                    if (this.baiduPoiSearch != null)
                    {
                        this.baiduPoiSearch.destroy();
                    }
                    this.baiduPoiSearch = com.baidu.mapapi.search.poi.PoiSearch.newInstance();
                    this.baiduPoiSearch.setOnGetPoiSearchResultListener(this);
                    PoiNearbySearchOption option = new PoiNearbySearchOption().pageCapacity(50).radius(1000);
                    option.location(new LatLng(this.latitude, this.longitude)).keyword(keyword).pageNum(0);
                    this.baiduPoiSearch.searchNearby(option);
                    if (this.progressDialog != null)
                    {
                        this.progressDialog.dismiss();
                    }
                    this.progressDialog = new LoadingDialog(this);
                    this.progressDialog.setLoadingText("正在搜索...");
                    this.progressDialog.show();
                    // The field stays disabled until onGetPoiResult re-enables it, which blocks a
                    // second query while one is pending.
                    this.searchEdit.setEnabled(false);
                }
            }
        }
        return result;
    }

    private void hideSearch()
    {
        // Resetting showType first makes onGetPoiResult drop any late reply for this overlay.
        this.showType = ShowType.show_type_normal;
        this.searchLayout.setVisibility(View.GONE);
        this.searchEdit.setText("");
        this.searchEdit.clearFocus();
        this.searchList.setVisibility(View.GONE);
        if (this.baiduPoiSearch != null)
        {
            this.baiduPoiSearch.destroy();
            this.baiduPoiSearch = null;
        }
        InputMethodManager imm = (InputMethodManager) this.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
        // Turns off the main adapter's selection flag that showSearch turned on.
        this.nearbyAdapter.selectionEnabled = false;
    }

    private void searchNearbyPois()
    {
        // The stored coordinate is treated as Baidu coordinates and converted before the AMap
        // search. The Baidu keyword search in onEditorAction uses it unconverted.
        CoordinateConverter convert = new CoordinateConverter();
        convert.from(CoordinateConverter.CoordType.BAIDU);
        convert.coord(new com.amap.api.maps2d.model.LatLng(latitude, longitude));
        com.amap.api.maps2d.model.LatLng geoPoint = convert.convert();

        // Blank keyword and city with fixed categories; pages hold 20 items and start at
        // pageIndex.
        poiQuery = new PoiSearch.Query("", "生活服务|餐饮服务|商务住宅|风景名胜", "");
        poiQuery.setPageSize(this.pageSize);
        poiQuery.setPageNum(this.pageIndex);
        poiSearch = new PoiSearch(this, poiQuery);
        // Limits results to 1000 m around the converted point.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(geoPoint.latitude, geoPoint.longitude), 1000));
        poiSearch.setOnPoiSearchListener(this);
        // The reply arrives in onPoiSearched. onLoadMore reuses this poiSearch and poiQuery with
        // only the page number changed.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onReceiveLocation(BDLocation location)
    {
        // Only the first fix is used: location stops right away and one nearby search starts from
        // that point.
        this.currentLocation = this.locationHelper.toLocationInfo(location);

        this.locationHelper.stopLocation(this);
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        this.searchNearbyPois();
    }

    @Override
    public void onPoiSearched(com.amap.api.services.poisearch.PoiResult result, int code)
    {
        // The first reply, whether it succeeds or fails, hides the loading view and shows the
        // list. Nulling the fields keeps this from running again.
        if (this.loadingLayout != null)
        {
            this.loadingLayout.setVisibility(View.GONE);
            this.loadingGif.setVisibility(View.INVISIBLE);
            this.loadingGif.setPaused(true);
            this.loadingLayout = null;
            this.loadingGif = null;

            this.resultList.setVisibility(View.VISIBLE);
        }

        // Only code 0 appends rows. Other codes still reach the reset of the load-more state
        // below.
        if (code == 0)
        {
            for(int j = 0;j < result.getPois().size();j++)
            {
                PoiItem item = result.getPois().get(j);
                Log.i("poi_debug", "name:" + item.getTitle());
                Log.i("poi_debug", "address:" + item.getSnippet());
                Log.i("poi_debug", "distance:" + item.getDistance() + "米");

                PlaceItem place = new PlaceItem();
                place.distance = item.getDistance();
                place.address = item.getSnippet();
                place.name = item.getTitle();
                this.nearbyAdapter.places.add(place);
            }
            this.nearbyAdapter.notifyDataSetChanged();
            this.pageIndex++;
            Log.i("poi_debug", "pagecount:" + result.getPageCount());
            // Example: with a page count of 3, after page 0 pageIndex is 1 and 3 > 1 enables
            // pull-up; after page 2 pageIndex is 3 and pull-up is disabled.
            if (result.getPageCount() > this.pageIndex)
            {
                this.resultList.setPullLoadEnable(true);
            }
            else
            {
                this.resultList.setPullLoadEnable(false);
            }
        }
        // Set after success and after failure, so pulling again after a failed page retries the
        // same pageIndex.
        this.loadMoreReady = true;
        this.resultList.stopLoadMore();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int code)
    {

    }

    @Override
    public void onRefresh()
    {
        this.resultList.stopRefresh();
    }

    @Override
    public void onLoadMore()
    {
        // A pull while a page is still pending, or before the first reply, only stops the footer
        // animation.
        if (this.loadMoreReady)
        {
            Log.i("poi_debug", "onLoadMore pageIndex:" + this.pageIndex);
            this.poiQuery.setPageNum(this.pageIndex);
            this.poiSearch.searchPOIAsyn();
            this.loadMoreReady = false;
        }
        else
        {
            this.resultList.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Log.i(logTag, "onItemClick mShowType:" + this.showType);
        if (this.showType == ShowType.show_type_normal)
        {
            // Main-list positions are offset: position 1 returns "notshow", and position i from 2
            // up reads places[i - 2]. For example, tapping position 4 returns places[2].name.
            if (i - 1 == 0)
            {
                this.checkAddr = "notshow";
            }
            else
            {
                PlaceItem item = this.nearbyAdapter.places.get(i - 1 - 1);
                this.checkAddr = item.name;
            }

            Intent intent = new Intent();
            intent.putExtra("checkaddr", this.checkAddr);
            // no location is received when the activity was started with "outside"
            intent.putExtra("province", this.currentLocation != null ? this.currentLocation.province : null);
            intent.putExtra("city", this.currentLocation != null ? this.currentLocation.city : null);
            this.setResult(RESULT_OK, intent);
            AppManager.getInstance().getAppRouter().popActivity();
        }
        else if (this.showType == ShowType.show_type_search)
        {
            // No offset is applied to the search list, so position i reads places[i] directly.
            PlaceItem item = this.searchAdapter.places.get(i);
            if (item.type == 1)
            {
                // hideSearch sets normal mode and showCreate then sets edit mode, in which list
                // clicks do nothing.
                this.hideSearch();
                Log.i(logTag, "create position");
                this.showCreate(item.keyword);
            }
            else
            {
                this.checkAddr = item.name;
                Intent intent = new Intent();
                intent.putExtra("checkaddr", this.checkAddr);
                intent.putExtra("province", this.currentLocation != null ? this.currentLocation.province : null);
                intent.putExtra("city", this.currentLocation != null ? this.currentLocation.city : null);
                this.setResult(RESULT_OK, intent);
                AppManager.getInstance().getAppRouter().popActivity();
            }
        }
    }

    private void showCreate(String address)
    {
        this.showType = ShowType.show_type_edit;
        this.createLayout.setVisibility(View.VISIBLE);
        this.addressEdit.requestFocus();
        // Province and city are prefilled only when a location fix was received; otherwise the
        // user types them.
        if (this.currentLocation != null)
        {
            this.provinceEdit.setText(this.currentLocation.province);
            this.cityEdit.setText(this.currentLocation.city);
        }

        if (address != null)
        {
            this.addressEdit.setText(address);
            this.addressEdit.setSelection(address.length());
        }
        else
        {
            this.addressEdit.setText("");
        }

        InputMethodManager imm = (InputMethodManager) this.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        this.nearbyAdapter.selectionEnabled = true;
    }

    private void hideCreate()
    {
        // Returns to normal mode and hides the keyboard using the search field's window token.
        this.showType = ShowType.show_type_normal;
        this.createLayout.setVisibility(View.GONE);
        this.addressEdit.clearFocus();
        this.provinceEdit.clearFocus();
        this.cityEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
        this.nearbyAdapter.selectionEnabled = false;
    }
}
