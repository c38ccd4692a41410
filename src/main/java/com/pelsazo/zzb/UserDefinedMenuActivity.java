/*
 * Lets the user pick which drawer menu actions to keep, and saves that choice. The list shows the
 * latest cached menu, or the default menu when none is cached. It mixes category rows (type 0)
 * with checkable action rows (type 1). The saved customer selection marks which actions start
 * checked; when none is saved, the whole list is used. The activity and its adapter share one
 * customer list: as each row is bound, the adapter checks it and removes its item from that list,
 * so getCustomerData counts checked positions plus items never bound. The selection is saved as
 * JSON in onStop, and between onStart and onStop a preference listener swaps in a newer menu while
 * keeping the selection.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.util.JsonHelper;
import com.pelsazo.zzb.util.MenuDataCache;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserDefinedMenuActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Items shown, in order; ListView positions index this list, and onSharedPreferenceChanged
     * refills it in place so the adapter keeps the same reference.
     */
    private ArrayList<DrawerMenuAdapterData> mAdapterData;
    /**
     * Items that should show as checked but whose rows have not been bound yet; the same list
     * object goes to the adapter, which drains it in getView.
     */
    private ArrayList<DrawerMenuAdapterData> mCustomerData;
    private ListView mMenuListView;
    private CustomerMenuAdapter mAdapter;
    private SharedPreferences mSp;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_defined_menu);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mMenuListView = (ListView) findViewById(R.id.userdefined_lv);
        mAdapterData = getAdapterData();
        // A saved selection from the cache.
        mCustomerData = MenuDataCache.getInstence(this).getCustomerData();
        // An empty list counts as missing; copying every item, categories included, makes every
        // action row start checked.
        if(mCustomerData == null || mCustomerData.isEmpty()){
            //没有定制的菜单则用默认菜单进行初始化
            mCustomerData = new ArrayList<DrawerMenuAdapterData>();
            for(DrawerMenuAdapterData data : mAdapterData){
                mCustomerData.add(data);
            }
        }
        // Both lists are passed by reference, so changes made here later show through the adapter.
        mAdapter = new CustomerMenuAdapter(this, mAdapterData, mCustomerData);
        mMenuListView.setAdapter(mAdapter);

        // Kept so onStart and onStop register and unregister on the same preferences instance.
        mSp = PreferenceManager.getDefaultSharedPreferences(this);

        //刷新本地菜单缓存
        new LatestMenuSyncTask().execute(new Context[]{this});
    }

    @Override
    protected void onStart(){
        // Registered only while started, so menu updates that arrive while stopped are not applied
        // to this list.
        mSp.registerOnSharedPreferenceChangeListener(this);
        super.onStart();
    }


    @Override
    protected void onStop(){
        //保存数据至配置文件
        ArrayList<DrawerMenuAdapterData> customer = getCustomerData();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Stored as JSON under "menu_customer_data"; commit writes synchronously before the
        // activity finishes stopping.
        editor.putString("menu_customer_data", JsonHelper.convertObjToJson(customer));
        editor.commit();

        if(mSp != null){
            mSp.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onStop();
    }

    private ArrayList<DrawerMenuAdapterData> getAdapterData(){
        // Latest menu from the cache; null or empty falls back to the default menu.
        ArrayList<DrawerMenuAdapterData> result = MenuDataCache.getInstence(this).getLatestData();
        if(result == null || result.isEmpty()){
            result =  MenuDataCache.getInstence(this).getDefaultData();
        }

        return result;
    }

    /**
     * Builds the kept menu in display order. Each category is added on trial, and each action is
     * kept when its position is checked or it is still in mCustomerData because its row was never
     * bound. Categories left without actions are pruned by checkLastItem. Example: [CatA, a1,
     * CatB, b1] with a1 checked and b1 unchecked gives [CatA, a1, CatB], then the final prune
     * yields [CatA, a1].
     */
    private ArrayList<DrawerMenuAdapterData> getCustomerData(){
        //当前选中的item
        SparseBooleanArray checkedItems = mMenuListView.getCheckedItemPositions();
        ArrayList<DrawerMenuAdapterData> result = new ArrayList<DrawerMenuAdapterData>();

        int size = mAdapterData.size();
        for(int i=0; i<size; i++){
            DrawerMenuAdapterData data = mAdapterData.get(i);
            switch(data.getType()){
                case 0:
                    checkLastItem(result);
                    result.add(data);
                    break;
                case 1:
                    // indexOfKey is negative for positions the ListView never recorded, which
                    // counts as unchecked unless the item is still pending in mCustomerData.
                    int index = checkedItems.indexOfKey(i);
                    if((index >= 0 && checkedItems.valueAt(index))
                            || (mCustomerData == null ? false : mCustomerData.contains(data))){
                        result.add(data);
                    }
                    break;
            }
        }

        // Drops a trailing category when the last section kept no action.
        checkLastItem(result);
        return result;
    }

    /**
     * Looks only at the final element and removes it if it is a category. It must therefore run
     * before each new category is appended, so a category followed directly by another category is
     * dropped.
     */
    private void checkLastItem(ArrayList<DrawerMenuAdapterData> result){
        if(!result.isEmpty()){
            int lastIndex = result.size();
            DrawerMenuAdapterData last = result.get(lastIndex - 1);
            if(last.getType() == 0){
                result.remove(lastIndex - 1);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        // Only the latest-menu key is handled; other keys, such as the "menu_customer_data"
        // written in onStop before unregistering, are ignored.
        if(key.equals("menu_latest_data")){
            String data = sharedPreferences.getString("menu_latest_data", null);
            // Missing, unparseable or empty menu data leaves the current list untouched.
            if(data == null){
                return;
            }
            DrawerMenuData menudata = JsonHelper.convertToObject(data, DrawerMenuData.class);
            if(menudata == null){
                return;
            }
            ArrayList<DrawerMenuAdapterData> adapterdata = menudata.getAdapterData();
            if(adapterdata == null || adapterdata.isEmpty()){
                return;
            }
            // The current selection is carried over by item, since checked positions refer to the
            // old order.
            ArrayList<DrawerMenuAdapterData> selected = getCustomerData();
            // Refilled into the same list object the adapter holds, so the next binding pass
            // re-checks these items at their new positions.
            mCustomerData.clear();
            mCustomerData.addAll(selected);
            // Clearing the choices keeps old checked positions from landing on unrelated rows of
            // the new order.
            mMenuListView.clearChoices();
            mAdapterData.clear();
            mAdapterData.addAll(adapterdata);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes the activity; other items go to the default
        // handling.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates a category or action layout per row, and checks action rows whose item is in the
     * customer list.
     */
    public class CustomerMenuAdapter extends BaseAdapter {

        private Context mContext;
        private List<DrawerMenuAdapterData> mData;
        private List<DrawerMenuAdapterData> mCustomerData;
        private LayoutInflater mInflater;

        private static final String TAG = "DrawerMenuAdapter";

        private static final int ITEM_TYPE_CATEGORY = 0;
        private static final int ITEM_TYPE_ACTION = 1;
        private static final int ITEM_TYPE_COUNT = 2;

        public CustomerMenuAdapter(Context context, List<DrawerMenuAdapterData> data, List<DrawerMenuAdapterData> customerdata){
            mContext = context;
            mData = data;
            // With no selection list given, a copy of all items is used, so every action row
            // starts checked.
            mCustomerData = (customerdata == null && data != null)
                    ? new ArrayList<DrawerMenuAdapterData>(data) : customerdata;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public DrawerMenuAdapterData getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object viewHolder = null;
            int type = getItemViewType(position);
            if(convertView == null){
                switch(type){
                    case ITEM_TYPE_ACTION:
                        convertView = mInflater.inflate(R.layout.menu_select_item, null);
                        ViewActionHolder viewActionHolder = new ViewActionHolder();
                        viewActionHolder.menuContent = (TextView)convertView.findViewById(R.id.menu_title);
                        viewActionHolder.layout = (CheckableRelativeLayout) convertView.findViewById(R.id.customer_menu_layout);
                        convertView.setTag(viewActionHolder);
                        viewHolder = viewActionHolder;
                        break;
                    case ITEM_TYPE_CATEGORY:
                        convertView = mInflater.inflate(R.layout.customer_menu_item_category_layout, null);
                        ViewCategoryHolder viewCategoryHolder = new ViewCategoryHolder();
                        viewCategoryHolder.menuCategory = (TextView)convertView.findViewById(R.id.menu_category);
                        convertView.setTag(viewCategoryHolder);
                        viewHolder = viewCategoryHolder;
                        break;
                    default:
                        break;
                }

            }else{
                // Reused views carry the holder set in their tag when they were inflated.
                viewHolder = convertView.getTag();
            }
            DrawerMenuAdapterData data = mData.get(position);
            if(viewHolder instanceof ViewActionHolder){
                ViewActionHolder holder = (ViewActionHolder) viewHolder;
                holder.menuContent.setText(data.getTitle());
                // A null customer list checks every action row. A matching item is removed once
                // checked, so later rebinds leave the user's own check state alone, and
                // getCustomerData stops counting the item through the list.
                if(mCustomerData == null ? true : mCustomerData.contains(data)){
                    if(mCustomerData != null){
                        mCustomerData.remove(data);
                    }
                    holder.layout.setChecked(true);
                    // Assumes the parent is the ListView, because the check must be recorded in
                    // the list's checked positions for getCustomerData to see it.
                    ListView lv = (ListView)parent;
                    lv.setItemChecked(position, true);
                }
            } else if(viewHolder instanceof ViewCategoryHolder){
                ViewCategoryHolder holder = (ViewCategoryHolder) viewHolder;
                holder.menuCategory.setText(data.getTitle());
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so the ListView recycles category and action rows separately.
            return ITEM_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            DrawerMenuAdapterData data = mData == null ? null : mData.get(position);
            // Type 1 maps to action and type 0 to category; a null item or any other type falls
            // back to BaseAdapter's view type.
            int result = ITEM_TYPE_COUNT;
            if(data == null){
                result = super.getItemViewType(position);
            }else{
                switch(data.getType()){
                    case 1:
                        result = ITEM_TYPE_ACTION;
                        break;
                    case 0:
                        result = ITEM_TYPE_CATEGORY;
                        break;
                    default:
                        result = super.getItemViewType(position);
                }
            }
            return result;
        }

        public class ViewActionHolder{
            public TextView menuContent;
            private CheckableRelativeLayout layout;
        }

        public class ViewCategoryHolder{

            public TextView menuCategory;

        }

    }
}
