/*
 * Shows the signed-in user's missions as one row per category. initData adds edge spacing and
 * starts a refresh. requestData fetches up to 40 missions per page with the user's token, and the
 * callback gathers the pages into the missions list. updateMissions then rebuilds entities and
 * entitiesByCategory from the whole gathered list and notifies the adapter, which draws each
 * MissionEntity with a SignTaskFragmentLayout. A REFRESH ValueEvent on the RxBus reloads the list,
 * and onRelease cancels a pending request.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.MissionEntity;
import com.solbetia.xcfd.model.MissionModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.AppApi;
import com.solbetia.xcfd.ui.view.SignTaskFragmentLayout;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.RxBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

public class SignTaskFragment extends SkinBaseRecycleFragment {

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        // The adapter holds the same entities list that updateMissions clears and refills, so that
        // list must be changed in place and never reassigned.
        adapter = new MissionAdapter(getActivity(), entities);
        return adapter;
    }

    MissionAdapter adapter;
    /**
     * Maps a category number to its group, and is rebuilt together with entities on every update.
     */
    SimpleArrayMap<Integer,MissionEntity> entitiesByCategory = new SimpleArrayMap<>();
    List<MissionEntity> entities = new ArrayList<>();
    List<MissionModel.Missions> missions = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        params.put("per_page", 40);
        recyclerView.setHasFixedSize(false);
        int topSpace = DensityUtils.dpToPx(5f);
        int bottomSpace = DensityUtils.dpToPx(15f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first row gets 5dp above it, and only the last row gets 15dp below it;
                // every other row gets no extra offset.
                int index = parent.getChildAdapterPosition(view);
                outRect.top = index==0?topSpace:0;
                outRect.bottom = index==parent.getAdapter().getItemCount()-1?bottomSpace:0;
            }
        });
        autoRefresh();
        addDisposable(RxBus.getInstance().subscribe(ValueEvent.class, this::onRefreshEvent));
    }

    private void onRefreshEvent(ValueEvent event) throws Exception {
        // Other event codes are ignored.
        if (event.code == ValueEvent.REFRESH) {
            autoRefresh();
        }
    }

    @Override
    protected boolean useDefaultDivider() {
        // Turns off the skin divider from SkinBaseRecycleFragment, so the spacing decoration added
        // in initData is the only decoration.
        return false;
    }

    private Call<MissionModel> missionCall;

    @Override
    public void requestData() {
        // With no signed-in user nothing is requested, because the call needs that user's
        // authentication token.
        if (getCurrentUser()==null || missionCallback ==null) return;
        missionCall = AppApi.getMissions(getCurrentUser().authentication_token, params, missionCallback);
    }

    ResponseCallback<MissionModel> missionCallback = new ResponseCallback<MissionModel>(){
        @Override
        public void onResp(MissionModel object, HeaderModel headers) {
            handleMissions(object, headers);
        }

        public void handleMissions(MissionModel object, HeaderModel headers) {
            if(getActivity() == null || getActivity().isFinishing()) return;
            // The refresh indicator is stopped before the success check, so it also stops when the
            // response is unsuccessful.
            finishRefresh();

            if(!headers.success)return;
            page = headers.page;
            adapter.setHasMore(headers.hasMore);

            // Page 1 starts over and later pages are appended; the grouping below is rebuilt from
            // all pages loaded so far.
            if(headers.page==1){
                missions.clear();
            }
            missions.addAll(object.missions);
            updateMissions(missions);
        }
    };

    private void updateMissions(List<MissionModel.Missions> missions) {
        entitiesByCategory.clear();
        entities.clear();
        if(missions!=null && !missions.isEmpty()){
            int size = missions.size();
            // Collections.sort is stable, so missions keep their server order within a category;
            // the sort also reorders the shared missions field itself.
            if(size>1) Collections.sort(missions, (o1, o2) -> compareByCategory(o1, o2));

            MissionEntity entity;
            // Example: categories 2,3,1,3 sort to 1,2,3,3; groups are created for 1 and then 2,
            // and 3 is inserted at the front, giving rows 3,1,2.
            for(int i=0;i<size;i++){
                MissionModel.Missions mission = missions.get(i);
                int category = mission.category;
                entity = entitiesByCategory.get(category);
                if(entity==null){
                    entitiesByCategory.put(category, entity = new MissionEntity(category, new ArrayList<>()));
                    // category 3 is always listed first
                    if(category==3)entities.add(0, entity);
                    else entities.add(entity);
                }

                // In category 1, once the group already holds six or more missions, a mission with
                // a positive receive_score goes to the front instead of the end; the first six
                // always keep their sorted order.
                if(mission.category==1
                        && entity.missions.size()>5 && mission.receive_score>0)entity.missions.add(0, mission);
                else entity.missions.add(mission);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static int compareByCategory(MissionModel.Missions o1, MissionModel.Missions o2){
        // Sorts in ascending order of category number.
        return o1.category-o2.category;
    }

   private  class MissionAdapter extends BaseRecyclerAdapter<MissionEntity> {

       MissionAdapter(Context context, List<MissionEntity> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Each row is a SignTaskFragmentLayout built in code, so no layout resource is
            // inflated.
            return new BaseViewHolder(new SignTaskFragmentLayout(context));
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, MissionEntity item, Object payload) {
            bindEntity(holder, position, item, payload);
        }

        public void bindEntity(BaseViewHolder holder,int position, MissionEntity item, Object payload){
            ((SignTaskFragmentLayout) holder.itemView).bindEntity(item);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if(missionCall!=null) missionCall.cancel();
    }
}
