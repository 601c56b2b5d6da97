/*
 * Shows the signed-in user's avatar, display name and coin count, and sends each tapped row to a
 * web page, a settings or profile screen, in-app customer service, a reward dialog or a server
 * request. onCreateView injects the views, registers with EventBus and binds the listeners, and
 * onDestroyView unregisters. The needRefreshInfo flag is set before leaving for the shop or the
 * profile screen, so the next onResume asks UserManager to refresh before redrawing from the
 * application's stored user. The score dialog is built once on first use and then reused. Its
 * service button sends request 144, and both the success and the failure path open a reward web
 * page.
 */
package com.pelbelor.fep.aphone.fragment.me;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiyukf.unicorn.api.Unicorn;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.activity.me.MeSettingActivity;
import com.pelbelor.fep.aphone.activity.me.MeUserInfoActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dialog.PromptDialog;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.entity.spoken.SpokenConfigEntity;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.KefuUtil;
import com.pelbelor.qlyy.aphone.R;

import java.util.List;

import zhl.common.base.BaseFragment;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Request;
import zhl.common.request.Response;
import zhl.common.utils.DensityHelper;

/**
 * Fragment for the "me" page. Every clickable row and the score dialog's buttons use this fragment
 * as their listener, and onClick dispatches on view id. Results for commands 144 and 302 arrive in
 * onSuccess and onFailure.
 */
public class MainMeFragment extends BaseFragment implements RequestCallback {

    /**
     * Bundle key under which newInstance stores its string argument.
     */
    private static final String ARG_KEY = "arg_key";
    @ViewInject(R.id.iv_head)
    SimpleDraweeView headImage;
    @ViewInject(R.id.tv_user_name)
    TextView userNameView;
    @ViewInject(R.id.tv_user_coin)
    TextView userCoinView;
    @ViewInject(R.id.ll_my_code)
    LinearLayout myCodeLayout;
    @ViewInject(R.id.ll_shop)
    LinearLayout shopLayout;
    @ViewInject(R.id.ll_my_kefu)
    LinearLayout kefuLayout;
    @ViewInject(R.id.ll_go_score)
    LinearLayout scoreLayout;
    @ViewInject(R.id.ll_setting)
    LinearLayout settingLayout;
    @ViewInject(R.id.tv_edit_user)
    TextView editUserView;
    @ViewInject(R.id.ll_user_item)
    LinearLayout userItemLayout;
    @ViewInject(R.id.ll_my_course)
    LinearLayout courseLayout;
    @ViewInject(R.id.ll_my_order)
    LinearLayout orderLayout;
    /**
     * Created on the first showScoreDialog call and reused after that, so its listeners are bound
     * only once.
     */
    private Dialog scoreDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static MainMeFragment newInstance(String arg) {
        MainMeFragment frag = new MainMeFragment();
        Bundle b = new Bundle();
        b.putString(ARG_KEY, arg);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_me, container, false);
        // Injection must come before bindClickListeners, which dereferences the injected layouts.
        ViewUtils.inject(this, view);
        // Paired with the unregister in onDestroyView, so events reach onEventMainThread only
        // while the views exist.
        de.greenrobot.event.EventBus.getDefault().register(this);
        bindClickListeners();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * All eight rows share this fragment as their listener, and onClick tells them apart by view
     * id.
     */
    private void bindClickListeners() {
        myCodeLayout.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        userItemLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        readApkUpdateFlag();
    }

    private void initData() {

    }

    private void readApkUpdateFlag() {
        Boolean.valueOf(PreferenceUtils.getBoolean(getActivity(), "KEY_IS_APK_UPDATE", false));
    }

    /**
     * Reads the user held by the application, so it shows whatever was last stored there. An empty
     * avatar_url falls back to the bundled default head image.
     */
    private void refreshUserInfo() {
        UserEntity userEntity = OwnApplicationLike.getUserInfo();
        // Integer division truncates, so a stored gold of 250 displays as "2" and 99 displays as
        // "0".
        userCoinView.setText(String.valueOf(userEntity.userGold .gold / 100));
        if (!DensityHelper.isEmpty(userEntity.avatar_url)){
            headImage.setImageURI(ImageLoader.getUri(userEntity.avatar_url));
        }else {
            headImage.setImageURI(ImageLoader.getResUri(R.drawable.default_head));
        }
        userNameView.setText(DensityUtil.getDisplayName(userEntity));
    }

