/*
 * Builds the home study screen: a user header with avatar, name and coins, an auto-advancing ad
 * banner, a weekly sign-in strip with today's study time, a daily item card and the user's course
 * list. onCreateView injects the views, registers on the event bus, fires the 200 and 403 requests
 * and builds both adapters. Each onResume first shows the course list and daily item cached under
 * the current user id, then fires the 408 and 501 requests, whose results replace and re-cache
 * them. Most request results come back to onSuccess or onFailure and are dispatched on the request
 * type. One Handler drives the banner timer, and a course tap runs its own 201 request.
 */
package com.pelbelor.fep.aphone.fragment.home;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.course.DailyChooseQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.DailyRecordActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.event.CourseRefreshEvent;
import com.pelbelor.fep.aphone.event.StudyStartEvent;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.entity.JumpOpEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.entity.course.CourseAdEntity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSignEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSignWeekEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.ui.ScaleDraweeView;
import com.pelbelor.fep.aphone.ui.ScaleViewPager;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.JumpOpHelper;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.qlyy.aphone.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zhl.common.base.BaseFragment;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.JsonHp;

/**
 * Implementing the three listener interfaces here sends view clicks, course-row taps and most
 * request results back into this one instance, where each is dispatched by view id or request
 * type.
 */
public class HomeStudyFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, RequestCallback {

    /**
     * The arguments bundle is empty, and nothing in this class reads it back.
     */
    public static HomeStudyFragment newInstance() {
        Bundle args = new Bundle();
        HomeStudyFragment fragment = new HomeStudyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each injected field stays null until ViewUtils.inject runs over a view that holds its id.
     * onCreateView injects the fragment layout, and initCourseViews injects the list's header and
     * empty views as well.
     */
    @ViewInject(R.id.iv_head)
    SimpleDraweeView avatarView;               // 头像
    @ViewInject(R.id.tv_user_name)
    TextView userNameView;                     // 名字
    @ViewInject(R.id.tv_user_coin)
    TextView coinView;                         // 钱币数量

    @ViewInject(R.id.rv_study_event)
    RecyclerView studyEventList;             // 课程列表

    @ViewInject(R.id.vp_ad)
    ScaleViewPager adViewPager;              // 广告图
    @ViewInject(R.id.ll_points)
    LinearLayout pointsLayout;              // 指示点
    @ViewInject(R.id.rl_ad)
    RelativeLayout adLayout;
    @ViewInject(R.id.rl_sign)
    RelativeLayout signLayout;
    @ViewInject(R.id.cv_ad)
    CardView adCard;                           // 广告卡片
    @ViewInject(R.id.tv_reload)
    TextView reloadView;                     // 重新加载
    @ViewInject(R.id.tv_go_study)
    TextView goStudyView;
    @ViewInject(R.id.tv_study_time)
    TextView studyTimeView;
    @ViewInject(R.id.tv_sign_day)
    TextView signDayView;
    @ViewInject(R.id.iv_sign)
    ImageView signIcon;
    @ViewInject(R.id.iv_sign_title)
    ImageView signTitleIcon;
    @ViewInject(R.id.iv_gift)
    ImageView giftIcon;
    @ViewInject(R.id.sign_week_list)
    RecyclerView signWeekList;

    @ViewInject(R.id.cv_today_words)
    CardView todayWordsCard;               // 今日积累
    @ViewInject(R.id.ll_today_words)
    LinearLayout todayWordsLayout;        // 今日积累
    @ViewInject(R.id.tv_today_words)
    TextView todayWordsView;               // 今日积累名称
    @ViewInject(R.id.tv_today_words_state)
    TextView todayWordsState;              // 今日积累开始或完成

    /**
     * Created in initCourseViews; onResume and onSuccess dereference it, so they rely on
     * onCreateView having already run.
     */
    private CourseCatalogAdapter courseAdapter;           // 课程
    private SignWeekAdapter signWeekAdapter;           // 签到

    /**
     * Replaced as a whole by each successful 200 response. The banner adapter, the indicator dots
     * and the timer handler all read it, mapping pager positions onto it with a modulo.
     */
    private List<CourseAdEntity> adList;                            // 广告列表
    /**
     * Reassigned from the cache in onResume and from non-empty 501 responses. onItemClick indexes
     * it by the tapped position, so it has to be the same list the course adapter is showing.
     */
    private List<CourseCatalogEntity> courseCatalogs;               // 课程列表
    private List<CourseSerieEntity> courseSeries;                   //获取变更系列课程的数据
    /**
     * Begins as seven empty placeholders so the strip draws a full week before the 403 response
     * arrives. A non-empty week_sign_list then takes its place.
     */
    private List<CourseSignWeekEntity> weekSignEntities;            // 周签到的列表
    /**
     * Null hides the daily card and makes its tap do nothing. Otherwise the tap opens one of two
     * activities, chosen by type.
     */
    private DailyEnglishEntity dailyEnglish;

    private CourseSignEntity courseSign;
    //记录是不是第一次走下面的环节
    private boolean isFirstResume=true;

    /**
     * The lists are built here, before any view exists, and the adapters are later constructed on
     * these same list objects.
     */
    public HomeStudyFragment() {
        adList = new ArrayList<>();
        courseCatalogs = new ArrayList<>();
        weekSignEntities = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_study_ft, container, false);
        ViewUtils.inject(this, view);
        // Paired with the unregister call in onDestroyView, so each created view registers exactly
        // once.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // The order matters: initComponentEvent fills the seven placeholders before
        // initComponentValue builds the sign adapter on that list.
        initComponentEvent();
        initComponentValue();
        return view;
    }

