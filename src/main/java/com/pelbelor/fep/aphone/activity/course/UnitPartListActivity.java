/*
 * Lists the course catalogs of one study section, chosen by an integer type extra, under a
 * zoomable header with an image, an English and a Chinese sentence and today's date.
 * initComponentValue reads the type, sets the title and builds the header, footer and adapter. It
 * then sends a type-191 request keyed by the user's grade_id, volume and type, and onSuccess
 * stores the UnitListEntity that the adapter reads directly. Tapping a row opens
 * StudyGuideActivity for an unlocked catalog or a web launcher otherwise, with lock state from
 * CatalogLockHelper. A UserInfoChangedEvent re-checks the locks.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.dialog.CourseWebLauncher;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.UnitListEntity;
import com.pelbelor.fep.aphone.helper.CatalogLockHelper;
import com.pelbelor.fep.aphone.ui.PullToZoomListView;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import zhl.common.utils.DensityHelper;
import com.pelbelor.qlyy.aphone.R;

import java.util.Calendar;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.utils.DateUtil;

/**
 * 各部分的list
 *
 */
public class UnitPartListActivity extends BaseActivity implements RequestCallback{

    /**
     * Key for the section type; start writes it and readTypeExtra reads it with 1 as the default.
     */
    private static final String TYPE_EXTRA="TYPE";

