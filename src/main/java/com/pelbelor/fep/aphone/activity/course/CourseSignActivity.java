/*
 * Displays a weekly sign-in strip plus today's study minutes and the total number of qualifying
 * days, and lets the user share for a reward. Startup checks the catalog and record ids and builds
 * seven placeholder days from Monday to Sunday. It then issues request 403, whose reply marks
 * signed days and fills the stats. The share button issues request 27. That reply completes the
 * share entity's URL and title and opens the share dialog, and a completed share issues request
 * 405, whose reply toasts the reward and refreshes the user's gold. Every reply comes back through
 * onSuccess and is dispatched on the request type.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dialog.ShareWXDialog;
import com.pelbelor.fep.aphone.entity.course.CourseSignEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSignWeekEntity;
import com.pelbelor.fep.aphone.entity.course.SignShareRewardEntity;
import com.pelbelor.qlyy.aphone.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.HashUtils;

/**
 * 签到页
 */
public class CourseSignActivity extends TrackedActivity implements RequestCallback {

    public static final String RECORD_KEY = "RECORD";
    public static final String CATALOG_KEY = "CATALOG";

    @ViewInject(R.id.iv_back)
    ImageView backButton;

    @ViewInject(R.id.tv_study_time)
    TextView studyTimeText;

    @ViewInject(R.id.tv_study_days)
    TextView studyDaysText;

    @ViewInject(R.id.rv_week)
    RecyclerView weekList;

    @ViewInject(R.id.tv_share)
    TextView shareText;

    private int catalogId;
    private int recordId;

    private List<DayItem> days;
    private DayAdapter dayAdapter;
    private SocializeShareEntity shareEntity;
    /**
     * Total sign days from the last 403 reply; it stays 0 until that reply arrives. It is
     * substituted into the share title.
     */
    private int dayCount;

    public static void start(Context context, int catalogId, int recordId) {
        Intent intent = new Intent(context, CourseSignActivity.class);
        intent.putExtra(CATALOG_KEY, catalogId);
        intent.putExtra(RECORD_KEY, recordId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_sign);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        catalogId = getIntent().getIntExtra(CATALOG_KEY, 0);
        recordId = getIntent().getIntExtra(RECORD_KEY, 0);
        // With either id missing, the method returns before any request is made and before the
        // list is built, so dayAdapter stays null.
        if (catalogId == 0 || recordId == 0) {
            toast("数据错误");
            return;
        }
        // The days list must exist before initWeekList wraps it in the adapter.
        loadWeekSigns();
        initWeekList();
    }