    /**
     * Re-runs only the 403 request, so the sign strip and the study time are redrawn.
     */
    public void onEventMainThread(CourseRefreshEvent courseRefreshEvent) {
        executeRequest(RequestFactory.create(403), this);
    }

    /**
     * Redraws the header from the stored user, then re-runs the 403 request so the sign data
     * matches the changed user.
     */
    public void onEventMainThread(UserInfoChangedEvent userInfoChangedEvent) {
        if (userInfoChangedEvent != null) {
            updateUserInfo();
            executeRequest(RequestFactory.create(403), this);
        }
    }

    @Override
    public void initComponentEvent() {
        initSignWeekPlaceholders();
    }

    /**
     * 初始化占位的周签到数据
     */
    private void initSignWeekPlaceholders() {
        // One entry for each of the seven grid columns. SignWeekAdapter maps positions 0 to 6 onto
        // Monday through Sunday.
        for (int i = 0; i < 7; i++) {
            weekSignEntities.add(new CourseSignWeekEntity());
        }
    }

    @Override
    public void onResume() {
        //检测是否有广告去跑广告
        if (adList != null && adList.size() > 0) {
            // Clearing the handler first means repeated resumes never queue two advance messages
            // at once.
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
        }

        //进去就刷新用户
        if (isFirstResume){
            UserManager.refreshUser();
            isFirstResume=false;
        }
        updateUserInfo();//只有展示
        // The cached course list and daily item are keyed by user id and shown at once. The 408
        // and 501 requests below then replace them and rewrite the cache in onSuccess.
        String courseListJson = PreferenceUtils.getString(getActivity(), "key_my_course_list" +
                OwnApplicationLike.getUserId());
        if (!TextUtils.isEmpty(courseListJson)) {
            // A TypeToken keeps the generic element type, which a plain List.class would lose, so
            // Gson can build CourseCatalogEntity objects.
            Type courseType = new TypeToken<List<CourseCatalogEntity>>() {
            }.getType();
            // Swaps in a new list object, so both the adapter and courseCatalogs are updated to
            // point at it.
            courseCatalogs = JsonHp.getGson().fromJson(courseListJson, courseType);
            courseAdapter.setNewData(courseCatalogs);
            courseAdapter.notifyDataSetChanged();
        }
        String dailyJson = PreferenceUtils.getString(getActivity(), "KEY_MY_DAILY_ENGLISH_INFO" + OwnApplicationLike.getUserId());
        if (!TextUtils.isEmpty(dailyJson)) {
            Type dailyType = new TypeToken<DailyEnglishEntity>() {
            }.getType();
            //转成日常对象
            dailyEnglish = JsonHp.getGson().fromJson(dailyJson, dailyType);
            updateDailyEnglishCard();
        }
        // Both requests run on every resume, so returning to the screen always refetches after
        // showing the cached copy.
        executeRequest(RequestFactory.create(408), this);    // 日常元数据获取
        executeRequest(RequestFactory.create(501), this); // 课程元数据获取
        super.onResume();
    }

