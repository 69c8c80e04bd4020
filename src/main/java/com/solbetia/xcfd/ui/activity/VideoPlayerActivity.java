/*
 * Plays one video in a header player above a list, and keeps that list, the vote counts and the
 * comment count in step with whichever video is current. In normal mode the list holds the video's
 * comments. Above it sits a header with title, play count, vote and share buttons and a
 * recommended-video list, and a comment input is pinned at the bottom. In school mode the list is
 * a window of neighbouring course videos with the current one highlighted. videoId is the shared
 * current-video state: playVideo changes it, bindVideo fills videoModel and selectedIds, and the
 * comment, recommendation or school-window loaders are re-run against it.
 */
package com.solbetia.xcfd.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solbetia.app.R;
import com.solbetia.xcfd.adapter.bind.BaseBindAdapter;
import com.solbetia.xcfd.adapter.commonAdapter.BaseRecyclerAdapter;
import com.solbetia.xcfd.event2.ValueEvent;
import com.solbetia.xcfd.network.ResponseCallback;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.CommentDetail;
import com.solbetia.xcfd.model.CommentModel;
import com.solbetia.xcfd.model.CommentsModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.model.VideoDeailModel;
import com.solbetia.xcfd.model.VideoListModel;
import com.solbetia.xcfd.model.VideoModel;
import com.solbetia.xcfd.net.api.ContentApi;
import com.solbetia.xcfd.ui.dialog.VideoShareDialog;
import com.solbetia.xcfd.ui.toast.StaticToast;
import com.solbetia.xcfd.ui.widget.BorderLayout;
import com.solbetia.xcfd.ui.widget.DividerDecoration;
import com.solbetia.xcfd.ui.widget.video.VideoPlayerView;
import com.solbetia.xcfd.util.DensityUtils;
import com.solbetia.xcfd.util.IntentExtras;
import com.solbetia.xcfd.util.Logger;
import com.solbetia.xcfd.util.NumberFormatUtil;
import com.solbetia.xcfd.util.RxBus;
import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Chooses between two layouts once, from the KEY_SCHOOL extra: the comment adapter with its header
 * and bottom views, or the school adapter with only the player. Views of the other mode stay null,
 * so code that touches them is reached only from its own mode.
 */
public class VideoPlayerActivity extends SkinBaseRecycleActivity {

    /**
     * Created on first use and reused afterwards; showShareDialog only replaces the video it
     * shows.
     */
    private VideoShareDialog shareDialog;

    /**
     * Static and holding only a WeakReference, so a player that keeps this listener does not also
     * keep a finished activity reachable; if the activity has been collected, the callback does
     * nothing.
     */
    private static class FirstFrameListener implements IAliyunVodPlayer.OnFirstFrameStartListener {

        private WeakReference<VideoPlayerActivity> activityRef;

        FirstFrameListener(VideoPlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFirstFrameStart() {
            // May be null once the activity has been garbage collected.
            VideoPlayerActivity activity = this.activityRef.get();

            if (activity != null) {
                activity.handleFirstFrame();
            }
        }
    }

    /**
     * Loaded in initView and shown when sharing is tapped before any video has been bound.
     */
    private String tryAgainMsg;

    /**
     * Runs on the player's first rendered frame, so the play-count request is sent only once
     * playback has actually started.
     */
    private void handleFirstFrame() {
        fetchVideoDetail();
        Logger.logDebug(TAG, "onFirstFrameStart: ");
    }

    /**
     * Adds nothing to BaseBindAdapter; used for the recommended videos in the header list.
     */
    class RecommendAdapter extends BaseBindAdapter<VideoModel> {

        RecommendAdapter(Context context, List<VideoModel> models, int resId, int variableId) {
            super(context, models, resId, variableId);
        }
    }


    /**
     * The video currently bound to the header and player; null until fetchVideoById or playVideo
     * delivers one, and the vote, share and detail paths check it first.
     */
    VideoModel videoModel;

    /**
     * Current video id, -1 when the intent lacked one; reassigned by playVideo and by school item
     * clicks before the lists reload.
     */
    private int videoId;
    /**
     * Holds the size of the last recommended-video list (0 when empty), and the comment button
     * scrolls the main list to that position.
     */
    private int commentCount;

    private String commentText;
    private String likeText;
    private String dislikeText;

    protected TextView titleView, descView;
    private TextView commentCountView;

