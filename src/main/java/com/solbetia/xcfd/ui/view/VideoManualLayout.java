/*
 * A two-tab panel in which a segment tab and a ViewPager hold one list of videos and one of
 * manuals, and each follows the other's selection. Videos are fetched from ContentApi when the
 * list is empty, through showManuals or loadIfEmpty, and further pages come from the adapter's
 * load-more; all requests share requestParams and currentPage. Manuals come from setManual or from
 * the application's robot messages. Item taps go to VideoManualItemListener, and the pending video
 * call is cancelled by cancelRequest or on detach.
 */
package com.solbetia.xcfd.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.solbetia.app.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.ViewPagerAdapter;
import com.solbetia.xcfd.im.model.RobotMsg;
import com.solbetia.xcfd.im.model.RobotMsgListModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.VideoListModel;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.net.api.ContentApi;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.PageParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class VideoManualLayout extends FrameLayout {
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private VideoAdapter videoAdapter;
    private Context context;
    /**
     * One map is reused by every video request; the keys written before each call stay in it for
     * the calls that follow.
     */
    private Map<String, Object> requestParams = PageParams.getInstance().newParams();
    /**
     * currentPage holds the page number from the latest non-empty video response.
     */
    private int currentPage = 1, pageIndex = 1;
    private ManualAdapter manualAdapter;
    private Call<VideoListModel> listCall;
    private VideoManualItemListener itemListener;

    public VideoManualLayout(@NonNull Context context) {
        this(context, null);
    }

    public VideoManualLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.video_manual_dialog_layout, this);
        initViews();
    }

    private void initViews() {
        tabLayout = findViewById(R.id.segment_tab_layout);
        viewPager = findViewById(R.id.video_manual_view_pager);
        String[] titles = {context.getString(R.string.video), context.getString(R.string.manual)};
        List<RecyclerView> views = new ArrayList<>();

        RecyclerView videoListView = createRecyclerView();
        views.add(videoListView);
        RecyclerView manualsView = createRecyclerView();
        views.add(manualsView);
        videoAdapter = new VideoAdapter(context, null, R.layout.video_manual_type_0_item);
        videoListView.setAdapter(videoAdapter);
        manualAdapter = new ManualAdapter(context, null, R.layout.video_manual_type_0_item);
        manualsView.setAdapter(manualAdapter);
        videoAdapter.setOnItemClickListener(this::onVideoClick);
        videoAdapter.setOnLoadMoreListener(this::loadNextPage);
        manualAdapter.setOnItemClickListener(this::onManualClick);
        viewPager.setAdapter(new ViewPagerAdapter<>(views));
        tabLayout.setTabData(titles);
        // The tab selects the pager page, and the page listener below selects the tab, keeping the
        // two in step however the user switches.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void onVideoClick(BaseViewHolder baseViewHolder, int i, VideoModel videoModel) {
        if (itemListener != null) {
            // Video taps pass a null manual and manual taps pass a null video, so the listener can
            // tell the source by which argument is set.
            itemListener.onItem(videoModel, null);
        }
    }

    private void loadNextPage() {
        // This asks for the page after the last one received, e.g. page 2 when no response has
        // changed currentPage from 1.
        requestParams.put("page", (currentPage + 1));
        requestVideos();
    }

    private void onManualClick(BaseViewHolder baseViewHolder, int i, RobotMsg robotMsg) {
        if (itemListener != null) {
            itemListener.onItem(null, robotMsg);
        }
    }

    public void setManual(RobotMsgListModel model) {
        if (model == null || model.msgList == null) {
            return;
        }
        if (manualAdapter != null) {
            Logger.logDebug("P2PTopicActivity", "setManual: " + model.msgList.size());
            // The adapter's items are replaced with the given list; a null model or list leaves
            // them unchanged.
            manualAdapter.setData(model.msgList);
        }
    }


    private RecyclerView createRecyclerView() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(Color.parseColor("#454545")).setLeftInset(DensityUtils.dp2px(35)).setDrawLast(false));
        return recyclerView;
    }

    public void setOnVideoManualItemClik(VideoManualItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public class VideoAdapter extends BaseRecyclerAdapter<VideoModel> {
        VideoAdapter(Context context, List<VideoModel> data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        public void onBindHolder(BaseViewHolder holder, int position, VideoModel item, Object object) {
            holder.setText(R.id.tv_video_title, item.title);
        }
    }

    public class ManualAdapter extends BaseRecyclerAdapter<RobotMsg> {
        ManualAdapter(Context context, List<RobotMsg> data, int layoutResId) {
            super(context, data, layoutResId);
        }


        @Override
        public void onBindHolder(BaseViewHolder holder, int position, RobotMsg item, Object object) {
            holder.setText(R.id.tv_video_title, item.title);
            holder.getView(R.id.tv_new).setVisibility(GONE);
        }
    }

    private void requestVideos() {
        // The filter is written on every call, and any page set earlier by loadNextPage is still
        // in the shared map.
        requestParams.put("q[sub_category_eq]", 0);
        if (videoListCallback != null) {
            // The call is kept so that cancelRequest or detaching can abort it.
            listCall = ContentApi.listVideos(requestParams, videoListCallback);
        }
    }

    private ResponseCallback<VideoListModel> videoListCallback = new ResponseCallback<VideoListModel>() {
        @Override
        public void onResp(VideoListModel videoListModel, HeaderModel headerModel) {
            handleVideos(videoListModel, headerModel);
        }


        public void handleVideos(VideoListModel videoListModel, HeaderModel headerModel) {
            // A missing model or an empty page marks the list as having no more pages, so the
            // adapter's load-more state finishes.
            if (videoListModel == null || videoListModel.videos == null || videoListModel.videos.isEmpty()) {
                if (videoAdapter != null) {
                    videoAdapter.setData(new ArrayList<>(), false, currentPage + 1);
                }
                return;
            }
            if (videoAdapter != null) {
                // currentPage is set to the page the server reports before it is passed on, and
                // hasMore tells the adapter whether to offer more loading.
                videoAdapter.setData(videoListModel.videos, headerModel.hasMore, currentPage = headerModel.page);
            }
        }

    };


    /**
     * This starts the first video fetch if the list is empty and reloads the manuals from the
     * application on every call.
     */
    public void showManuals() {
        if (videoAdapter != null && videoAdapter.getRealItemCount() == 0) {
            requestVideos();
        }
        if (manualAdapter != null) {
            List<RobotMsg> list = SolbeTiaApplication.getInstance().getRobotMessages();
            manualAdapter.setData(list);
        }
    }

    /**
     * This does the same empty check as showManuals but leaves the manuals untouched.
     */
    public void loadIfEmpty() {
        if (videoAdapter != null && videoAdapter.getRealItemCount() == 0) {
            requestVideos();
        }
    }

    public interface VideoManualItemListener {
        void onItem(VideoModel model, RobotMsg manual);
    }

    public void onHidden() {

    }

    public void cancelRequest() {
        if (listCall != null) {
            listCall.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listCall != null) {
            listCall.cancel();
        }
    }
}
