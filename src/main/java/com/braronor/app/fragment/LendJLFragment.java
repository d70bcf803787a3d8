/*
 * Shows the signed-in user's rental records in a list. onCreateView inflates the layout and calls
 * init, which reads uid and cid2 from the userInfo preferences and starts JList only when both are
 * non-empty. JList fetches and parses the records on a new thread and builds one map per record
 * into the listItems field. It reports the outcome to handler with a message: what 1 means the
 * list is ready, what 2 means there are no records. handler then installs a LendAdapter and hides
 * the jil_text_wu placeholder, or shows the placeholder when there are no records.
 */
package com.braronor.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braronor.app.R;
import com.braronor.app.adapter.LendAdapter;
import com.braronor.app.model.ChuZuJiL;
import com.braronor.app.net.URLParam;
import com.braronor.app.until.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LendJLFragment extends Fragment {
    View view;
    private ListView listView;
    private TextView jil;
    private String[] goodsNames=new String[]{"司机配备","送车服务","GPS导航","桌椅","挡风玻璃与轮胎保障","额外被子和2条浴巾","暖风机","冰敷器"};
    /**
     * One map per record, rebuilt on the worker thread by each successful JList and read by
     * handler in case 1; the keys are the ones set in the loop in JList.
     */
    private List<Map<String,Object>> listItems;
    private LendAdapter listViewAdapter;
    private String serverUrl;
    /**
     * Holds the last parsed response; its status and data fields decide which message JList sends.
     */
    ChuZuJiL chuzu ;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String uid;
    private String cid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lendjilu_fragment,container,false);
        listView = (ListView) view.findViewById(R.id.lend_list);
        init();
        return view;
    }
    //初始化
    private void init(){
        // A missing key comes back as "", so the empty checks below also cover values that were
        // never stored.
        sp = getActivity().getSharedPreferences("userInfo",getActivity().MODE_PRIVATE);
        Log.i("LendJLFragment", "LendJLFragment_sp=" + sp);
        uid = sp.getString("uid","");
        cid = sp.getString("cid2","");
        Log.i("LendJLFragment", "uid=" + uid);
        Log.i("LendJLFragment", "cid=" + cid);
        // If either id is empty, no request is made and jil is never looked up, so the list stays
        // empty.
        if(uid==null||cid==null||"".equals(uid)||"".equals(cid)){

        }else {
            Log.i("LendJLFragment", "LendJLFragment_uid=" + uid);
            Log.i("LendJLFragment", "LendJLFragment_cid=" + cid);
            // jil is looked up before the request starts because handler uses it in both case 1
            // and case 2.
            jil = (TextView) view.findViewById(R.id.jil_text_wu);
            JList(uid, cid);
        }
    }
    /**
     * Runs the request on a new thread, since Android refuses network calls on the main thread;
     * results reach the views only through handler.
     */
    public void JList(final String uid, final String cid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The message is obtained up front and sent at most once, in whichever branch
                    // matches the result.
                    Message message = handler.obtainMessage();
                    serverUrl = getResources().getString(R.string.serverUrl);
                    URLParam urlParam=new URLParam(null);
                    urlParam.addParam("uid",uid);
                    urlParam.addParam("cid",cid);
                    Log.i("LendJLFragment", "LendJLFragment_urlParam=" + urlParam);
                    String param=urlParam.getParams();
                    // The request URL is the serverUrl string resource, then "rentalrecord", then
                    // the parameter string built from uid and cid.
                    serverUrl+="rentalrecord"+param;
                    Log.i("LendJLFragment", "LendJLFragment_serverUrl=" + serverUrl);
                    byte[] data = HttpUtil.httpGet(serverUrl);
                    Log.i("LendJLFragment", "LendJLFragment_data=" + data);
                    // Decodes with the platform default charset; a null result from httpGet throws
                    // here and lands in the catch below, and no message is sent.
                    String str = new String(data);
                    Log.i("LendJLFragment", "LendJLFragment_json=" + str);
                    Gson gson = new Gson();
                    chuzu = gson.fromJson(str, ChuZuJiL.class);

                    Log.i("LendJLFragment", "LendJLFragment_zucar=" + chuzu);
                    // Only status "1" counts as success; any other status only logs, and nothing
                    // is sent, so the screen stays as it was.
                    if ("1".equals(chuzu.status)) {
                        Log.i("LendJLFragment", "LendJLFragment=连接服务器成功");
                        Log.i("LendJLFragment", "LendJLFragment=" + chuzu.data);
                        Log.i("LendJLFragment", "chuzu.data=" + chuzu.data.size());
                        // An empty data list sends what 2, so the placeholder shows instead of an
                        // empty list.
                        if (chuzu.data.size() > 0) {
                            Log.i("LendJLFragment", "LendJLFragment=获取数据成功");
                            listItems = new ArrayList<Map<String, Object>>();
                            for (int i = 0, len = chuzu.data.size(); i < len; i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                ChuZuJiL.JLDataItem jlItem = chuzu.data.get(i);
                                // These keys are what the adapter receives through setListItems;
                                // renaming one here changes which map values it gets.
                                map.put("dingdanhao_num", jlItem.orderID);
                                map.put("qucheshijian1", jlItem.startTime);
                                map.put("huanche_time1", jlItem.endTime);
                                map.put("name", jlItem.name);
                                map.put("zhuangtai1", jlItem.status);
                                Log.i("rentorder","rentorder_map="+map);
                                listItems.add(map);
                                Log.i("rentorder","rentorder_listItems="+listItems);
                                Log.i("rentorder","rentorder_listItems="+listItems);
                            }
                            message.obj = listItems;
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            Log.i("LendJLFragment", "LendJLFragment=暂无数据");
                            message.what = 2;
                            handler.sendMessage(message);

                        }
                    } else {
                        Log.i("LendJLFragment", "LendJLFragment=获取数据异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that built the
     * fragment; list and view updates run there, not on the worker thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.i("LendJLFragment", "LendJLFragment_listItems=" + listItems);
                    // A new adapter is built on every what 1 message and replaces any earlier one.
                    listViewAdapter = new LendAdapter(getActivity());
                    listViewAdapter.setListItems(listItems);
                    listView.setAdapter(listViewAdapter);
                    jil.setVisibility(View.GONE);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        }
                    });
                    break;

                case -1:
                    Toast.makeText(getActivity(), "未知错误", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    // what 2 means no records came back, so the placeholder text is shown.
                    jil.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };

}