    protected TextView likeView, dislikeView;
    private TextView playCountView;

    private View bottomLayout;

    private EditText commentInput;

    /**
     * Read once in initView, so a login during the activity's life is not seen by the vote and
     * comment paths, while fetchVideoById and loadVideoRecommend ask getCurrentUser again.
     */
    @Nullable
    private UserModel user;

    /**
     * Kept so a newer comments load or post can cancel the one still in flight, and onRelease can
     * cancel what remains.
     */
    private Call<CommentsModel> commentsCall;
    private Call<CommentDetail> commentCall;

    private String loginFirstMsg;

    private VideoPlayerView playerView;
    private View videoListLayout;

    /**
     * Request for recommended videos; cancelled before each new one so a late reply for an older
     * video cannot overwrite the list.
     */
    private Call<VideoListModel> videoListCall;

    /**
     * Non-null only outside school mode; commentsCallback dereferences it, which holds because
     * loadComments is called only when isSchool is false.
     */
    BaseBindAdapter<CommentModel> commentAdapter;

    int primaryColor;
    int textColor;
    int secondaryTextColor;

    /**
     * Non-null only in school mode; initListener uses that to decide whether to attach the item
     * click handler.
     */
    BaseRecyclerAdapter<VideoModel> schoolAdapter;

    int categoryId;
    RecommendAdapter recommendAdapter;

    /**
     * One map shared by all vote requests; each click overwrites obj_type and vote before sending.
     */
    private Map<String, Object> voteParams = new HashMap<>();

    /**
     * Holds exactly the current video's id after bindVideo and is sent as the vote target; while
     * it is empty, vote clicks return with no feedback.
     */
    List<Integer> selectedIds = new ArrayList<>();
    /**
     * Set from the success flag of the play-count reply; it only affects fetchVideoDetail when
     * videoId is -1.
     */
    private boolean detailLoaded ;
    boolean isSchool = false;

    /**
     * Reads id, category and mode from the intent under the same keys that start writes.
     */
    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        Intent intent = getIntent();
        videoId = IntentExtras.getIntExtra(intent, "id", -1);
        categoryId = IntentExtras.getIntExtra(intent, "KEY_CATEGARY", 0);
        isSchool = IntentExtras.getBooleanExtra(intent, "KEY_SCHOOL", false);

        // A missing id shows a short toast and closes the screen.
        if (videoId == -1) {
            StaticToast.showShort("id缺失");
            finish();
        }
    }

    /**
     * Resolves the skin colours and strings once, so that item binding and click handling need not
     * look them up each time.
     */
    @Override
    protected void initView() {
        super.initView();

        primaryColor = getSkinCompatColor(R.color.red_skin);
        textColor = getSkinCompatColor(R.color.txt_333_skin);
        secondaryTextColor = getSkinCompatColor(R.color.txt_b2b2b2_skin);

        loginFirstMsg = getString(R.string.please_login_first);
        tryAgainMsg = getString(R.string.try_again_after_got_information);

        commentText = getString(R.string.comment);
        likeText = getString(R.string.like);
        dislikeText = getString(R.string.need_to_improve);
        user = getCurrentUser();
    }