    private void loadWeekSigns() {
        days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            DayItem item = new DayItem();
            // Produces Calendar day constants in Monday-first order: i=0 gives 2 (MONDAY), i=5
            // gives 7 (SATURDAY), and i=6 gives 8, which exceeds 7 and becomes 1 (SUNDAY).
            item.dayOfWeek = i + 2 > 7 ? i - 5 : i + 2;
            item.signed = false;
            days.add(item);
        }
        executeLoadingCanStop(RequestFactory.create(403), this);
    }

    private void initWeekList() {
        dayAdapter = new DayAdapter(days);
        weekList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        weekList.addItemDecoration(new DividerDecoration());
        weekList.setAdapter(dayAdapter);
    }

    private void showStudyStats(int today, int dayCount) {
        this.dayCount = dayCount;
        // The highlight spans start at index 5, just after the four-character label and its
        // newline. For today=35, the text "今日学习\n35分钟" has length 9, so the span covers 5..7,
        // which is "35", and excludes the two-character unit.
        String todayText = "今日学习\n" + today + "分钟";
        SpannableString todaySpanString = new SpannableString(todayText);
        // The true flag makes 24 a dip size rather than raw pixels.
        todaySpanString.setSpan(new AbsoluteSizeSpan(24, true), 5, todayText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        todaySpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#fccf33")), 5, todayText.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        studyTimeText.setText(todaySpanString);

        String daysText = "累计达标\n" + dayCount + "天";
        SpannableString daysSpanString = new SpannableString(daysText);
        // Here only the one-character unit is excluded. For 12 days, "累计达标\n12天" has length 8, and
        // the span 5..7 covers "12".
        daysSpanString.setSpan(new AbsoluteSizeSpan(24, true), 5, daysText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        daysSpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#fccf33")), 5, daysText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        studyDaysText.setText(daysSpanString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }

            case R.id.tv_share: {
                executeLoadingCanStop(RequestFactory.create(27, 16), this);
                break;
            }
        }
    }

    private class DayItem implements Serializable {
        /**
         * Holds a Calendar.DAY_OF_WEEK value from 1 (Sunday) to 7 (Saturday), so it can be
         * compared directly with dates decoded from the server.
         */
        int dayOfWeek;
        boolean signed;
    }

    private void showShareDialog() {
        final ShareWXDialog shareDialog = new ShareWXDialog();
        // Only onResult acts. It closes the dialog and requests the reward for this catalog, while
        // start, error and cancel do nothing.
        shareDialog.showShare(this, getResources().getString(R.string.share_to_get_coin), shareEntity, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                shareDialog.dismiss();
                executeLoadingCanStop(RequestFactory.create(405, catalogId), CourseSignActivity.this);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        });

    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        if (response.isSuccess()) {
            switch (request.getType()) {
                case 27: {
                    List<SocializeShareEntity> shareEntities = (List<SocializeShareEntity>) response.getData();
                    if (shareEntities != null && !shareEntities.isEmpty()) {
                        // Only the first returned entity is used. When the list is empty, whatever
                        // shareEntity already holds decides the branch below.
                        shareEntity = shareEntities.get(0);
                    }
                    if (shareEntity != null) {
                        try {
                            // For recordId 42 this appends "?sign_record_id=42&signature=" plus
                            // the hash of "qlyy_sign_record_id:42". If hashing throws, the catch
                            // branch appends only the record id, without a signature.
                            shareEntity.share_url = shareEntity.share_url + "?sign_record_id=" + recordId + "&signature=" + HashUtils.hash("qlyy_sign_record_id:" + recordId);
                            Log.e("share_url", shareEntity.share_url);
                        } catch (Exception e) {
                            shareEntity.share_url = shareEntity.share_url + "?sign_record_id=" + recordId;
                            e.printStackTrace();
                        }
                        // The "{dayCount}" placeholder in the title is filled from the last 403
                        // reply.
                        shareEntity.title = shareEntity.title.replace("{dayCount}", String.valueOf(dayCount));

                        showShareDialog();
                    } else {
                        toast(response.getMessage());
                    }
                    break;
                }

                case 403: {
                    CourseSignEntity entity = (CourseSignEntity) response.getData();
                    // A missing entity or an empty week list stops here, so the stats stay unset
                    // and every day stays unsigned.
                    if (entity == null || entity.week_sign_list == null || entity.week_sign_list.isEmpty()) {
                        toast(response.getMessage());
                        return;
                    }
                    for (CourseSignWeekEntity weekEntity : entity.week_sign_list) {
                        long time = weekEntity.day_time;
                        Calendar c = Calendar.getInstance();
                        // day_time is in seconds, hence the conversion to milliseconds. The
                        // weekday is computed in the device's default time zone.
                        c.setTimeInMillis(time * 1000L);
                        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

                        for (DayItem item : days) {
                            // Only entries with a positive id count as signed. A matching weekday
                            // marks the corresponding strip item.
                            if (weekEntity.id > 0) {
                                if (item.dayOfWeek == dayOfWeek) {
                                    item.signed = true;
                                }
                            }
                        }
                    }

                    showStudyStats(entity.today_study_duration, entity.total_sign_days);
                    // The same list instance that the adapter was built with is passed back, so
                    // the adapter simply redraws the updated flags.
                    dayAdapter.setNewData(days);
                    break;
                }

                case 405: {
                    SignShareRewardEntity e = (SignShareRewardEntity) response.getData();
                    if (e != null) {
                        // Integer division by 100, so a gold value of 250 is shown as 2.
                        toast("分享成功！获得" + e.gold / 100 + "个智慧币！");
                        UserManager.refreshGold(OwnApplicationLike.getUserInfo());
                    } else {
                        toast(response.getMessage());
                    }
                    break;
                }
            }
        } else {
            toast(response.getMessage());
        }
    }

    @Override
    public void onFailure(Request request, String ex) {
        hideLoadingDialog();
        toast(ex);
    }

    private class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Both values are computed once when the decoration is constructed, with the gap set to 8
         * dp in pixels.
         */
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.transparent_divider);
        int dividerWidth = DensityHelper.dpToPx(context, 8);

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawDividers(c, parent);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item, including the last, reserves the gap on its right only.
            outRect.set(0, 0, dividerWidth, 0);
        }

        private void drawDividers(Canvas c, RecyclerView parent) {
            final int top = parent.getPaddingTop();
            final int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            // Draws into the gap after each visible child except the last. With 16 px per 8 dp and
            // a child whose right edge plus margin is 200, the drawable spans 200..216 vertically
            // between the padding bounds.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int left = child.getRight() + params.rightMargin;
                final int right = left + dividerWidth;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private class DayAdapter extends BaseQuickAdapter<DayItem, BaseViewHolder> {

        public DayAdapter(@Nullable List<DayItem> data) {
            super(R.layout.item_course_sign_day, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DayItem item) {
            helper.setText(R.id.tv_day, dayName(item.dayOfWeek));

            ImageView ivStatus = helper.getView(R.id.iv_status);
            // The signed state selects the sign icon, and any other state shows the grey round
            // background.
            if (item.signed) {
                ivStatus.setBackgroundResource(R.drawable.ic_sign);
            } else {
                ivStatus.setBackgroundResource(R.drawable.bg_round_gray_e2e0e0_25dp);
            }
        }

        /**
         * Maps Calendar weekday constants to single-character Chinese names. Any value outside
         * 1..7 yields an empty label.
         */
        private String dayName(int dayOfWeek) {
            String name = "";
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    name = "日";
                    break;
                case Calendar.MONDAY:
                    name = "一";
                    break;
                case Calendar.TUESDAY:
                    name = "二";
                    break;
                case Calendar.WEDNESDAY:
                    name = "三";
                    break;
                case Calendar.THURSDAY:
                    name = "四";
                    break;
                case Calendar.FRIDAY:
                    name = "五";
                    break;
                case Calendar.SATURDAY:
                    name = "六";
                    break;
            }
            return name;
        }
    }
}