    /**
     * Builds the dialog on first use. It shows the dialog only if it is not already showing, so
     * repeated taps do not stack it.
     */
    private void showScoreDialog() {
        if (scoreDialog == null) {
            createScoreDialog();
        }
        if (scoreDialog != null && !scoreDialog.isShowing()) {
            scoreDialog.show();
        }
    }

    /**
     * Starts true so the first onResume also refreshes. It is set again before opening the shop or
     * the profile screen, so coming back fetches fresh data.
     */
    private boolean needRefreshInfo = true;

    private void createScoreDialog() {
        scoreDialog = new Dialog(getActivity(), R.style.TalkPauseDialog);
        scoreDialog.setContentView(R.layout.score_dialog);

        // Stretches the dialog window to the full screen width taken from the activity.
        WindowManager.LayoutParams params = scoreDialog.getWindow().getAttributes();
        params.width = DensityHelper.getScreenWidth(getActivity());

        ImageView ivClose = (ImageView) scoreDialog.findViewById(R.id.iv_close);
        SimpleDraweeView ivHeader = (SimpleDraweeView) scoreDialog.findViewById(R.id.iv_header);
        TextView tvTitle = (TextView) scoreDialog.findViewById(R.id.tv_score_title);
        TextView tvContent = (TextView) scoreDialog.findViewById(R.id.tv_score_content);
        Button btnGoScore = (Button) scoreDialog.findViewById(R.id.btn_score);
        Button btnKefu = (Button) scoreDialog.findViewById(R.id.btn_online_service);
        ImageLoader.display(ivHeader, ImageLoader.getResUri(R.drawable.score_dialog_coin_header));
        tvTitle.setText("好评送智慧币");
        tvContent.setText(buildScoreText());

        // The close image and both buttons route through onClick by id, alongside the page rows.
        ivClose.setOnClickListener(this);
        btnGoScore.setOnClickListener(this);
        btnKefu.setOnClickListener(this);
        scoreDialog.setCanceledOnTouchOutside(true);
    }

    private SpannableStringBuilder buildScoreText() {
        // Both spans use the same red color and differ only in typeface.
        ColorStateList colorStateErrorRed = getResources().getColorStateList(R.color.text_key_content_red);
        TextAppearanceSpan textAppearanceSpanNormal = new TextAppearanceSpan(null, Typeface.NORMAL, 0,
                colorStateErrorRed, null);
        TextAppearanceSpan textAppearanceSpanWarning = new TextAppearanceSpan(null, Typeface.BOLD, 0,
                colorStateErrorRed, null);
        // The span positions below are found by searching this text, so it must keep the
        // characters they look for. A missing one makes indexOf return -1, and setSpan then
        // throws.
        String source = "将好评截图提交至我的客服 - 【 奖励领取 】，即可领取 200 智慧币奖励。";
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);