    /**
     * Builds the player header in both modes, then returns the adapter for the screen's list.
     * Normal mode also builds the comment header and the bottom input, while school mode returns
     * an inline adapter that highlights the current video.
     */
    @Override
    protected BaseRecyclerAdapter generateAdapter() {
        showTopLayout(false);

        initPlayerView();

        if (!isSchool) {
            // The last argument is the binding variable id for the item layout, passed as it
            // stands.
            commentAdapter = new BaseBindAdapter<>(this, null, R.layout.item_video_comment, 21);
            // Shows the loading text as the empty view until the first comments reply replaces it.
            commentAdapter.setDefEmptyViewText(getString(R.string.loading));

            initHeadView();
            initBottomView();

            return commentAdapter;
        } else {
            schoolAdapter = new BaseRecyclerAdapter(mContext, null, R.layout.item_activity_video_player_school) {

                @Override
                public void onBindHolder(BaseViewHolder holder, int position, Object data, Object payload) {
                    bindItem(holder, position, (VideoModel) data, payload);
                }


                public void bindItem(BaseViewHolder holder, int position, VideoModel item, Object payload) {

                    BorderLayout borderLayout = (BorderLayout) holder.getView(R.id.iavps_bl_line);
                    TextView titleView = (TextView) holder.getView(R.id.iavps_tv_title);
                    TextView descView = (TextView) holder.getView(R.id.iavps_tv_desc);
                    TextView studyView = (TextView) holder.getView(R.id.iavps_tv_study);
                    ImageView iconView = (ImageView) holder.getView(R.id.iavps_iv_icon);

                    // Compares against the field videoId at bind time, so after videoId changes
                    // only notifyDataSetChanged makes the highlight move.
                    if (item.id == videoId) {
                        borderLayout.setVisibility(View.VISIBLE);
                        studyView.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);

                        titleView.setTextColor(primaryColor);
                        descView.setTextColor(primaryColor);
                    } else {
                        borderLayout.setVisibility(View.GONE);
                        studyView.setVisibility(View.GONE);
                        iconView.setVisibility(View.VISIBLE);

                        titleView.setTextColor(textColor);
                        descView.setTextColor(secondaryTextColor);
                    }

                    titleView.setText(item.title);
                    descView.setText(item.description);
                }


            };
            return schoolAdapter;
        }
    }

    /**
     * Adds the player as a 203dp header; updateOrientation later resizes it and must restore the
     * same height in portrait.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPlayerView() {
        playerView = new VideoPlayerView(mActivity);
        addHeadLayout(playerView, DensityUtils.dpToPx(203.0F));

        playerView.enableCache();
        // Binding a video starts playback; the first frame then triggers fetchVideoDetail through
        // this listener.
        playerView.setOnFirstFrameStartListener(new FirstFrameListener(this));

        playerView.setRefreshLayout(refreshLayout);

        // The player's own share icon is shown only in school mode, because that mode has no
        // header with a share button.
        if (isSchool) {
            ImageView shareView = playerView.getSchoolShare();
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(this::onSchoolShareClick);
        }
    }


    private void onSchoolShareClick(View view) {
        showShareDialog();
    }

    /**
     * Attaches the school click handler when that adapter exists, then starts the first load
     * through autoRefresh.
     */
    @Override
    protected void initListener() {
        super.initListener();
        if (null != schoolAdapter) {
            schoolAdapter.setOnItemClickListener(this::onSchoolItemClick);
        }

        autoRefresh();
    }

    /**
     * Ignores null items and taps on the video that is already current.
     */
    private void onSchoolItemClick(BaseViewHolder holder, int position, VideoModel videoModel) {
        if (videoModel == null) {
            return;
        }

        if (videoId == videoModel.id) {
            return;
        }

        // The first and last items reload the list around the newly selected video
        if (position == 0 || position == schoolAdapter.getData().size() - 1) {
            // videoId must be updated before initNet, because the school-window request is built
            // from it. With an 11-item window (five before, the current one, five after), tapping
            // index 0 or 10 reloads the window around that video, while tapping index 3 only plays
            // it.
            videoId = videoModel.id;
            initNet();
            playVideo(videoModel);
        } else {
            playVideo(videoModel);
        }
    }

    /**
     * Inflates the comment-mode header and wires its buttons to clickListener, which is already
     * set when the field initialisers ran at construction.
     */
    private void initHeadView() {
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.video_player_head_layout, recyclerView, false);
        titleView = (TextView) headView.findViewById(R.id.tv_title);
        descView = (TextView) headView.findViewById(R.id.tv_content);
        playCountView = (TextView) headView.findViewById(R.id.tv_play_count);

        likeView = (TextView) headView.findViewById(R.id.tv_like);
        dislikeView = (TextView) headView.findViewById(R.id.tv_unlike);
        commentCountView = (TextView) headView.findViewById(R.id.tv_comment);
        View shareView = headView.findViewById(R.id.tv_share);
        videoListLayout = headView.findViewById(R.id.ll_video);

        // The nested list lays out inside the header, so nested scrolling is off and it is not
        // focusable in touch mode, leaving scrolling to the outer list.
        RecyclerView listView = (RecyclerView) headView.findViewById(R.id.rv_video);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        listView.setHasFixedSize(true);
        listView.setFocusableInTouchMode(false);
        listView.requestFocus();
        listView.addItemDecoration(new DividerDecoration(DensityUtils.dpToPx(10.0F), true));

        // 24 is the binding variable id for the item layout, passed as it stands.
        recommendAdapter = new RecommendAdapter(mActivity, null, R.layout.video_recommend_item, 24);
        recommendAdapter.setOnItemClickListener(this::onRecommendClick);
        listView.setAdapter(recommendAdapter);

        // Hidden until videoListCallback receives a non-empty list.
        videoListLayout.setVisibility(View.GONE);

        likeView.setOnClickListener(clickListener);
        dislikeView.setOnClickListener(clickListener);
        commentCountView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);

        if (commentAdapter != null) {
            commentAdapter.addHeaderView(headView);
        }
    }

    /**
     * Switches the current video in place: comments and recommendations reload for the tapped
     * video.
     */
    private void onRecommendClick(BaseViewHolder holder, int position, VideoModel videoModel) {
        playVideo(videoModel);
    }

    /**
     * Pins the comment input under the list; updateOrientation hides it in landscape.
     */
    private void initBottomView() {
        bottomLayout = LayoutInflater.from(mActivity).inflate(R.layout.video_player_bottom_layout, recyclerView, false);
        commentInput = (EditText) bottomLayout.findViewById(R.id.et_comment);
        bottomLayout.findViewById(R.id.bt_comment).setOnClickListener(clickListener);
        addBottomLayout(bottomLayout);
    }

    /**
     * Single handler for the header buttons and the send button, dispatched by view id.
     */
    private void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.tv_share:
                showShareDialog();
                break;
            case R.id.tv_like:
                // Voting requires a logged-in user, a bound video and a target id, checked in that
                // order so the first missing item decides which message, if any, is shown.
                if (user == null) {
                    StaticToast.showShort(loginFirstMsg);
                    return;
                }

                if (videoModel == null) {
                    StaticToast.showShort("未获取到数据请稍后再试");
                    return;
                }

                if (selectedIds.isEmpty()) {
                    return;
                }

                // Disabled until the reply arrives so repeated taps cannot send overlapping
                // requests.
                likeView.setEnabled(false);

                voteParams.put("obj_type", "video");
                voteParams.put("vote", "like");
                // Toggles: an existing like is removed, otherwise one is added.
                if (videoModel.voted_up_on) {
                    addCall(ContentApi.removeVote(mActivity, user.authentication_token, voteParams, selectedIds,
                            new ResponseCallback<Object>() {
                                @Override
                                public void onResp(Object data, HeaderModel headerModel) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    // Re-enabled before the success check, so a failed request
                                    // still lets the user retry.
                                    likeView.setEnabled(true);

                                    if (!headerModel.success) {
                                        return;
                                    }

                                    // Local counters are adjusted instead of reloading the video,
                                    // so the numbers shown follow the local state after a
                                    // successful reply.
                                    videoModel.voted_up_on = false;
                                    videoModel.cached_votes_up--;
                                    bindVotes(videoModel);
                                }
                            }));
                } else {
                    addCall(ContentApi.addVote(mActivity, user.authentication_token, voteParams, selectedIds,
                            new ResponseCallback<Object>() {
                                @Override
                                public void onResp(Object data, HeaderModel headerModel) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    likeView.setEnabled(true);

                                    if (!headerModel.success) {
                                        return;
                                    }

                                    videoModel.voted_up_on = true;
                                    videoModel.cached_votes_up++;

                                    // Likes and dislikes exclude each other locally. Example: with
                                    // up 4, down 2 and a dislike set, a successful like gives up
                                    // 5, down 1, the like set and the dislike cleared.
                                    if (videoModel.voted_down_on) {
                                        videoModel.voted_down_on = false;
                                        videoModel.cached_votes_down--;
                                    }
                                    bindVotes(videoModel);
                                }
                            }));
                }
                break;
            case R.id.tv_unlike:
                if (user == null) {
                    StaticToast.showShort(loginFirstMsg);
                    return;
                }

                if (videoModel == null) {
                    StaticToast.showShort("未获取到数据请稍后再试");
                    return;
                }

                if (selectedIds.isEmpty()) {
                    return;
                }

                dislikeView.setEnabled(false);

                voteParams.put("obj_type", "video");
                voteParams.put("vote", "bad");
                // Mirrors the like branch with the vote type for a dislike.
                if (videoModel.voted_down_on) {
                    addCall(ContentApi.removeVote(mActivity, user.authentication_token, voteParams, selectedIds,
                            new ResponseCallback<Object>() {
                                @Override
                                public void onResp(Object data, HeaderModel headerModel) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    dislikeView.setEnabled(true);

                                    if (!headerModel.success) {
                                        return;
                                    }

                                    videoModel.voted_down_on = false;
                                    videoModel.cached_votes_down--;

                                    bindVotes(videoModel);
                                }
                            }));
                } else {
                    addCall(ContentApi.addVote(mActivity, user.authentication_token, voteParams, selectedIds,
                            new ResponseCallback<Object>() {
                                @Override
                                public void onResp(Object data, HeaderModel headerModel) {
                                    if (isFinishing()) {
                                        return;
                                    }

                                    dislikeView.setEnabled(true);

                                    if (!headerModel.success) {
                                        return;
                                    }

                                    videoModel.voted_down_on = true;
                                    videoModel.cached_votes_down++;


                                    // Adding a dislike clears an existing like, the reverse of the
                                    // like branch.
                                    if (videoModel.voted_up_on) {
                                        videoModel.voted_up_on = false;
                                        videoModel.cached_votes_up--;
                                    }

                                    bindVotes(videoModel);
                                }
                            }));
                }
                break;
            case R.id.tv_comment:
                // Scrolls the main list to the position held in commentCount; nothing happens
                // while it is 0.
                if (commentCount != 0) {
                    recyclerView.smoothScrollToPosition(commentCount);
                }
                break;
            case R.id.bt_comment:
                // Whitespace-only input is trimmed to empty and not sent.
                String content = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }

                postComment(content);
        }
    }

    /**
     * Needs a bound video, because the dialog is filled from videoModel.
     */
    private void showShareDialog() {
        if (videoModel == null) {
            StaticToast.showShort(tryAgainMsg);
            return;
        }

        if (shareDialog == null) {
            shareDialog = new VideoShareDialog(mActivity);
        }
        shareDialog.setVideo(videoModel);
        shareDialog.show();
    }

    /**
     * Sends the comment for videoId and, on success, clears the input, reloads the list quietly
     * and bumps the local count shown on the comment button.
     */
    private void postComment(String content) {
        if (user == null) {
            StaticToast.showShort(loginFirstMsg);
            return;
        }


        Map<String, Object> params = new HashMap<>();
        params.put("obj_id", videoId);
        params.put("obj_type", "video");
        params.put("content", content);

        // Only one post is kept in flight; a new send cancels the previous request.
        if (commentCall != null) {
            commentCall.cancel();
        }

        commentCall = ContentApi.postComment(this, user.authentication_token, params,
                new ResponseCallback<CommentDetail>() {
                    @Override
                    public void onResp(CommentDetail detailModel, HeaderModel headerModel) {
                        if (isFinishing()) {
                            return;
                        }

                        // A reply without a comment object is treated as failure, whatever the
                        // header says.
                        if (detailModel == null || detailModel.Comment == null) {
                            StaticToast.showShort("评论失败，请稍后再试");
                        } else {
                            if (commentInput != null) {
                                commentInput.setText("");
                            }

                            // The new comment may not be in the reloaded page at once, so the
                            // toast tells the user to refresh.
                            autoRefresh(false);
                            StaticToast.showShort("评论成功，若未显示请刷新");

                            if (videoModel != null) {
                                videoModel.comments_count++;
                                bindCommentCount(videoModel.comments_count);
                            }
                        }
                    }
                });
    }

    /**
     * Loads the video's details once: it returns at once if a video is already bound, the id is -1
     * or the activity is finishing.
     */
    private void fetchVideoById(int id) {
        if (videoModel != null || id == -1 || isFinishing()) {
            return;
        }

        // Sends the token when logged in and null otherwise.
        addCall(ContentApi.getVideo(getCurrentUser() != null ? getCurrentUser().authentication_token : null, id,
                new ResponseCallback<VideoDeailModel>() {
                    @Override
                    public void onResp(VideoDeailModel data, HeaderModel headerModel) {

                        onDetailLoaded(data, headerModel);
                    }

                    public void onDetailLoaded(VideoDeailModel data, HeaderModel headerModel) {
                        if (isFinishing()) {
                            return;
                        }

                        if (data == null || data.video == null) {
                            StaticToast.showShort("加载失败 请刷新重试");
                            return;
                        }
                        bindVideo(data.video);
                    }
                }));

    }


    /**
     * Runs on each refresh or page load. On page 1 it also fetches the video if none is bound yet,
     * then loads either comments plus recommendations or the school window.
     */
    @Override
    public void initNet() {
        super.initNet();

        // page comes from the base class and is rewritten by commentsCallback from each reply's
        // header.
        if (page == 1) {
            if (videoId != -1 && videoModel == null) {
                fetchVideoById(videoId);
            }
        }

        if (!isSchool) {
            loadComments(videoId);
            loadVideoRecommend(videoId);
        } else {
            Map<String, Object> params = new HashMap<>();
            // Asks for up to five videos on each side of videoId, so the window is at most eleven
            // items.
            params.put("prev_limit", 5);
            params.put("next_limit", 5);

            addCall(ContentApi.getVideoMenus(mContext, user != null ? user.authentication_token : null, videoId, params, new ResponseCallback<VideoListModel>() {
                @Override
                public void onResp(VideoListModel data, HeaderModel headerModel) {
                    onSchoolListLoaded(data, headerModel);
                }

                public void onSchoolListLoaded(VideoListModel data, HeaderModel headerModel) {
                    if (isFinishing()) {
                        return;
                    }


                    // Ends the refresh indicator before the null check, so an empty reply still
                    // stops the spinner.
                    stopRefreshing();

                    if (data == null || data.videos == null) {
                        return;
                    }

                    // Replaces the whole window, then scrolls to and highlights the current video.
                    schoolAdapter.setData(data.videos);
                    scrollToCurrentVideo();
                }


            }));
        }

    }

    /**
     * Scrolls the school list to the item whose id equals videoId and rebinds every row so the
     * highlight follows the new current video.
     */
    private void scrollToCurrentVideo() {
        if (schoolAdapter == null || recyclerView == null) {
            return;
        }

        List<VideoModel> videoModels = schoolAdapter.getData();
        if (videoModels == null) {
            return;
        }

        // Scrolls for every matching id; with duplicates the last match is requested last.
        for (int i = 0; i < videoModels.size(); i++) {
            VideoModel videoModel = videoModels.get(i);
            if (videoModel.id == videoId) {
                recyclerView.smoothScrollToPosition(i);
            }
        }

        // Runs even when no item matches, so the old highlight is still cleared.
        schoolAdapter.notifyDataSetChanged();
    }


    /**
     * Writes into the params map inherited from the base class, so obj_id and obj_type stay set
     * for later comment page loads that reuse it.
     */
    private void loadComments(int videoId) {
        params.put("obj_id", videoId);
        params.put("obj_type", "video");

        // Cancels an older comments request so its reply cannot fill the list with another video's
        // comments.
        if (commentsCall != null) {
            commentsCall.cancel();
        }

        commentsCall = ContentApi.getComments(params, commentsCallback);
    }

    /**
     * Skipped for logged-out users, so the recommended section stays hidden and commentCount keeps
     * its previous value.
     */
    private void loadVideoRecommend(int videoId) {
        if (getCurrentUser() == null) {
            return;
        }

        if (videoListCall != null) {
            videoListCall.cancel();
        }

        videoListCall = ContentApi.markRecommended(mActivity, getCurrentUser().authentication_token, videoId, videoListCallback);
    }

    /**
     * Makes the given video current: updates videoId, reloads the lists for the mode and binds it
     * to the header and player.
     */
    private void playVideo(VideoModel videoModel) {
        if (videoModel == null) {
            return;
        }

        videoId = videoModel.id;

        if (!isSchool) {
            loadComments(videoId);
            loadVideoRecommend(videoId);
        } else {
            scrollToCurrentVideo();
        }

        bindVideo(videoModel);
    }

    /**
     * Sends the play-count request for the current video; the reply is broadcast so other screens
     * can update.
     */
    private void fetchVideoDetail() {
        // Returns only when videoId is -1 and either no video is bound or the detail already
        // loaded; with a valid videoId it always sends.
        if (videoId == -1 && (videoModel == null || detailLoaded)) {
            return;
        }
        // Falls back to the bound video's id when videoId is -1; the guard above makes videoModel
        // non-null in that case.
        addCall(ContentApi.updatePlayCount(videoId != -1 ? videoId : videoModel.id, new ResponseCallback<VideoDeailModel>() {
            @Override
            public void onResp(VideoDeailModel data, HeaderModel headerModel) {
                onVideoDetailLoaded(data, headerModel);
            }

            // Overridden with an empty body, so errors on this request produce no handling here.
            @Override
            public void handleErr(@NonNull BaseModel errModel, int status) {
            }


            public void onVideoDetailLoaded(VideoDeailModel data, HeaderModel headerModel) {
                if (isFinishing()) {
                    return;
                }


                // Recorded before the data check, so a successful header with an empty body still
                // counts as loaded.
                detailLoaded = headerModel.success;

                if (data == null || data.video == null) {
                    return;
                }

                RxBus.getInstance().post(new ValueEvent(ValueEvent.VIDEO_DETAIL, data.video));
            }
        }));
    }

    /**
     * Makes the video current for voting, sharing and playback; header texts are set only in
     * normal mode, where those views exist.
     */
    private void bindVideo(@Nullable VideoModel videoModel) {
        if (isFinishing() || videoModel == null) {
            return;
        }

        this.videoModel = videoModel;

        // Keeps selectedIds at exactly one id, the one that vote requests target.
        selectedIds.clear();
        selectedIds.add(videoModel.id);

        if (!isSchool) {
            titleView.setText(videoModel.title);
            descView.setText(videoModel.description);
            // formatCount is applied to the play count, the suffix is appended, and the resulting
            // string is passed to formatOrDash.
            playCountView.setText(NumberFormatUtil.formatOrDash(NumberFormatUtil.formatCount(videoModel.play_cnt) + "次播放"));
            bindVotes(videoModel);
            bindCommentCount(videoModel.comments_count);
        }
        bindVideoToPlayer(videoModel);
    }

    /**
     * Shows the selected state and, when a count is 0, the plain label instead of a number; for
     * example 0 likes shows the like label, while 3 shows formatCountShort(3).
     */
    private void bindVotes(VideoModel videoModel) {
        likeView.setSelected(videoModel.voted_up_on);
        likeView.setText(videoModel.cached_votes_up == 0 ? likeText : NumberFormatUtil.formatCountShort(videoModel.cached_votes_up));
        dislikeView.setSelected(videoModel.voted_down_on);
        dislikeView.setText(videoModel.cached_votes_down == 0 ? dislikeText : NumberFormatUtil.formatCountShort(videoModel.cached_votes_down));
    }

    /**
     * Like bindVotes, a zero count shows the plain comment label.
     */
    private void bindCommentCount(int commentCount) {
        commentCountView.setText(commentCount == 0 ? commentText : NumberFormatUtil.formatCountShort(commentCount));
    }

    private void bindVideoToPlayer(VideoModel videoModel) {
        if (playerView != null) {
            playerView.setVideoModel(videoModel);
        }
    }

    /**
     * Field initialisers run during construction, so this listener exists before initHeadView and
     * initBottomView attach it.
     */
    View.OnClickListener clickListener = this::onViewClick;

    /**
     * Releases the player and cancels the three requests held in fields; calls registered through
     * addCall are left to the base class.
     */
    @Override
    protected void onRelease() {
        super.onRelease();
        if (playerView != null) {
            playerView.release();
        }

        if (commentsCall != null) {
            commentsCall.cancel();
        }

        if (commentCall != null) {
            commentCall.cancel();
        }

        if (videoListCall != null) {
            videoListCall.cancel();
        }
    }

    /**
     * Releases the player as soon as finishing starts, so sound stops before later lifecycle steps
     * run.
     */
    @Override
    public void finish() {
        super.finish();
        if (playerView != null) {
            playerView.release();
        }
    }

    /**
     * Called when the activity handles rotation itself, so the player is resized without the
     * activity being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateOrientation();
    }

    /**
     * Portrait restores the 203dp player, the bottom input and the system bars. Landscape
     * stretches the player to the screen, hides the input and, except on listed devices, enters
     * sticky immersive full screen. The casts require the player's parent to supply LinearLayout
     * params.
     */
    @SuppressLint("InlinedApi")
    private void updateOrientation() {
        if (playerView == null) {
            return;
        }

        // Reads the current configuration instead of a passed one, so calls from focus changes and
        // onResume use the same source.
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            // The params object is changed in place and is not set back on the view.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerView.getLayoutParams();
            layoutParams.height = DensityUtils.dpToPx(203.0F);
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }

            // Listed devices keep their system bars in landscape; only the player size changes.
            if (!isStrangeDevice()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                playerView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerView.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * 是否奇怪的设备
     *
     * @return 是否奇怪的设备
     */
    protected boolean isStrangeDevice() {
        boolean rst = false;
        // Matches Build.DEVICE case-insensitively against a fixed set of codes; two entries also
        // need a matching Build.MANUFACTURER.
        if ("mx5".equalsIgnoreCase(Build.DEVICE)
                || "Redmi Note2".equalsIgnoreCase(Build.DEVICE)
                || "Z00A_1".equalsIgnoreCase(Build.DEVICE)
                || "hwH60-L02".equalsIgnoreCase(Build.DEVICE)
                || "hermes".equalsIgnoreCase(Build.DEVICE)
                || ("V4".equalsIgnoreCase(Build.DEVICE) && "Meitu".equalsIgnoreCase(Build.MANUFACTURER))
                || ("m1metal".equalsIgnoreCase(Build.DEVICE) && "Meizu".equalsIgnoreCase(Build.MANUFACTURER))) {
            rst = true;
        }
        // Every call logs the result at error level through the player's logger.
        String s = " Build.Device = " + Build.DEVICE + " , isStrange = " + rst;
        VcPlayerLog.e("dev1115 ", s);
        return rst;
    }

    /**
     * Reapplies the orientation layout before resuming playback, so returning in landscape shows
     * full screen at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateOrientation();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    /**
     * Playback pauses in onStop rather than onPause, so it keeps running while the activity is
     * only partly covered.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playerView != null) {
            playerView.onPause();
        }
    }

    /**
     * Maps the network type to the player: 1 is available, 0 is unavailable, and any other value
     * is treated as still checking.
     */
    @Override
    public void onNetChanged(int type) {
        super.onNetChanged(type);

        if (isFinishing()) {
            return;
        }

        if (type == 1) {
            playerView.onNetworkAvailable();
        } else if (type == 0) {
            playerView.onNetworkUnavailable();
        } else {
            playerView.onNetworkChecking();
        }
    }

    /**
     * Fixed title for the toolbar.
     */
    @Override
    public CharSequence setTitle() {
        return "视频详情";
    }

    /**
     * Handles every comments reply, for both refresh and later pages.
     */
    ResponseCallback<CommentsModel> commentsCallback = new ResponseCallback<CommentsModel>() {
        @Override
        public void onResp(CommentsModel data, HeaderModel headerModel) {
            onCommentsLoaded(data, headerModel);
        }

        public void onCommentsLoaded(CommentsModel data, HeaderModel headerModel) {
            if (isFinishing()) {
                return;
            }


            // Stops the refresh indicator and swaps the empty text from loading to the no-comments
            // text before checking success, so a failed reply does not leave the spinner or
            // loading text showing.
            stopRefreshing();

            if (!StringUtils.equals(commentAdapter.defText, "暂无评论")) {
                commentAdapter.setDefEmptyViewText("暂无评论");
            }

            if( !headerModel.success) {
                return;
            }

            // Also assigns the reply's page number to the base page field, which initNet checks to
            // tell a first load from paging.
            commentAdapter.setData(data.Comments, headerModel.hasMore, page = headerModel.page);
        }
    };

    /**
     * Fills the header's recommended list; an empty or missing reply hides the section and sets
     * commentCount to 0.
     */
    ResponseCallback<VideoListModel> videoListCallback = new ResponseCallback<VideoListModel>() {

        @Override
        public void onResp(VideoListModel data, HeaderModel headerModel) {
            onVideoListResult(data, headerModel);
        }

        public void onVideoListResult(@Nullable VideoListModel videoListModel, HeaderModel headerModel) {
            if (videoListModel == null || videoListModel.videos == null || videoListModel.videos.isEmpty()) {
                commentCount = 0;
                videoListLayout.setVisibility(View.GONE);
                return;
            }

            if (recommendAdapter != null) {
                recommendAdapter.setData(videoListModel.videos);
            }

            videoListLayout.setVisibility(View.VISIBLE);

            // Stores the list size, for example 3 for three recommendations, which the comment
            // button uses as its scroll position.
            commentCount = videoListModel.videos.size();
        }
    };


    /**
     * Opens the player in normal mode with category 0.
     */
    public static void start(Context context, int videoId) {
        start(context, videoId, 0, false);
    }

    /**
     * Writes the extras that getBundleExtras reads back under the same keys.
     */
    public static void start(Context context, int videoId, int categoryId, boolean isSchool) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("id", videoId);
        intent.putExtra("KEY_SCHOOL", isSchool);
        intent.putExtra("KEY_CATEGARY", categoryId);
        context.startActivity(intent);
    }
}