    @ViewInject(R.id.tv_back)
    TextView backButton;
    @ViewInject(R.id.rl_title)
    RelativeLayout titleLayout;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.zlv_units)
    PullToZoomListView unitListView;

    //Header
    @ViewInject(R.id.tv_date)
    TextView dateText;
    @ViewInject(R.id.tv_sentence)
    TextView sentenceText;
    @ViewInject(R.id.tv_chinese_sentence)
    TextView chineseSentenceText;
    @ViewInject(R.id.tv_date_tip)
    TextView dateTipText;

    @ViewInject(R.id.rl_loading)
    RequestLoadingView loadingView;

    /**
     * Section type from the intent; it selects the title and is part of every list request.
     */
    private int type;
    private Request request;
    /**
     * Response data read by the adapter, the header binding and the scroll tint; it is null until
     * the first successful load.
     */
    private UnitListEntity unitListEntity;
    private UnitAdapter adapter;
    private RequestLoadingView courseLoadingView;
    private Typeface typeface;

    /**
     * True while the header is pulled (scroll offset below zero); item clicks are ignored then, so
     * a pull gesture does not open a catalog.
     */
    private boolean headerPulled;

    /**
     * Decides for each catalog whether it is unlocked; it is refreshed when user info changes.
     */
    private CatalogLockHelper permissionHelper = new CatalogLockHelper();

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not a BaseActivity, since Android needs that
     * flag to start an activity from a non-activity context.
     */
    public static void start(Context context,int type){
        Intent starter=new Intent(context,UnitPartListActivity.class);
        starter.putExtra(TYPE_EXTRA,type);

        if (!(context instanceof  BaseActivity)){
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_part_list_activity);
        ViewUtils.inject(this);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        unitListView.setHeaderScrollListener(new PullToZoomListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(int i, float f) {
                headerPulled = f < 0;
                if (unitListEntity != null && unitListEntity.course_info != null) {
                    int red = 119;
                    int green = 211;
                    int blue = 00;
                    // Alpha is the offset clamped to 0..1 and scaled by 255: f 0.5 gives 127, f
                    // 1.4 gives 255, and a negative f gives a transparent bar. No tint is applied
                    // until course data has loaded.
                    titleLayout.setBackgroundColor(Color.argb((int)(Math.min(Math.max(f, 0), 1) * 255), red, green, blue));
                }
            }
        });
        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header, so catalog index is position - 1. The footer
                // after the catalogs is no catalog.
                if (position != 0 && position <= adapter.getCount() && !headerPulled) {
                    CourseCatalogEntity entity = adapter.getCatalogEntity(position-1);
                    // A locked catalog opens the web course page instead of the study guide.
                    if (permissionHelper.isUnlocked(entity))
                        StudyGuideActivity.start(UnitPartListActivity.this, entity);
                    else
                        CourseWebLauncher.launch(UnitPartListActivity.this,false, "ZHL_EXPAND_COURSE");
                }
            }
        });
    }

    @Override
    public void initComponentValue() {
        // readTypeExtra must run first because showTitle and loadUnitList both read type.
        // setupListHeader creates the adapter and footer that the load callback later uses.
        readTypeExtra();
        showTitle();
        setupListHeader();
        loadUnitList();
        loadTypeface();
    }

    private void loadTypeface(){
        // getView checks typeface for null, so rows bound before this line use the default font.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/AndikaBasic.ttf");
        if (typeface != null) {
            titleText.setTypeface(typeface);
            dateText.setTypeface(typeface);
            sentenceText.setTypeface(typeface);
            chineseSentenceText.setTypeface(typeface);
            dateTipText.setTypeface(typeface);
        }
    }

    private void readTypeExtra(){
        type=getIntent().getIntExtra(TYPE_EXTRA, 1);
    }

    private void showTitle(){
        String title="";
        // Types 8, 9 and any value outside the cases leave the title empty.
        switch (type){
            case 1:
                title="早读";
                break;
            case 2:
                title="课前预习";
                break;
            case 3:
                title="课后巩固";
                break;
            case 4:
                title="阅读训练";
                break;
            case 5:
                title="语法训练";
                break;
            case 6:
                title="听力训练";
                break;
            case 7:
                title="乐配音";
                break;
            case 10:
                title="背单词";
                break;
        }
        titleText.setText(title);
    }

    private void setupListHeader(){
        // The header height is 240dp converted to pixels for the current screen density.
        unitListView.setmHeaderHeight(DensityHelper.dpToPx(this, 240));
        View view = getLayoutInflater().inflate(R.layout.unit_header, null);
        // Injecting into this activity with the header view binds the date and sentence fields,
        // which live in the header layout and not in the content view.
        ViewUtils.inject(this, view);
        unitListView.getHeaderContainer().addView(view);
        unitListView.initHeader();

        courseLoadingView = (RequestLoadingView) getLayoutInflater().inflate(R.layout.include_loading,null);

        // The footer loading view is wrapped in a LinearLayout and starts hidden. bindUnitData
        // shows it, with its empty message, when there are no catalogs. Its reload listener does
        // nothing.
        LinearLayout layout = new LinearLayout(this);
        layout.addView(courseLoadingView);
        courseLoadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener() {
            @Override
            public void onReload() {

            }

        });
        courseLoadingView.setBackgroundColor(getResources().getColor(R.color.question_gray_bg));
        courseLoadingView.showEmpty(null, "课程开发中,敬请期待");
        courseLoadingView.setVisibility(View.GONE);
        unitListView.addFooterView(layout);

        adapter=new UnitAdapter();
        unitListView.setAdapter(adapter);
    }

    private void loadUnitList(){
        request= RequestFactory.create(191, OwnApplicationLike.getUserInfo().grade_id, OwnApplicationLike.getUserInfo().volume,type);
        request.setCacheConfig(new zhl.common.request.CacheConfig(zhl.common.request.CacheConfig.ReadPolicy.DEFAULT, zhl.common.request.CacheConfig.WritePolicy.DEFAULT, 3600));
        loadingView.setBackgroundColor(getResources().getColor(R.color.question_gray_bg));
        loadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadingView.showLoading("正在加载信息，请稍候...");
                // A reload builds a fresh request from the current user info instead of resending
                // the stored one, so a changed grade or volume is used.
                request = RequestFactory.create(191, OwnApplicationLike.getUserInfo().grade_id, OwnApplicationLike.getUserInfo().volume, type);
                request.setCacheConfig(new zhl.common.request.CacheConfig(zhl.common.request.CacheConfig.ReadPolicy.DEFAULT, zhl.common.request.CacheConfig.WritePolicy.DEFAULT, 3600));
                execute(request, UnitPartListActivity.this);
            }
        });
        loadingView.showLoading("正在加载信息，请稍候...");
        execute(request,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        // A null or unsuccessful response goes to onFailure, with null as the message when there
        // is no response at all.
        if(response != null && response.isSuccess()){
            switch (request.getType()){
                case 191:
                    unitListEntity= (UnitListEntity) response.getData();
                    // A missing or empty course_info shows a message in place of the list and
                    // gives the title bar a solid color, and no header data is bound.
                    if(unitListEntity != null && unitListEntity.course_info != null && unitListEntity.course_info.size() > 0) {
                        loadingView.hideLoading();
                        bindUnitData();
                    } else {
                        loadingView.showMessage("课程开发中,敬请期待");
                        titleLayout.setBackgroundColor(getResources().getColor(R.color.common_title_bg_color));
                    }
                    break;
            }
        } else {
            onFailure(request, response == null ? null : response.getMessage());
        }
    }

    private void bindUnitData(){
        // Header fields are overwritten only when the server sent a non-empty value; otherwise the
        // layout's text stays.
        if(!TextUtils.isEmpty(unitListEntity.image_url)) {
            unitListView.getHeaderView().setImageURI(ImageLoader.getUri(unitListEntity.image_url));
        }
        if(!TextUtils.isEmpty(unitListEntity.chinese_content))
        chineseSentenceText.setText(unitListEntity.chinese_content);
        if(!TextUtils.isEmpty(unitListEntity.english_content))
            sentenceText.setText(unitListEntity.english_content);
        adapter.notifyDataSetChanged();
        Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. On the 7th of the third month the string
        // holds 7 in enlarged markup, then getMonthName(3), then the year.
        String str="<big><big><bold>"
                +calendar.get(Calendar.DATE)
                +"</bold></big></big> "
                + DateUtil.getMonthName(calendar.get(Calendar.MONTH)+1)
                +" "+calendar.get(Calendar.YEAR);
        dateText.setText(Html.fromHtml(str));

        //显示教程还在开发中
        if (unitListEntity.course_info==null||unitListEntity.course_info.size()==0||unitListEntity.course_info.get(0).course_catalog_list==null||unitListEntity.course_info.get(0).course_catalog_list.size()==0) {
            // Only the first course's catalog list counts here; when it is missing or empty the
            // footer message appears.
            courseLoadingView.setVisibility(View.VISIBLE);
        } else {
            courseLoadingView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(UserInfoChangedEvent event) {
        if (event != null) {
            // Lock state depends on user info, so the helper is refreshed and the rows redrawn to
            // update their lock icons.
            permissionHelper.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(Request request, String errorInfo) {
        // errorInfo can be null when onSuccess forwards a null response.
        loadingView.showMessage(errorInfo);
    }

    /**
     * Adapter over the first course's catalog list in unitListEntity. It keeps no copy, so calling
     * notifyDataSetChanged after unitListEntity is replaced is what refreshes the rows.
     */
    private class UnitAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            int size = 0 ;

            // Returns 0 until data arrives or when any level is missing, so the list then shows
            // only the header and footer.
            if(unitListEntity != null && unitListEntity.course_info != null && unitListEntity.course_info.size() > 0 && unitListEntity.course_info.get(0).course_catalog_list != null) {
                size = unitListEntity.course_info.get(0).course_catalog_list.size();
            }
            return size;
        }

        public CourseCatalogEntity getCatalogEntity(int position) {
            // Has no null checks: callers must pass a position below getCount.
            return unitListEntity.course_info.get(0).course_catalog_list.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getCatalogEntity(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                convertView=getLayoutInflater().inflate(R.layout.unit_item,parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (typeface != null) {
                holder.nameText.setTypeface(typeface);
            }
            holder.nameText.setText(getCatalogEntity(position).catalog_en_text);
            // A locked catalog shows the super_vip badge. The GONE branch is needed because a
            // recycled row may still show the badge of an earlier catalog.
            if (!permissionHelper.isUnlocked(getCatalogEntity(position))) {
                holder.permissionIcon.setVisibility(View.VISIBLE);
                holder.permissionIcon.setBackgroundResource(R.drawable.super_vip);
            } else {
                holder.permissionIcon.setVisibility(View.GONE);
            }
            holder.setPosition(position);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Expects a view whose tag is a ViewHolder and uses its stored position.
            ViewHolder holder = (ViewHolder) v.getTag();
            CourseCatalogEntity entity = getCatalogEntity(holder.position);
            StudyGuideActivity.start(UnitPartListActivity.this, entity);
        }

        public class ViewHolder {
            int position;
            @ViewInject(R.id.tv_unit_name)
            TextView nameText;
            @ViewInject(R.id.iv_permission)
            ImageView permissionIcon;


            ViewHolder(View contentView) {
                ViewUtils.inject(this, contentView);
            }

            /**
             * Set on every bind, so a recycled holder points at its current catalog.
             */
            public void setPosition(int position) {
                this.position = position;
            }
        }
    }
}