    @Override
    public void onPause() {
        //清楚头消息
        autoScrollHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (adList != null && adList.size() > 0) {
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * Hidden fragments keep their views, so the timer is cleared here as well as in onPause.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        autoScrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void initComponentValue() {
        // The 200 and 403 requests are fired once per created view. Their results reach onSuccess,
        // which uses the views and adapters set up by initCourseViews just below.
        executeRequest(RequestFactory.create(200, 17), this);    // 获取广告页

        executeRequest(RequestFactory.create(403), this);

        initCourseViews();
    }

    private void initCourseViews() {
        courseAdapter = new CourseCatalogAdapter(R.layout.item_study_course, courseCatalogs);
        courseAdapter.setOnItemClickListener(this);
        studyEventList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The header and the empty view are inflated against the list without being attached. The
        // adapter adds them, and the injects fill the fields the listeners below need.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.study_header, studyEventList, false);
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.study_empty, studyEventList, false);
        //手动绑定view
        ViewUtils.inject(this, headerView);
        ViewUtils.inject(this, emptyView);
        // Setting explicit MATCH_PARENT width makes the header span the whole list width.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        courseAdapter.addHeaderView(headerView);
        courseAdapter.setEmptyView(emptyView);
        reloadView.setOnClickListener(this);
        goStudyView.setOnClickListener(this);
        signLayout.setOnClickListener(this);
        todayWordsCard.setOnClickListener(this);
        signTitleIcon.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            todayWordsCard.setClipToOutline(false);
        }
        // Keeps the header visible while the empty view is shown, so the banner and the sign strip
        // remain when there are no courses.
        courseAdapter.setHeaderFooterEmpty(true, true);
        studyEventList.setAdapter(courseAdapter);

        //初始化签到页面
        signWeekAdapter = new SignWeekAdapter(R.layout.item_week_sign, weekSignEntities);

        // Seven equal columns put the whole week in a single row.
        signWeekList.setLayoutManager(new GridLayoutManager(getContext(), 7));
        signWeekList.setAdapter(signWeekAdapter);
    }