        int start;
        int end;
        // highlight the customer service entry
        start = source.indexOf("我");
        // The +1 is needed because a span end is exclusive; without it the closing bracket would
        // not be highlighted.
        end = source.lastIndexOf("】") + 1;
        ssb.setSpan(textAppearanceSpanNormal, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // bold the reward amount
        start = source.lastIndexOf("2");
        // The last "2" is the first digit of "200", so this span covers the amount up to and
        // including the final "币".
        end = source.lastIndexOf("币") + 1;
        ssb.setSpan(textAppearanceSpanWarning, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Builds a market URI with this app's package name. If no activity handles the URI,
     * startActivity throws ActivityNotFoundException, and the catch turns that into a toast.
     */
    private void openAppMarket() {
        try {
            String marketUrl = "market://details?id=" + getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            startActivity(intent);
        } catch (Exception e) {
            toast("您的手机不支持打开应用商店！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (scoreDialog != null && scoreDialog.isShowing()) {
                    scoreDialog.dismiss();
                }
                break;
            case R.id.ll_my_course:
                CommonWebViewActivity.start(getActivity(), "https://web.example/ql-app/stu-app/views/buy-course/buy-course.html", true);
                break;
            case R.id.ll_my_order:
                CommonWebViewActivity.start(getActivity(), "https://web.example/ql-app/stu-app/views/my-order/my-order.html", true);
                break;
            case R.id.ll_my_code:
                // executeLoadingRequest shows a loading dialog, which onSuccess or onFailure
                // hides. The result is handled in the 302 branch of onSuccess.
                executeLoadingRequest(RequestFactory.create(302), this);
                break;
            case R.id.ll_shop:
                // Set before leaving so the coin count is fetched again after a possible purchase.
                needRefreshInfo = true;
                CommonWebViewActivity.start(getActivity(), "https://web.example/mall/mall.html", true);
                break;
            case R.id.ll_my_kefu:
                Unicorn.openServiceActivity(getContext(), KefuUtil.getServiceTitle(), KefuUtil.getConsultSource(getContext()));
                break;
            case R.id.ll_go_score:
                showScoreDialog();
                break;
            case R.id.ll_setting:
                MeSettingActivity.start(getActivity());
                break;
            case R.id.ll_user_item:
                needRefreshInfo = true;
                MeUserInfoActivity.start(getActivity());
                break;
            case R.id.btn_score:
                // The dialog is dismissed whether or not a market app could be opened.
                openAppMarket();
                scoreDialog.dismiss();
                break;
            case R.id.btn_online_service:
                // The dialog closes at once. The web page is opened later from onSuccess, or
                // from onFailure with the fallback address.
                executeLoadingRequest(RequestFactory.create(144, "en_app_get_reward_url"), this);
                scoreDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The flag is cleared, so only a resume that follows a flagged navigation triggers another
     * refresh. The header is redrawn from the stored user on every resume.
     */
    @Override
    public void onResume() {
        if (needRefreshInfo) {
            UserManager.refreshUser();
            needRefreshInfo = false;
        }
        refreshUserInfo();
        super.onResume();
    }

    /**
     * EventBus calls methods with this name on the main thread, so the views can be updated
     * directly.
     */
    public void onEventMainThread(UserInfoChangedEvent eventMessage) {
        refreshUserInfo();
    }

    @Override
    public void onSuccess(Request request, Response response) {
        // Hides the loading dialog shown by executeLoadingRequest, on every response.
        hideLoadingDialog();
        if (response.isSuccess()) {
            switch (request.getType()) {
                case 144:
                    SpokenConfigEntity spokenConfigEntity = (SpokenConfigEntity) response.getData();
                    // A non-empty key_name is taken to mean that value holds the address to open;
                    // no config at all opens the fallback address. Otherwise the server message is
                    // shown.
                    if (spokenConfigEntity == null || !TextUtils.isEmpty(spokenConfigEntity.key_name)){
                        // The phone, business id and version are always appended after "?". For
                        // example, a config value X becomes X?phone=...&businessid=10&version=N,
                        // so the value must not already contain a query string.
                        String url = spokenConfigEntity != null ?  spokenConfigEntity.value : "https://callcenter.example:4001/callcenter/reward";
                        url = url +  "?phone=" + OwnApplicationLike.getUserInfo().phone + "&businessid=10&version=" + DensityUtil.getVersionCode(getContext());
                        CommonWebViewActivity.start(getContext(), url, true);
                    }else {
                        toast(response.getMessage());
                    }

                    break;
                case 302:
                    // A non-empty list opens the club page. A null or empty list shows
                    // PromptDialog instead.
                    List result = (List) response.getData();
                    if (result != null && result.size() > 0) {
                        CommonWebViewActivity.start(getActivity(), "https://web.example/ql-app/stu-app/views/join-club/join-club-number.html", true);
                    } else {
                        PromptDialog.newInstance().show(getActivity());
                    }
                    break;

            }
        } else {
            // For either request type, an unsuccessful response only shows the server message.
            toast(response.getMessage());
        }
    }

    @Override
    public void onFailure(Request request, String errorMsg) {
        hideLoadingDialog();
        // A failed 144 still opens the fallback reward page, so the service button always leads to
        // a page. Failures of other types only toast.
        switch (request.getType()) {
            case 144:
                String url = "https://callcenter.example:4001/callcenter/reward?phone=" + OwnApplicationLike.getUserInfo().phone + "&businessid=10&version=" + DensityUtil.getVersionCode(getContext());
                CommonWebViewActivity.start(getContext(), url, true);
                break;
            default:
                toast(errorMsg);
                break;
        }
    }
}
