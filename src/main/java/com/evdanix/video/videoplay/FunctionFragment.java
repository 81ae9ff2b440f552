/*
 * Shows a horizontal strip of function entries for the video play screen, plus one extra entry
 * that is either a consult counter or a membership prompt. The entry list is read as JSON from the
 * file cache and passed through setNavigates. That method pulls out the consult and VIP codes to
 * choose the extra entry, then feeds the rest to the adapter; entries from the fourth on also go
 * into a popup opened by the more button. Taps dispatch by classify and content code to the
 * hosting VideoPlayActivity or to broadcasts through VideoUtils. consultMode records which form of
 * the extra entry was shown last, and onResume and setConsultCount use it to refresh that form.
 */
package com.evdanix.video.videoplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.evdanix.video.NavigatAdapter;
import com.evdanix.video.QQChatActivity;
import com.evdanix.video.R;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.base.BaseRecyclerAdapter;
import com.evdanix.video.bean.NavigatEntity;
import com.evdanix.video.cache.FileCache;
import com.evdanix.video.config.VideoConstants;
import com.evdanix.video.db.UserDbManager;
import com.evdanix.video.utils.DensityUtils;
import com.evdanix.video.utils.CommonUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.utils.VideoUtils;
import com.evdanix.video.view.FunctionPopupWindow;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FunctionFragment extends Fragment implements View.OnClickListener{
    private RecyclerView recyclerView;
    private NavigatAdapter adapter;
    private List<NavigatEntity> navigates;
    private FrameLayout moreLayout;
    private SimpleDraweeView moreIcon;
    /**
     * Built on the first tap of the more button and reused after that, so its items are those in
     * navigates at that moment.
     */
    private FunctionPopupWindow morePopup;
    private LinearLayout xiaonengLayout;
    private SimpleDraweeView xiaonengIcon;
    private TextView xiaonengText;
    private TextView vipMsgText;
    private FileCache cache;
    /**
     * True after showConsultEntry runs and false after showVipEntry runs; it starts true, so
     * onResume does nothing before either is called.
     */
    private boolean consultMode =true;
    /**
     * Value shown in the consult entry; it is loaded per course in onCreateView and replaced
     * through setConsultCount.
     */
    private int consultCount=0;//默认0次

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cache must exist before the navigator JSON is read at the end of this method.
        cache = FileCache.create(new File(getContext().getFilesDir(), "MyACache"), 50 * 1000 * 1000, Integer.MAX_VALUE);
        // The count is stored per course under "consult" plus the courseId and defaults to 0; the
        // cast requires the host to be a VideoPlayActivity.
        consultCount = SpUtils.getInt(getContext(),"consult"+((VideoPlayActivity)getActivity())
                .courseId,0);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_function, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_function);
        moreLayout = (FrameLayout) view.findViewById(R.id.fl_more);
        moreIcon = (SimpleDraweeView) view.findViewById(R.id.sdv_more);
        xiaonengLayout = (LinearLayout) view.findViewById(R.id.ll_xiaoneng);
        xiaonengLayout.setOnClickListener(this);
        xiaonengIcon = (SimpleDraweeView) view.findViewById(R.id.sdv_xiaoneng);
        xiaonengText = (TextView) view.findViewById(R.id.tv_xiaoneng);
        vipMsgText = (TextView) view.findViewById(R.id.tv_regvip_msg);
        moreLayout.setOnClickListener(this);
        // Stays hidden until setNavigates finds more than three remaining entries.
        moreLayout.setVisibility(View.GONE);
        adapter = new NavigatAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Classify 2 opens QQChatActivity with the entry content as the qqUrl extra;
                // classify 1 treats the content as a function code; any other classify does
                // nothing.
                if(navigates.get(position).getClassify()==2){
                    Intent intent=new Intent(getContext(),QQChatActivity.class);
                    intent.putExtra("qqUrl",navigates.get(position).getContent());
                    getActivity().startActivity(intent);
                }else if(navigates.get(position).getClassify()==1){
                    if(navigates.get(position).getContent().equals(VideoConstants.functionCodeDownload)){
                        ((VideoPlayActivity)getActivity()).openDownloadPopup();
                    }else if(navigates.get(position).getContent().equals(VideoConstants.functionCodeComplain)){

                        // Any exception thrown in this block is caught and dropped, so the tap
                        // then has no visible effect.
                        try{
                            // The timestamp (key userId plus "date") and the count (key userId
                            // alone) are both keyed by user id and default to 0.
                            long lastSubmitTimeStamp =SpUtils.getLong(getContext(),((VideoPlayActivity)getActivity()).userInfo.getUserId()+"date",0);

                            Log.e( "Pop_complain" ," complainCount time :"+SpUtils.getLong(getContext(),((VideoPlayActivity)getActivity()).userInfo.getUserId()+"date",0)+" feedTime:"+lastSubmitTimeStamp);
                            // The cap of 3 holds within a day of the last submission. After that
                            // the dialog is shown, and the next submission starts a new count.
                            if(!CommonUtils.isOneDayPassed(lastSubmitTimeStamp)){
                                int count =SpUtils.getInt(getContext(),((VideoPlayActivity)getActivity()).userInfo.getUserId()+"",0);
                                // Example: with the last submission two hours ago, a stored count
                                // of 3 gives the toast and a count of 2 opens the dialog.
                                if(count>=3){
                                    ToastUtils.showToast(getContext(),getContext().getString(R.string.video_complain_submit_countmax_toast),Toast.LENGTH_SHORT);
                                    Log.e( "Pop_complain" ," complainCount count :"+count);
                                }else {
                                    ((VideoPlayActivity)getActivity()).showComplainDialog();
                                }
                            }else {
                                ((VideoPlayActivity)getActivity()).showComplainDialog();
                            }
                        }catch (Exception e){

                        }

                    }else if(navigates.get(position).getContent().equals(VideoConstants.functionCodeShare)){
                        // Broadcast type 3 carries the host's video name, cover url, lecture,
                        // course and sku ids, plus the app type.
                        VideoUtils.getInstance().sendShareBroadcast(getContext(), 3, ((VideoPlayActivity) getActivity()).videoName, ((VideoPlayActivity) getActivity()).coverUrl, ((VideoPlayActivity) getActivity()).lectureId, ((VideoPlayActivity) getActivity()).courseId, ((VideoPlayActivity) getActivity()).skuId, VideoUtils.getInstance().getAppType(getContext()));
                    }else if(navigates.get(position).getContent().equals(VideoConstants.functionCodeConsult)){
                        //跳转到咨询页面
                        VideoUtils.getInstance().sendBroadcastWithVideo(getContext(),5,null,null);
                    }
                }
            }
        });

        // setNavigates runs only after every view it touches has been bound above; with no cached
        // JSON the strip stays empty and the more button stays hidden.
        String json=cache.getAsString(VideoConstants.navigatorFunctionKey);
        if(json!=null){
            List<NavigatEntity> navigates =JSONArray.parseArray(json,NavigatEntity.class);
            setNavigates(navigates);
        }
        return view;
    }

    /**
     * Removes entries from the list passed in, not from a copy, and keeps that same list as
     * navigates, so the adapter, the popup indices and the caller all see the filtered list. It
     * touches the entry views and moreLayout without null checks, so it must run after
     * onCreateView.
     */
    public void setNavigates(List<NavigatEntity> navigates){
        this.navigates=navigates;
        Iterator<NavigatEntity> iterator=navigates.iterator();
        while (iterator.hasNext()){
            NavigatEntity navigat=iterator.next();
            // Entries whose content is "103" or "104" are always dropped from the strip. They fill
            // the slot only for functionCodeConsult with defaultPageIndex 1, or functionCodeVip with
            // defaultPageIndex 2.
            if(navigat.getContent().equals(VideoConstants.functionCodeVip)||navigat.getContent().equals(VideoConstants.functionCodeConsult)){
                if(navigat.getContent().equals(VideoConstants.functionCodeConsult)&&VideoConstants.defaultPageIndex==1){
                    showConsultEntry();
                }else if(navigat.getContent().equals(VideoConstants.functionCodeVip)&&VideoConstants.defaultPageIndex==2){
                    showVipEntry();
                }
                iterator.remove();
            }
        }
        // Example: five entries with one consult code leave four, so the more button shows and the
        // popup gets the entry at index 3.
        if(navigates.size()>3){
            moreLayout.setVisibility(View.VISIBLE);
        }else{
            moreLayout.setVisibility(View.GONE);
        }
        if(adapter!=null){
            adapter.setItems(this.navigates);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.fl_more){
            if(morePopup==null){
                // Takes entries from index 3 on; with three or fewer entries the popup list is
                // empty.
                List<NavigatEntity> popupNavigates=new ArrayList<>();
                for(int i=3;i<navigates.size();i++){
                    if(navigates.size()>0){
                        popupNavigates.add(navigates.get(i));
                    }
                }
                morePopup=new FunctionPopupWindow(getContext(),popupNavigates);

            }
            int[] locations=new int[2];
            moreIcon.getLocationOnScreen(locations);
            // x centres the popup over the icon: an icon at 600 px that is 60 px wide, with a 420
            // px popup, gives 600 - 180 = 420. y is 45 dp below a 16:9 band as wide as the screen;
            // for example, 1080*9/16 = 607 px plus 45 dp.
            morePopup.showAtLocation(moreIcon, Gravity.NO_GRAVITY,locations[0]-(morePopup.getWidth()-moreIcon.getWidth())/2, DensityUtils.dp2px(getContext(),45)+ PlayerUtils.getScreenWidth(getContext())*9/16);
        }else if(v.getId()==R.id.ll_xiaoneng){
            // The branch follows the displayed text, which is this label only after showVipEntry
            // ran for a non-VIP user; the consult label and the VIP greeting both go to the
            // consult path.
            if(xiaonengText.getText().toString().equals("开通会员")){
                // A positive user id gets broadcast 6; any other id gets broadcast 1.
                if(UserDbManager.getInstance().getUserInfo(getContext()).getUserId()>0){
                    VideoUtils.getInstance().sendBroadcastWithVideo(getContext(),6,null,null);
                }else{
                    VideoUtils.getInstance().sendBroadcastWithVideo(getContext(),1,null,null);
                }
            }else{
                ((VideoPlayActivity)getActivity()).commitConsult();
                // commitConsult on the host runs before broadcast 5 is sent.
                VideoUtils.getInstance().sendBroadcastWithVideo(getContext(),5,null,null);
            }
        }
    }

    /**
     * VIP users get the entry hidden and others see the count; consultMode becomes true in both
     * cases.
     */
    public void showConsultEntry(){
        if(UserDbManager.getInstance().getUserInfo(getContext()).isVipUser()){
            xiaonengLayout.setVisibility(View.GONE);
            xiaonengIcon.setVisibility(View.GONE);
        }else{
            xiaonengLayout.setVisibility(View.VISIBLE);
            xiaonengIcon.setVisibility(View.VISIBLE);
            if(consultCount<10000){
                xiaonengText.setText("咨询"+consultCount+"人次");
            }else {
                // At 10000 or more the count is shown in units of ten thousand with one decimal;
                // 12345 becomes 1.2345, which is formatted as "1.2".
                double tenThousands=(consultCount/10000.0);
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String formatStr = decimalFormat.format(tenThousands);
                xiaonengText.setText("咨询"+formatStr+"万人次");
            }
        }
        consultMode=true;
    }
    /**
     * Always shows the layout without the icon; the text, colours and extra message depend on the
     * VIP status read from UserDbManager at call time.
     */
    public void showVipEntry(){
        xiaonengLayout.setVisibility(View.VISIBLE);
        xiaonengIcon.setVisibility(View.GONE);
        if(UserDbManager.getInstance().getUserInfo(getContext()).isVipUser()){
            xiaonengText.setText("尊贵的会员，您好！");
            xiaonengText.setTextColor(getResources().getColor(R.color.video_textcolor_vip_function));
            // Colour 0 is fully transparent, which clears the background drawable set in the
            // non-VIP branch.
            xiaonengText.setBackgroundColor(0);
            vipMsgText.setVisibility(View.GONE);
        }else{
            xiaonengText.setText("开通会员");
            vipMsgText.setVisibility(View.VISIBLE);
            xiaonengText.setBackgroundResource(R.drawable.video_function_text_bg);
            xiaonengText.setTextColor(getResources().getColor(R.color.video_textcolor_function));
        }
        consultMode=false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // VIP status is read again on each resume, so the label follows any change made while the
        // fragment was paused.
        if(!consultMode){
            showVipEntry();
        }
    }

    /**
     * Does nothing if the popup was never built or is already closed.
     */
    public void dismissMorePopup(){
        if(morePopup!=null&&morePopup.isShowing()){
            morePopup.dismiss();
        }
    }
    public void setConsultCount(int consultCount) {
        this.consultCount = consultCount;
        // The entry is redrawn only when it is visible and in consult form; otherwise the new
        // count waits for the next showConsultEntry call.
        if(xiaonengLayout.getVisibility()==View.VISIBLE&&consultMode){
            showConsultEntry();
        }
    }
}
