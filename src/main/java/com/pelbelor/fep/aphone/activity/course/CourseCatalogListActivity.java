/*
 * Shows one course's catalog entries in a grid and opens the study guide for entries that are
 * unlocked. The course arrives as an intent extra from start(). onCreate injects the views,
 * registers on the event bus, wires the back button and then reads the course; if the course or
 * its list is missing or empty, it closes the screen. The adapter and both event handlers read and
 * change the same course.course_catalog_list, and each change is followed by a redraw of the grid.
 * CatalogLockHelper decides which entries are locked, both for the badge and for clicks.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.dialog.CourseWebLauncher;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.helper.CatalogLockHelper;
import com.pelbelor.fep.aphone.ui.ScaleDraweeView;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseActivity;
import zhl.common.utils.JsonHp;
import zhl.common.utils.LogUtil;

/**
 * 课程内容列表
 */
public class CourseCatalogListActivity extends BaseActivity{
    /**
     * Key under which start() stores the course and initComponentValue reads it back, so both
     * sides must use the same string.
     */
    private static final String EXTRA_COURSE = "COURSE";
    /**
     * Set once in initComponentValue; the adapter and both event handlers read its
     * course_catalog_list directly, so the grid reflects whatever that list holds at redraw time.
     */
    private CourseEntity course = null;
    /**
     * Asked per entry by both getView (badge) and the click handler (navigation), so the two
     * always agree; refresh() is called when user info changes.
     */
    private CatalogLockHelper studyPermission = new CatalogLockHelper();

    /**
     * 启动课程内容列表
     */
    public static void start(Context context, CourseEntity course){
        // The receiving side reads this back with getSerializableExtra and casts it to
        // CourseEntity.
        Intent intent = new Intent(context, CourseCatalogListActivity.class);
        intent.putExtra(EXTRA_COURSE, course);
        context.startActivity(intent);
    }

    @ViewInject(R.id.tv_back)
    TextView backButton;

    @ViewInject(R.id.tv_title)
    TextView titleView;

    @ViewInject(R.id.gv_items)
    GridView itemGrid;

    private CatalogAdapter catalogAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_catalog_list_activity);
        // Fills the @ViewInject fields from the layout set just above, so it must follow
        // setContentView and precede initComponentEvent, which uses backButton.
        ViewUtils.inject(this);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);

        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        course = (CourseEntity)getIntent().getSerializableExtra(EXTRA_COURSE);
        // Any of the three cases (no extra, null list or empty list) ends the screen before the
        // adapter is created.
        if(course == null||course.course_catalog_list == null||course.course_catalog_list.size()==0){
            toast("没有课程信息");
            System.out.println(JsonHp.getGson().toJson(course));
            this.finish();
            return;
        }

        this.titleView.setText(course.title);
        catalogAdapter = new CatalogAdapter();
        itemGrid.setAdapter(catalogAdapter);
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView attached the holder as the view's tag and stored the bound entity in it,
                // so the click acts on the same entry that was drawn in that cell.
                CatalogItemHolder holder = (CatalogItemHolder)view.getTag();
                CourseCatalogEntity catalog = holder.catalog;
                if(studyPermission.isUnlocked(catalog)) {
                    StudyGuideActivity.start(CourseCatalogListActivity.this, catalog);
                } else {
                    // Locked entries never reach the study guide. The web launcher is opened
                    // instead, with the fixed arguments shown.
                    CourseWebLauncher.launch(CourseCatalogListActivity.this, false, "ZHL_EXPAND_COURSE");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // backButton is the only view given this listener.
        switch(view.getId()) {
            case R.id.tv_back:{
                this.finish();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finds the first entry whose catalog_id equals the event's id, copies the new status, redraws
     * and stops. For example, with ids [3, 7, 9] and catalogId 7, only index 1 changes. An unknown
     * id changes nothing.
     */
    public void onEventMainThread(CatalogStatusEvent event) {

        LogUtil.log("onEventMainThread", "update");
        for(int i=0;i<course.course_catalog_list.size();i++) {
            if(event.catalogId == course.course_catalog_list.get(i).catalog_id) {
                course.course_catalog_list.get(i).study_status = event.studyStatus;
                catalogAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Lock state is recomputed after user info changes, and the grid is redrawn so the badges
     * match the new state.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
        if(event != null) {
            studyPermission.refresh();
            catalogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Positions index straight into course.course_catalog_list, and getItemId returns the position
     * itself.
     */
    private class CatalogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return course.course_catalog_list.size();
        }

        @Override
        public Object getItem(int position) {
            return getCatalogEntity(position);
        }

        public CourseCatalogEntity getCatalogEntity(int position){
            return course.course_catalog_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseCatalogEntity catalog = getCatalogEntity(position);

            CatalogItemHolder holder;
            // A new cell is inflated and given a holder only when there is no recycled view.
            // Recycled views reuse their tagged holder, and every field is rebound below.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.course_catalog_grid_item, parent, false);
                holder = new CatalogItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CatalogItemHolder)convertView.getTag();
            }

            // Rebinding is needed because a recycled holder may still point at the entry that was
            // drawn there before.
            holder.setCatalog(catalog);
            holder.thumbnail.setImageURI(ImageLoader.getUri(catalog.image_url));
            holder.englishText.setText(catalog.catalog_en_text);
            holder.chineseText.setText(catalog.catalog_zh_text);
            // Locked entries show the super_vip badge. Unlocked entries use GONE, so the badge
            // takes no space in the cell.
            if(!studyPermission.isUnlocked(catalog)) {
                holder.permissionIcon.setVisibility(View.VISIBLE);
                holder.permissionIcon.setBackgroundResource(R.drawable.super_vip);
            } else {
                holder.permissionIcon.setVisibility(View.GONE);
            }
            // 0: not started, 1: studying, otherwise finished
            holder.processIcon.setVisibility(catalog.study_status == 0 ? View.GONE : View.VISIBLE);
            // The image is set for every status but is seen only when the status is not 0. Status
            // 1 gets the studying icon, and any other value, such as 2, gets the finished icon.
            holder.processIcon.setImageResource(catalog.study_status == 1 ? R.drawable.study_process_studying : R.drawable.study_process_finish);
            return convertView;
        }
    }

    /**
     * Holds the cell's subviews, which ViewUtils.inject finds in the inflated item view, and the
     * entity last bound to that cell.
     */
    private class CatalogItemHolder {
        CourseCatalogEntity catalog;
        CatalogItemHolder(View view) {
            ViewUtils.inject(this, view);
        }

        void setCatalog(CourseCatalogEntity catalog){
            this.catalog = catalog;
        }

        @ViewInject(R.id.sdv_item_img)
        ScaleDraweeView thumbnail;

        @ViewInject(R.id.tv_item_eng)
        TextView englishText;

        @ViewInject(R.id.tv_item_ch)
        TextView chineseText;

        @ViewInject(R.id.iv_permission)
        ImageView permissionIcon;

        @ViewInject(R.id.iv_process)
        ImageView processIcon;
    }
}
