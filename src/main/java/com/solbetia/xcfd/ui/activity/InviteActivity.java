/*
 * Shows an invite-friends screen with a two-page pager of reward rules, buttons that share an
 * invite link to social platforms through the Umeng share SDK, and a button that opens a QR-code
 * screen for the same link. onCreate builds the share image and the share API, wires the views in
 * initView, then initNet asks the server for the logged-in user's share link and message. The
 * callback stores them in shareUrl and shareMsg, which each click reads at that moment, so shares
 * and the QR screen use whatever the last response set. Share outcomes come back through
 * umShareListener as short toasts.
 */
package com.solbetia.xcfd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solbetia.xcfd.R;
import com.solbetia.app.SolbeTiaApplication;
import com.solbetia.xcfd.model.BaseModel;
import com.solbetia.xcfd.model.HeaderModel;
import com.solbetia.xcfd.net.RequestCallback;
import com.solbetia.xcfd.net.requests.UserRequests;
import com.solbetia.xcfd.ui.toast.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity {

  private TextView tvTopName;
  private ImageButton ibBack;
  private ImageButton ibInviteSina;
  private ImageButton ibInviteWx;
  private ImageButton ibInviteWxCircle;
  private ImageButton ibInviteQQ;
  private ImageButton ibInviteQQZone;
  private ImageButton ibInviteQrCode;

  /**
   * Kept so onActivityResult can forward results to the share SDK.
   */
  private UMShareAPI umShareAPI = null;

  private ViewPager viewPager;
  private List<View> rulesViews;
  /**
   * Both stay null until the share request answers. They also stay null when no user is logged in,
   * because initNet then sends no request.
   */
  private String shareUrl;
  private String shareMsg;

  private UMImage umImage;


  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_friend);
    // The launcher icon is the image attached to every share.
    umImage =
        new UMImage(InviteActivity.this, R.drawable.ic_launch);//资源文件
    umShareAPI = UMShareAPI.get(this);
    initView();
    initNet();
  }

  private void initView() {
    tvTopName = (TextView) findViewById(R.id.tv_top_name);
    ibBack = (ImageButton) findViewById(R.id.ib_top_left);
    ibInviteSina = (ImageButton) findViewById(R.id.ib_invite_sina);
    ibInviteWx = (ImageButton) findViewById(R.id.ib_invite_wx);
    ibInviteWxCircle = (ImageButton) findViewById(R.id.ib_invite_wx_circle);
    ibInviteQQ = (ImageButton) findViewById(R.id.ib_invite_qq);
    ibInviteQQZone = (ImageButton) findViewById(R.id.ib_invite_qq_zone);
    ibInviteQrCode = (ImageButton) findViewById(R.id.ib_invite_qr_code);

    viewPager = (ViewPager) findViewById(R.id.viewpager_rules);

    tvTopName.setText("邀请好友");
    ibBack.setVisibility(View.VISIBLE);

    View pageInviter =
        getLayoutInflater().inflate(R.layout.invite_rules_page_inviter, viewPager, false);
    View pageInvited =
        getLayoutInflater().inflate(R.layout.invite_rules_page_invited, viewPager, false);
    // Each page holds a link to the other page. showInviter is found in the invited page and
    // selects page 0, and showInvited is found in the inviter page and selects page 1.
    TextView showInviter = (TextView) pageInvited.findViewById(R.id.show_inviter_reward);
    TextView showInvited = (TextView) pageInviter.findViewById(R.id.show_invited_reward);
    TextView content = (TextView) pageInvited.findViewById(R.id.content);

    String text = "首次充值按照充值量赠送;奖金为(50%现金+50%赠金)";
    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
    // Colors characters 0 to 3, the first four, with the theme color. With EXCLUSIVE_INCLUSIVE,
    // text inserted at index 4 would take the color, but text inserted at index 0 would not.
    ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_color)),0,4,
        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    content.setText(ssb);

    rulesViews = new ArrayList<>();
    rulesViews.add(pageInviter);
    rulesViews.add(pageInvited);

    // Set only after rulesViews is filled, because getCount reads its size.
    viewPager.setAdapter(pagerAdapter);

    ibBack.setOnClickListener(onClickListener);
    ibInviteSina.setOnClickListener(onClickListener);
    ibInviteWx.setOnClickListener(onClickListener);
    ibInviteWxCircle.setOnClickListener(onClickListener);
    ibInviteQQ.setOnClickListener(onClickListener);
    ibInviteQQZone.setOnClickListener(onClickListener);
    ibInviteQrCode.setOnClickListener(onClickListener);
    showInviter.setOnClickListener(onClickListener);
    showInvited.setOnClickListener(onClickListener);
  }

  /**
   * Serves the two pre-inflated pages instead of creating new views. The view itself is the page
   * key, so isViewFromObject is an identity check, and destroyItem only detaches the view so it
   * can be added again later.
   */
  PagerAdapter pagerAdapter = new PagerAdapter() {

    @Override public int getCount() {
      return rulesViews.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView(rulesViews.get(position));
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      container.addView(rulesViews.get(position));
      return rulesViews.get(position);
    }
  };

  /**
   * One listener serves every clickable view and dispatches by view id. Any other id is ignored.
   */
  View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ib_top_left:
          finish();
          // Called after finish() so the exit uses a slide-to-the-right animation instead of the
          // default.
          overridePendingTransition(R.anim.new_dync_in_from_left,
              R.anim.new_dync_out_to_right);
          break;
        case R.id.ib_invite_sina:
          directShare(SHARE_MEDIA.SINA);
          break;
        case R.id.ib_invite_wx:
          directShare(SHARE_MEDIA.WEIXIN);
          break;
        case R.id.ib_invite_wx_circle:
          directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
          break;
        case R.id.ib_invite_qq_zone:
          directShare(SHARE_MEDIA.QZONE);
          break;
        case R.id.ib_invite_qq:
          directShare(SHARE_MEDIA.QQ);
          break;
        case R.id.ib_invite_qr_code:
          Intent intent = new Intent(InviteActivity.this, ActivityQrCodeInvite.class);
          // Passes the link as it is at click time, which is null if the share request has not
          // answered yet.
          intent.putExtra("URL", shareUrl);
          startActivity(intent);
          break;
        case R.id.show_inviter_reward:
          viewPager.setCurrentItem(0);
          break;
        case R.id.show_invited_reward:
          viewPager.setCurrentItem(1);
          break;
        default:
          break;
      }
    }
  };

  //获取分享信息
  RequestCallback<BaseModel> callback;

  private void initNet() {
    // Sends no request when no user is logged in, since the token comes from the user model.
    if (SolbeTiaApplication.getInstance().getUserModel() != null) {
      // Created once and reused, so repeated initNet calls share one callback.
      if (callback == null) {
        callback = new RequestCallback<BaseModel>() {
          @Override public void onResp(BaseModel response, HeaderModel headerModel) {
            // A null response leaves the previous link and message in place.
            if (response != null) {
              shareUrl = response.url;
              shareMsg = response.msg;
            }
          }
        };
      }
      UserRequests.getUmengShare(
          SolbeTiaApplication.getInstance().getUserModel().authentication_token, callback);
    }
  }

  /**
   * Builds a new share for the chosen platform on each click. It carries the current shareMsg and
   * shareUrl with a fixed title and the launcher image, and reports the result to umShareListener.
   */
  private void directShare(SHARE_MEDIA media) {
    ShareAction shareAction = new ShareAction(this);
    shareAction.setPlatform(media);
    shareAction.withTitle("天厚实盘");
    shareAction.withText(shareMsg);
    shareAction.withTargetUrl(shareUrl);
    shareAction.withMedia(umImage);
    shareAction.setListenerList(umShareListener);
    shareAction.share();
  }

  UMShareListener umShareListener = new UMShareListener() {
    @Override public void onResult(SHARE_MEDIA share_media) {
      ToastUtil.showShortToast("分享成功");
    }

    @Override public void onError(SHARE_MEDIA share_media, Throwable throwable) {
      ToastUtil.showShortToast("分享失败");
    }

    @Override public void onCancel(SHARE_MEDIA share_media) {
      ToastUtil.showShortToast("取消分享");
    }
  };

  @Override public void onResume() {
    super.onResume();
    // Reports this screen's resume to the push SDK, paired with the pause report in onPause.
    JPushInterface.onResume(this);
  }

  @Override public void onPause() {
    super.onPause();
    JPushInterface.onPause(this);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards activity results to the share SDK, which needs them to complete shares that return
    // through another app.
    umShareAPI.onActivityResult(requestCode, resultCode, data);
  }
}
