/*
 * Lets the user pick a city from a two-level list and sends the choice back to the calling
 * activity. onCreate reads a GBK-encoded JSON array from the app's assets. It splits the entries
 * into top-level provinces (parent_id 0) and per-province city lists keyed by parent id, sorts the
 * provinces and hands both to the expandable list adapter. Tapping a city puts its RankItem in the
 * result intent under the "cityId" extra and closes the screen.
 */
package com.galmeto.meshow.main.mynamecard;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.meshow.R;
import com.galmeto.meshow.model.RankItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySetter extends ExpandableListActivity {
    private ArrayList provinces;
    private HashMap citiesByProvince;
    private CityListAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_namecard_city_setter);
        ((TextView) this.findViewById(R.id.kk_title_text))
                .setText(R.string.kk_city_set);
        ImageView left_bt = ((ImageView) this.findViewById(R.id.left_bt));
        left_bt.setImageResource(R.drawable.kk_title_back);
        left_bt.setOnClickListener(new BackClickListener(this));
        this.findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        // 初始化省份数据及城市数据
        provinces = new ArrayList();
        citiesByProvince = new HashMap();

        // This must run after both collections are created, because it adds to them directly.
        loadCityData();

        // 对省份数据排序
        Collections.sort(provinces);

        cityAdapter = new CityListAdapter(this);
        // The adapter gets the sorted province list, but the cities inside each group stay in file
        // order.
        cityAdapter.setData(provinces, citiesByProvince);
        this.setListAdapter(cityAdapter);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // On teardown the adapter and both collections are emptied and the references are dropped.
        if(cityAdapter != null){
            cityAdapter.clear();
        }
        cityAdapter = null;
        if(provinces != null){
            provinces.clear();
        }
        provinces = null;
        if(citiesByProvince != null){
            citiesByProvince.clear();
        }
        citiesByProvince = null;
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        Intent it = new Intent();
        // Each child view's tag must be the RankItem for that city. MyNameCardEdit reads its rank
        // as the city id.
        RankItem city = (RankItem) v.getTag();
        
        it.putExtra("cityId", city);
        setResult(Activity.RESULT_OK, it);
        // finish runs before the super call. The result set above is delivered to the caller when
        // the activity closes.
        this.finish();
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    private void loadCityData() {
        String content = readCityFile();
        try {
            JSONArray jsonArray = new JSONArray(content);
            JSONObject object;
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                object = (JSONObject) jsonArray.get(i);
                int id = object.getInt("id");
                int pId = object.getInt("parent_id");
                String name = object.getString("name");
                RankItem item = new RankItem(id, pId, name);
                // Entries with parent_id 0 are provinces, and any other entry is a city filed
                // under its parent's id. For example, id 5 with parent_id 2 goes into the list for
                // key 2, and that list is created on first use.
                if (pId != 0) {
                    if (citiesByProvince.get(pId) == null) {
                        citiesByProvince.put(pId, new ArrayList());
                    }
                    ((ArrayList) citiesByProvince.get(pId)).add(item);
                } else {
                    provinces.add(item);
                }
            }

        } catch (JSONException e) {
            // A malformed entry stops the loop. The exception is logged, and entries read before
            // it stay in the collections.
            e.printStackTrace();
        }
    }

    private String readCityFile() {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = this.getResources().getAssets().open("kktv/city.dat");
            // The whole asset is read into one buffer sized by available() and decoded as GBK. Any
            // failure is logged, and the method returns whatever text was appended before it.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            sb.append(new String(buffer, "gbk"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
