/*
 * Shows a list of cities sorted by pinyin initial and returns the tapped city to the caller.
 * initData sets up the adapter, then posts a task to the activity's handler. That task reads the
 * city.json asset into cityJson and queues MSG_LOAD_CITIES. Handling that message parses the JSON
 * with Gson, tags and sorts the cities, and gives them to the adapter. Tapping a row puts that
 * City under EXTRA_CITY with result code PrefectInfoActivity.RESULT_CITY and finishes.
 */
package com.torvofen.app.activity.user;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvofen.app.R;
import com.torvofen.app.adapter.CityAdapter;
import com.torvofen.app.base.BaseActivity;
import com.torvofen.app.bean.City;
import com.torvofen.app.util.PinyinConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Key under which the chosen City travels in the result intent. Readers of the result must use
     * the same key.
     */
    public static String EXTRA_CITY = "city";

    StickyListHeadersListView listView;
    LinearLayout backButton;
    TextView titleView;
    List<City> cities;
    String cityJson;
    private final String fileName = "city.json";
    /**
     * The only message handleMessage acts on; any other what value is ignored.
     */
    private final int MSG_LOAD_CITIES = 1;
    private final int MSG_RESERVED = 2;

    CityAdapter adapter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_city);
        // titleView and backButton are used right after setContentView, so they must already be
        // bound by then.
        titleView.setText("选择城市");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPreInit() {

    }

    @Override
    public void initData() {
        cities = new ArrayList<>();
        adapter = new CityAdapter(this);
        listView.setAdapter(adapter);
        // Posting defers the asset read until after initData returns. The read and the message
        // send run together on the handler's thread, and parsing follows as a separately queued
        // step.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadCityJson();
                // cityJson is assigned before this message is queued, so the handler always parses
                // the completed text.
                handler.sendEmptyMessage(MSG_LOAD_CITIES);
            }
        });
    }

    private void loadCityJson() {
        cityJson = readAssetText(fileName);
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    /**
     * 解析JSON
     */
    private List<City> parseCities(String cityJson) {
        Type type = new TypeToken<List<City>>() {
        }.getType();
        Gson gson = new Gson();
        // When readAssetText returns empty text, as it does after an IOException, Gson yields null
        // rather than an empty list.
        return gson.fromJson(cityJson, type);
    }

    /**
     * 按拼音排序
     */
    private void sortByPinyin(List<City> cities) {
        for (City city : cities) {
            String pinyin = PinyinConverter.toPinyin(city.getCity());
            // Only the first letter of the uppercased pinyin is kept; a pinyin of "beijing" is
            // stored as 'B'.
            city.setPinyin(pinyin.toUpperCase().charAt(0));
        }
        // Cities are ordered by that initial alone. Collections.sort is stable, so cities sharing
        // a letter keep their order from the JSON.
        Collections.sort(cities, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareCities((City) o1, (City) o2);
            }

            public int compareCities(City city1, City city2) {
                // Three-way comparison of the char initials: 'A' against 'B' gives -1, and equal
                // letters give 0.
                return city1.getPinyin() > city2.getPinyin() ? 1 : (city1.getPinyin() < city2.getPinyin() ? -1 : 0);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_CITIES:
                    cities = parseCities(cityJson);
                    sortByPinyin(cities);
                    adapter.setCities(cities);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The cast assumes the list's items are City objects, and putExtra requires City to be
        // Serializable or Parcelable.
        intent.putExtra(EXTRA_CITY, (City) listView.getItemAtPosition(position));
        setResult(PrefectInfoActivity.RESULT_CITY, intent);
        finish();
    }

    /**
     * 读取assets目录下的文件转化为String
     */
    public String readAssetText(String fileName) {
        StringBuilder text = new StringBuilder();
        AssetManager manager = getAssets();
        // try-with-resources closes the reader even when reading fails partway.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open(fileName)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks and none are added back, so the result is the file's
                // lines joined end to end.
                text.append(line);
            }
        } catch (IOException e) {
            // The trace is printed, and whatever was read, possibly nothing, is returned.
            e.printStackTrace();
        }
        return text.toString();
    }
}
