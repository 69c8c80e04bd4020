/*
 * Shows the videos of one category in a two-column grid and opens the player on tap. The category
 * integer comes from the arguments and is sent as the q[category_eq] filter on every request. The
 * callback stores the page and passes the videos to a data-binding adapter. incrementPlayCount
 * lets outside code raise the cached play count of a video by id, and onRelease cancels a pending
 * request.
 */
package com.solbetia.xcfd.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.bind.BaseBindAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.VideoListModel;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ContentApi;
import com.solbetia.xcfd.ui.activity.VideoPlayerActivity;
import com.solbetia.xcfd.ui.widget.DividerGridDecoration;
import com.solbetia.xcfd.util.DensityUtils;

import java.util.List;

import retrofit2.Call;

public class VideoListFragment extends SkinBaseRecycleFragment {

    /**
     * Defaults to 0 when the argument is missing, because Bundle.getInt returns 0 for an absent
     * key.
     */
    int type;
    private VideoAdapter videoAdapter;

    public static VideoListFragment newInstance(int videoType) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt("type", videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bl = getArguments();
        if(bl!=null) type = bl.getInt("type");
    }

    @Override
    protected BaseRecyclerAdapter createAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        new DividerGridDecoration(DensityUtils.dpToPx(10f), true).setDividerColor(getSkinColor(R.color.transparent_skin));
        // Two columns, with a 10dp DividerGridDecoration between the cells.
        recyclerView.addItemDecoration(new DividerGridDecoration(DensityUtils.dpToPx(10f), true));

        videoAdapter = new VideoAdapter(getActivity(), null, R.layout.item_video_list, 24);
        videoAdapter.setOnItemClickListener((holder, position, object) -> openVideo(holder, position, object));
        return videoAdapter;
    }

    private void openVideo(BaseViewHolder holder, int pos, VideoModel object) {
        // Only the video id is passed to the player.
        VideoPlayerActivity.start(getActivity(), object.id);
    }

    ResponseCallback<VideoListModel> videoCallback = new ResponseCallback<VideoListModel>(){
        @Override
        public void onResp(VideoListModel object, HeaderModel headers) {
            handleVideos(object, headers);
        }

        public void handleVideos(VideoListModel object, HeaderModel headers) {
            if(isActivityFinishing()) return;
            finishRefresh();
            if(!headers.success)return;
            if(object.videos==null || object.videos.isEmpty()){
                // The empty-view text is set before setData hands over the empty list.
                videoAdapter.setDefEmptyViewText("暂无数据");
            }
            // page is updated from the headers in the same expression that passes it to the
            // adapter.
            videoAdapter.setData(object.videos, headers.hasMore, page = headers.page);
        }
    };

    private Call<VideoListModel> videosCall;
    @Override
    public void requestData() {
        // Overwrites the filter on each request, so the shared params always carry this fragment's
        // category.
        params.put("q[category_eq]", type);
        if (videoCallback !=null)videosCall = ContentApi.listVideos(params, this.videoCallback);
    }

    @Override
    public void initData() {
        super.initData();
        autoRefresh();
    }

    public void incrementPlayCount(VideoModel event) {
        // Returns early when the screen is finishing, the event is null or the adapter was never
        // created.
        if(isActivityFinishing() || event==null || videoAdapter==null)return;
        List<VideoModel> data = videoAdapter.getData();
        if(data==null || data.isEmpty())return;
        for(int i=0; i<data.size(); i++){
            VideoModel m = data.get(i);
            // Every item with a matching id is raised by one, so each copy that appears more than
            // once in the list is incremented.
            if(m.id==event.id){
                m.setPlay_cnt(m.play_cnt +1);
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if(videosCall!=null)videosCall.cancel();
    }

    @Override
    protected boolean useDefaultDivider() {
        // Turns off the skin divider, so the grid decoration from createAdapter provides the
        // spacing.
        return false;
    }

    class VideoAdapter extends BaseBindAdapter<VideoModel>{

        VideoAdapter(Context context, List<VideoModel> data, int layoutId, int variableId) {
            super(context, data, layoutId, variableId);
        }
    }
}