    /**
     * Colours only the number of minutes. For example, with today_study_duration 25 the text is
     * "已学习25分钟". indexOf("25") returns 3, so the span covers 3 to 5. The prefix has no digits, so
     * the first match found is the number itself.
     */
    private void updateSignInfo() {
        signDayView.setText("累计打卡" + courseSign.total_sign_days + "天");
        String text = "已学习" + courseSign.today_study_duration + "分钟";
        SpannableString s = new SpannableString(text);
        int start = text.indexOf(courseSign.today_study_duration+"");
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.yellow_num)), start, start + (String.valueOf(courseSign.today_study_duration)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        studyTimeView.setText(s);
    }

    private void updateUserInfo() {
        UserEntity userEntity = OwnApplicationLike.getUserInfo();
        // Integer division drops the remainder, so a gold value of 1234 is shown as 12.
        coinView.setText(String.valueOf(userEntity.userGold.gold / 100));
        // Falls back to the bundled default head image when no avatar URL is set.
        if (!DensityHelper.isEmpty(userEntity.avatar_url)) {
            avatarView.setImageURI(ImageLoader.getUri(userEntity.avatar_url));
        } else {
            avatarView.setImageURI(ImageLoader.getResUri(R.drawable.default_head));
        }
        userNameView.setText(DensityUtil.getDisplayName(userEntity));
    }

    /**
     * 根据日期取得星期
     *
     * @param timeMillis 时间毫秒数
     * @return 星期
     */
    public static String formatWeekday(long timeMillis) {
        String Week = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String format = sdf.format(timeMillis);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(format));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                Week = "一";
                break;
            case Calendar.TUESDAY:
                Week = "二";
                break;
            case Calendar.WEDNESDAY:
                Week = "三";
                break;
            case Calendar.THURSDAY:
                Week = "四";
                break;
            case Calendar.FRIDAY:
                Week = "五";
                break;
            case Calendar.SATURDAY:
                Week = "六";
                break;
            case Calendar.SUNDAY:
                Week = "日";
                break;
            default:
                break;
        }
        return Week;
    }

    /**
     * With at least one ad it builds the dots and the pager and shows the banner. With none, the
     * ad area is hidden.
     */
    private void initAdBanner() {
        if (adList != null && adList.size() > 0) {
            // 初始化广告指示点
            initAdIndicators();
            // Viewpagre 初始化
            adViewPager.setOffscreenPageLimit(2);
            CourseAdPagerAdapter mPagerAdapter = new CourseAdPagerAdapter();
            adViewPager.setAdapter(mPagerAdapter);
            // Starting at size × 100 places the user deep inside the huge page count, so they can
            // swipe backwards. Because that index is a multiple of size, the first ad shows first.
            // With 3 ads the pager starts at 300, and 300 % 3 = 0. With one ad the count is 1, so
            // the pager settles on page 0.
            adViewPager.setCurrentItem((adList.size() * 100));
            autoScrollHandler.removeCallbacksAndMessages(null);
            adViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Runs on every scroll frame. It highlights the dot at position % size, so
                    // page 301 with 3 ads lights dot 1.
                    for (int i = 0; i < pointsLayout.getChildCount(); i++) {
                        if (i == (position % adList.size())) {
                            pointsLayout.getChildAt(i).setBackgroundResource(R.drawable.round_p);
                        } else {
                            pointsLayout.getChildAt(i).setBackgroundResource(R.drawable.round_gray_point);
                        }
                    }
                    // 重置定时发送
                    autoScrollHandler.removeCallbacksAndMessages(null);
                    autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            adLayout.setVisibility(View.VISIBLE);
            adCard.setVisibility(View.VISIBLE);
            // A successful load hides the reload link that onFailure showed.
            reloadView.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.GONE);
            adCard.setVisibility(View.GONE);
        }
    }

    /**
     * Message 1 moves the pager one page forward. The handler schedules nothing itself, because
     * the next advance comes from onPageScrolled.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adList.size() > 0) {
                        adViewPager.setCurrentItem(adViewPager.getCurrentItem() + 1);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    private void initAdIndicators() {
        // The old dots are removed first, so a reload does not add a second set.
        pointsLayout.removeAllViews();
        int dataListSize = adList.size();
        if (dataListSize > 0) {
            for (int i = 0; i < dataListSize; i++) {
                View view = new View(getContext());
                view.setBackgroundResource(R.drawable.round_gray_point);
                // Each ad gets one 6dp square dot with 5dp margins on the left and right. Its
                // background starts grey until a scroll highlights it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityHelper.dpToPx(getContext(), 6.0F), DensityHelper.dpToPx(getContext(), 6.0F));
                params.leftMargin = DensityHelper.dpToPx(getContext(), 5.0F);
                params.rightMargin = DensityHelper.dpToPx(getContext(), 5.0F);
                view.setLayoutParams(params);
                pointsLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The sign title icon and the sign area open the same web page.
            case R.id.iv_sign_title:
                //跳转连续t达标天数
                CommonWebViewActivity.start(getActivity(), "https://student.example/app/stu-app/views/week-reach-standard/week-reach-standard.html", true);
                break;
            case R.id.rl_sign:
                //跳转连续t达标天数
                CommonWebViewActivity.start(getActivity(), "https://student.example/app/stu-app/views/week-reach-standard/week-reach-standard.html", true);
                break;
            case R.id.tv_go_study:
                //开启学习
                de.greenrobot.event.EventBus.getDefault().post(new StudyStartEvent());
                break;
            case R.id.cv_today_words:
                if (dailyEnglish != null) {
                    // Type 4 opens the choose-question screen. Every other type opens the record
                    // screen.
                    if (dailyEnglish.type == 4) {
                        DailyChooseQuestionActivity.start(getContext(), dailyEnglish);
                    } else {
                        DailyRecordActivity.start(getContext(), dailyEnglish);
                    }
                }

                break;
            case R.id.tv_reload:
                // Retries the 200 request. A success then hides this link again in initAdBanner.
                executeRequest(RequestFactory.create(200, 17), this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccess(Request request, Response response) {
        // A non-success response of any type only shows its message, leaving the screen as it was.
        if (response.isSuccess()) {
            switch (request.getType()) {
                case 200:
                    adList = (List<CourseAdEntity>) response.getData();
                    initAdBanner();
                    break;
                case 408:
                    // Caches the daily item under the current user id, the same key that onResume
                    // reads. If the data is null, updateDailyEnglishCard hides the card.
                    dailyEnglish = (DailyEnglishEntity) response.getData();
                    String dailyJson = JsonHp.getGson().toJson(dailyEnglish);
                    PreferenceUtils.putString(getActivity(), "KEY_MY_DAILY_ENGLISH_INFO" + OwnApplicationLike.getUserId(), dailyJson);
                    //显示每日必读的状态
                    updateDailyEnglishCard();
                    break;
                case 501:
                    List<CourseCatalogEntity> catalogs = (List<CourseCatalogEntity>) response.getData();
                    // An empty or null course response leaves the list already shown, the list
                    // its taps read and the stored cache unchanged.
                    if (catalogs != null && catalogs.size() > 0) {
                        courseCatalogs = catalogs;
                        courseAdapter.setNewData(courseCatalogs);
                        courseAdapter.notifyDataSetChanged();
                        String json = JsonHp.getGson().toJson(courseCatalogs);
                        PreferenceUtils.putString(getActivity(), "key_my_course_list" + OwnApplicationLike.getUserId(), json);
                    }
                    break;
                case 403:
                    // The strip and the sign text change only when week_sign_list is non-empty.
                    // Otherwise the cells drawn before, such as the seven placeholders, stay on
                    // screen.
                    courseSign = (CourseSignEntity) response.getData();
                    if (courseSign != null) {
                        weekSignEntities = courseSign.week_sign_list;
                        if (weekSignEntities != null && weekSignEntities.size() > 0) {
                            updateSignInfo();
                            signWeekAdapter.setNewData(weekSignEntities);
                            signWeekAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        } else {
            toast(response.getMessage());
        }
    }

    /**
     * Status 0 shows the orange start label and status 1 shows the grey done label. Any other
     * status keeps the label from the previous update.
     */
    private void updateDailyEnglishCard() {
        //空的时候不展示区域
        if (dailyEnglish != null) {
            todayWordsCard.setVisibility(View.VISIBLE);
            todayWordsLayout.setVisibility(View.VISIBLE);
            todayWordsView.setText("【" + dailyEnglish.type_name + "】" + dailyEnglish.title);
            switch (dailyEnglish.status) {
                case 0:
                    todayWordsState.setBackgroundResource(R.drawable.spoken_orange_border_shape);
                    todayWordsState.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_orange));
                    todayWordsState.setText("立即去学习");

                    break;
                case 1:
                    todayWordsState.setBackgroundResource(R.drawable.spoken_gray_border_shape);
                    todayWordsState.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_d1));
                    todayWordsState.setText("已完成");
                    break;
            }
        } else {
            todayWordsCard.setVisibility(View.GONE);
            todayWordsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Request request, String error) {
        // A 200 failure shows the ad area with the reload link so the user can retry. 201 and 403
        // failures only hide the dialog and toast. Other request types have no case here, so their
        // failures change nothing.
        switch (request.getType()) {
            case 200:
                adLayout.setVisibility(View.VISIBLE);
                adCard.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.VISIBLE);
                hideLoadingDialog();
                toast(error);
                break;
            case 201:
                toast(error);
                break;
            case 403:
                hideLoadingDialog();
                toast(error);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {

        // The dialog is shown before the request, and both branches of the callback below hide it.
        // The anonymous callback handles this 201 result itself, so it never reaches the
        // fragment's onSuccess.
        showLoadingDialog();
        //跳转课程单元详情
        executeRequest(RequestFactory.create(201, 2), new RequestCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                hideLoadingDialog();
                boolean isFinded = false;
                // 进入课程列表
                courseSeries = (List<CourseSerieEntity>) response.getData();
                if (courseSeries != null && courseSeries.size()>0){
                    // Searches each series, then its course_info entries, then their catalog
                    // lists, for the tapped catalog id. The labelled break stops at the first
                    // match, so only the first series holding that id is opened.
                    search:for (int i = 0; i < courseSeries.size(); i++) {
                        for (int i1 = 0; i1 < courseSeries.get(i).course_info.size(); i1++) {
                            for (int i2 = 0; i2 < courseSeries.get(i).course_info.get(i1).course_catalog_list.size(); i2++) {
                                if (courseSeries.get(i).course_info.get(i1).course_catalog_list.get(i2).catalog_id == courseCatalogs.get(position).catalog_id) {
                                    isFinded = true;
                                    //跳入课程列表
                                    //记录谁登录操作记录他的最后一次学习系列位置
                                    PreferenceUtils.putInt(getActivity(), "key_course_last_position_id" +courseSeries.get(i).series_type+"_"+OwnApplicationLike.getUserId(), courseCatalogs.get(position).catalog_id);
                                    CoursePathActivity.launch(getActivity(), courseSeries.get(i));
                                    break search;
                                }
                            }
                        }
                    }
                    if (!isFinded){
                        toast("未找到对应课程");
                    }
                }else {
                    // Reached when the response lists no series. The toast then shows whatever
                    // message the response carries.
                    toast(response.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, String error) {
                hideLoadingDialog();
                toast(error);
            }
        });
    }

    /**
     * Gives a looping pager. More than one ad yields Integer.MAX_VALUE pages, and each page shows
     * ad position % size. With 3 ads, page 301 shows ad 1.
     */
    private class CourseAdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return adList.size() > 1 ? Integer.MAX_VALUE : adList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = LayoutInflater.from(getContext()).inflate(R.layout.ad_page, container, false);
            ScaleDraweeView sdvImage = (ScaleDraweeView) pageView.findViewById(R.id.sdv_img);
            // The ad entity is kept as the view's tag so the click listener can read back which ad
            // was tapped.
            sdvImage.setImageURI(ImageLoader.getUri(adList.get(position % adList.size()).image_url));
            sdvImage.setTag(adList.get(position % adList.size()));
            sdvImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseAdEntity viewAdInfo = (CourseAdEntity) v.getTag();
                    // jump_op is parsed from JSON into a JumpOpEntity. Any exception from parsing
                    // or from the jump is caught and printed, so a bad ad does not reach the
                    // caller.
                    if (!TextUtils.isEmpty(viewAdInfo.jump_op)) {
                        try {
                            JumpOpEntity jumpOpEntity = JsonHp.fromJson(viewAdInfo.jump_op, JumpOpEntity.class);
                            JumpOpHelper.handleJump(getActivity(), jumpOpEntity, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages were added to the container in instantiateItem, and they are removed here when
            // the pager discards them.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default returns POSITION_UNCHANGED, so pages already built are kept
            // when the data changes.
            return super.getItemPosition(object);
        }
    }

    public class CourseCatalogAdapter extends BaseQuickAdapter<CourseCatalogEntity, BaseViewHolder> {

        CourseCatalogAdapter(@LayoutRes int layoutResId, @Nullable List<CourseCatalogEntity> data) {
            super(layoutResId, data);
        }

        /**
         * The row title joins type name, course title and the Chinese catalog text, with " : "
         * before the last. Statuses 0 and 1 use the orange style and 2 uses grey. Other values set
         * nothing, so a recycled row keeps what it last showed.
         */
        @Override
        protected void convert(BaseViewHolder helper, CourseCatalogEntity item) {
            helper.setText(R.id.tv_course_name, item.course_type_name + item.course_title + " : " + item.catalog_zh_text);
            switch (item.study_status) {
                case 0:
                    helper.setBackgroundRes(R.id.tv_course_state, R.drawable.spoken_orange_border_shape);
                    helper.setTextColor(R.id.tv_course_state, ContextCompat.getColor(getActivity(), R.color.theme_orange));
                    helper.setText(R.id.tv_course_state, "立即去学习");

                    break;
                case 1:
                    helper.setBackgroundRes(R.id.tv_course_state, R.drawable.spoken_orange_border_shape);
                    helper.setTextColor(R.id.tv_course_state, ContextCompat.getColor(getActivity(), R.color.theme_orange));
                    helper.setText(R.id.tv_course_state, "学习中");

                    break;
                case 2:
                    helper.setBackgroundRes(R.id.tv_course_state, R.drawable.spoken_gray_border_shape);
                    helper.setTextColor(R.id.tv_course_state, ContextCompat.getColor(getActivity(), R.color.gray_d1));
                    helper.setText(R.id.tv_course_state, "已完成");
                    break;
            }
        }
    }

    /**
     * 描述 - 签到周
     */
    public class SignWeekAdapter extends BaseQuickAdapter<CourseSignWeekEntity, BaseViewHolder> {

        SignWeekAdapter(@LayoutRes int layoutResId, @Nullable List<CourseSignWeekEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseSignWeekEntity item) {
            // The label comes from the layout position, not from the item. The grid has no header,
            // so position 0 is Monday.
            helper.setText(R.id.tv_week, getWeekdayByPosition(helper.getLayoutPosition()));
            // An id above 0 marks the day as signed. Today's cell also sets the header's shared
            // sign icon: the signed icon if today is signed, the unsigned icon if not.
            if (item.id > 0) {
                helper.getView(R.id.tv_week).setBackgroundResource(R.drawable.sign_done_bg);
                ((TextView) helper.getView(R.id.tv_week)).setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_ffd938));
                if (formatWeekday(System.currentTimeMillis()).equals(getWeekdayByPosition(helper.getLayoutPosition()))) {
                    signIcon.setImageResource(R.drawable.signed_icon);
                }
            } else {
                if (formatWeekday(System.currentTimeMillis()).equals(getWeekdayByPosition(helper.getLayoutPosition()))) {
                    helper.getView(R.id.tv_week).setBackgroundResource(R.drawable.sign_today_bg);
                    ((TextView) helper.getView(R.id.tv_week)).setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_ffd938));
                    signIcon.setImageResource(R.drawable.sign_no_icon);
                } else {
                    // Days other than today that are not signed get no background and grey text.
                    // This resets any style a recycled cell carried.
                    helper.getView(R.id.tv_week).setBackground(null);
                    ((TextView) helper.getView(R.id.tv_week)).setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_999));
                }
            }
        }

        /**
         * Maps positions 0 to 6 onto Monday through Sunday, using the same labels as
         * formatWeekday. Any other position falls back to Monday.
         */
        public String getWeekdayByPosition(int position) {
            String Week;
            switch (position) {
                case 0:
                    Week = "一";
                    break;
                case 1:
                    Week = "二";
                    break;
                case 2:
                    Week = "三";
                    break;
                case 3:
                    Week = "四";
                    break;
                case 4:
                    Week = "五";
                    break;
                case 5:
                    Week = "六";
                    break;
                case 6:
                    Week = "日";
                    break;
                default:
                    Week = "一";
                    break;
            }
            return Week;
        }
    }
}
