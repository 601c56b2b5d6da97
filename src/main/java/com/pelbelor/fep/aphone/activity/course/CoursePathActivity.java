/*
 * Shows one course series as a horizontally paged path of catalog entries, opened through launch
 * with the series entity as a serializable extra. applyCourseSerie marks each catalog of that
 * entity in place with unlock, purchase and clickability values. It also inserts a group header
 * per course and a level test entry, then flattens everything into catalogList and splits it into
 * reversed pages in pageGroups, which CoursePagerAdapter turns into fragments.
 * findLastPositionCatalog and findPageForCatalog choose the page to show and flag one entry with
 * if_last_position. EventBus handlers reload the series list through a request and repeat the same
 * apply, mark and page steps, and a catalog update can leave a certificate that onResume shows in
 * a dialog.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.dialog.CourseBottomDialog;
import com.pelbelor.fep.aphone.dialog.LevelCertificationDialog;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;
import com.pelbelor.fep.aphone.fragment.course.CourseGuideFragment;
import com.pelbelor.fep.aphone.helper.CatalogLockHelper;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.utils.DensityHelper;

public class CoursePathActivity extends TrackedActivity {
    /**
     * Extra key written by launch and read back by initComponentValue and onNewIntent, so all
     * three must use this same constant.
     */
    private static final String SERIES_COURSE_KEY = "SERISE_COURSE";
    @ViewInject(R.id.viewPager_course)
    ViewPager viewPager;
    @ViewInject(R.id.vs_1_2)
    private ViewStub testCourseStub;
    @ViewInject(R.id.tv_guide_word)
    private TextView guideWordView;
    private CoursePagerAdapter pagerAdapter;
    /**
     * Assigned only when applyCourseSerie creates a new type 5 entry; a later apply that finds one
     * already at the head leaves this field as it was. showLevelTestTip shows an error toast while
     * it is still null.
     */
    private CourseCatalogEntity levelTestCatalog;
    private CourseBottomDialog courseBottomDialog;
    /**
     * Copied from the first entity received and used to pick the matching series out of every
     * reloaded list.
     */
    private int seriesType;
    private CourseSerieEntity courseSerie;
    /**
     * Set from CatalogUpdateEvent together with currentCatalog; onResume shows it once and then
     * clears both.
     */
    private CourseSignResultEntity certificateResult;
    private CourseCatalogEntity currentCatalog;
    // 分页显示
    private List<List<CourseCatalogEntity>> pageGroups = new ArrayList<List<CourseCatalogEntity>>();
    // 所有课堂
    private List<CourseCatalogEntity> catalogList = new ArrayList<CourseCatalogEntity>();
	/**
	 * Decides isUnlocked for each catalog; UserInfoChangedEvent refreshes it before the series is
	 * reloaded.
	 */
	private CatalogLockHelper lockHelper = new CatalogLockHelper();

    public static void launch(Context context,CourseSerieEntity courseSerie){
        // The entity must be Serializable, since every reader uses getSerializableExtra and casts
        // the result.
        Intent intent = new Intent(context,CoursePathActivity.class);
        intent.putExtra(SERIES_COURSE_KEY,courseSerie);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ViewUtils.inject so the injected ids resolve, and
        // injection must come before initComponentValue because setupPager uses viewPager.
        openFullScreenModel();
        StatusBarUtil.setStatusBar(this,true);
        setContentView(R.layout.activity_course_path);
        // Registered before any request runs, so a CatalogUpdateEvent or UserInfoChangedEvent
        // posted while this screen is open reaches the handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current entity on every resume so unlock and clickability marks follow any
        // change made while another screen was open. Applying again inserts no second header or
        // level test entry.
        if(courseSerie!=null){
            applyCourseSerie(courseSerie);
            viewPager.setCurrentItem(findPageForCatalog(findLastPositionCatalog(courseSerie)));
            // With getItemPosition returning POSITION_NONE, this rebuilds every page fragment from
            // the refreshed pageGroups.
            pagerAdapter.notifyDataSetChanged();
        }
        if(certificateResult!=null&& currentCatalog !=null){
            // The dialog is shown only for a positive certificate_id; a zero or negative id leaves
            // both fields set until the next catalog update replaces them.
            if (certificateResult.certificate_id>0) {
                // The Handler is created on the main thread in onResume, so the runnable runs
                // there 800 ms later, after the screen has resumed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fills in the catalog and series names that the certificate dialog shows,
                        // then searches every course for the one holding the current catalog to
                        // get its title.
                        certificateResult.catalog_id= currentCatalog.catalog_id;
                        certificateResult.series_name= courseSerie.series_name;
                        CourseEntity course = null;
                        outer:
                        for(int j = 0;j< courseSerie.course_info.size();j++){
                            for (int k=0;k< courseSerie.course_info.get(j).course_catalog_list.size();k++){
                                if(currentCatalog.catalog_id == courseSerie.course_info.get(j).course_catalog_list.get(k).catalog_id){
                                    course= courseSerie.course_info.get(j);
                                    // The label stops both loops at the first course that contains
                                    // the catalog; when none does, course_title keeps whatever
                                    // value it already had.
                                    break outer;
                                }
                            }
                        }
                        if (course != null) {
                            certificateResult.course_title= course.title;
                        }
                        LevelCertificationDialog.newInstance(certificateResult).show(CoursePathActivity.this);
                        // Clearing both fields makes the dialog appear once per catalog update,
                        // not on every later resume.
                        certificateResult = null;
                        currentCatalog = null;
                    }
                }, 800);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of the method name. The focus id is computed
     * before the request, while courseSerie is still the old copy, because findFocusCatalog
     * compares the event's study_status against that old copy to detect a catalog that has just
     * been finished.
     */
    public void onEventMainThread(CatalogUpdateEvent event) {
        this.certificateResult = event.certificateResult;
        this.currentCatalog = event.currentCatalog;
        final int lastPosition = findFocusCatalog();
        showLoadingDialog();
        // Same request as the UserInfoChangedEvent handler; the loading dialog is hidden on both
        // success and failure.
        execute(RequestFactory.create(201, 2), new RequestCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                hideLoadingDialog();
                if (response.isSuccess()) {
                    List<CourseSerieEntity> courseSeries = (List<CourseSerieEntity>) response.getData();
                    if (courseSeries != null && courseSeries.size() > 0) {
                        // Keeps the last series whose type matches. When none matches, courseSerie
                        // stays the previous entity, which is then applied again.
                        for (int i = 0; i < courseSeries.size(); i++) {
                            if (courseSeries.get(i).series_type == seriesType) {
                                courseSerie = courseSeries.get(i);
                            }
                        }
                        if (courseSerie != null) {
                            int catalogId;
                            // A positive id from findFocusCatalog overrides the stored or derived
                            // position and is then saved as the new last position for this series
                            // type and user.
                            if(lastPosition > 0){
                                catalogId= lastPosition;
                            }else {
                                catalogId= findLastPositionCatalog(courseSerie);
                            }
                            // 保存到本地
                            PreferenceUtils.putInt(CoursePathActivity.this, "key_course_last_position_id" + courseSerie.series_type + "_" + OwnApplicationLike.getUserId(), catalogId);
                            // Must run before findPageForCatalog, because the pages are rebuilt
                            // from the freshly loaded entity.
                            applyCourseSerie(courseSerie);
                            // The entry is marked before the pages are rebuilt, and the pager
                            // learns of a changed page count before it is moved.
                            int page = findPageForCatalog(catalogId);
                            pagerAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(page);
                        }
                    }
                } else {
                    toast(response.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, String msg) {
                hideLoadingDialog();
                toast(msg);
            }
        });
    }

    /**
     * Returns a catalog id for the pager to focus after a catalog update, or 0 when currentCatalog
     * or courseSerie is null or the catalog is not found. Example without a certificate: the
     * current id sits at index 3 of a six-entry list, the event says status 2, the loaded copy
     * says 1, and entry 4 isUnlocked, so entry 4's id is returned. If index 3 were the last entry,
     * the current id would be returned.
     */
    private int findFocusCatalog(){
        int catalogId = 0;
        if (currentCatalog !=null) {
            if(certificateResult==null){
                if(courseSerie!=null){
                    for(int j=0; j<courseSerie.course_info.size(); j++){
                        CourseEntity course= courseSerie.course_info.get(j);
                        for (int k=0; k<course.course_catalog_list.size(); k++){
                            if(currentCatalog.catalog_id == course.course_catalog_list.get(k).catalog_id){
                                // Without a certificate the same just-finished check moves focus
                                // to the next catalog in the same course when that one isUnlocked.
                                // In every other case the current catalog's own id is returned.
                                return (currentCatalog.study_status == 2 && course.course_catalog_list.get(k).study_status!= 2)?(k+1<course.course_catalog_list.size())?lockHelper.isUnlocked(course.course_catalog_list.get(k+1))?course.course_catalog_list.get(k+1).catalog_id:
                                        course.course_catalog_list.get(k).catalog_id: course.course_catalog_list.get(k).catalog_id : course.course_catalog_list.get(k).catalog_id;
                            }
                        }
                    }
                }
            }else {
                if(courseSerie!=null){
                    for(int j=0; j<courseSerie.course_info.size(); j++){
                        CourseEntity course= courseSerie.course_info.get(j);
                        for (int k=0; k<course.course_catalog_list.size(); k++){
                            if(currentCatalog.catalog_id == course.course_catalog_list.get(k).catalog_id){
                                // Index 0 of every course list holds the type 4 group header that
                                // applyCourseSerie inserts, so get(1) is the first real catalog of
                                // the next course. With a certificate the focus moves there, but
                                // only when that catalog isUnlocked and the event marks the current
                                // catalog finished (status 2) while the loaded copy does not.
                                return (currentCatalog.study_status == 2 && course.course_catalog_list.get(k).study_status!= 2)?(j + 1 < courseSerie.course_info.size()&&courseSerie.course_info.get(j+1).course_catalog_list!=null&&courseSerie.course_info.get(j+1).course_catalog_list.size()>0)?
                                        lockHelper.isUnlocked(courseSerie.course_info.get(j+1).course_catalog_list.get(1))?courseSerie.course_info.get(j+1).course_catalog_list.get(1).catalog_id:
                                       course.course_catalog_list.get(k).catalog_id: course.course_catalog_list.get(k).catalog_id : course.course_catalog_list.get(k).catalog_id;
                            }
                        }
                    }
                }
            }
        }
        return catalogId;
    }



    /**
     * The lock helper is refreshed first so that applyCourseSerie's isUnlocked calls see the new
     * user state. Unlike the catalog handler, only the stored or derived position is used here.
     */
    public void onEventMainThread(UserInfoChangedEvent event) {
		lockHelper.refresh();
        showLoadingDialog();
        execute(RequestFactory.create(201, 2), new RequestCallback() {
            @Override
            public void onSuccess(Request request, Response response) {
                hideLoadingDialog();
                if (response.isSuccess()) {
                    List<CourseSerieEntity> courseSeries = (List<CourseSerieEntity>) response.getData();
                    if (courseSeries != null && courseSeries.size() > 0) {
                        for (int i = 0; i < courseSeries.size(); i++) {
                            if (courseSeries.get(i).series_type == seriesType) {
                                courseSerie = courseSeries.get(i);
                            }
                        }
                        if (courseSerie != null) {
                            int catalogId= findLastPositionCatalog(courseSerie);
                            // 保存到本地
                            PreferenceUtils.putInt(CoursePathActivity.this, "key_course_last_position_id" + courseSerie.series_type + "_" + OwnApplicationLike.getUserId(), catalogId);
                            applyCourseSerie(courseSerie);
                            // The entry is marked before the pages are rebuilt, and the pager
                            // learns of a changed page count before it is moved.
                            int page = findPageForCatalog(catalogId);
                            pagerAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(page);
                        }
                    }
                } else {
                    toast(response.getMessage());
                }
            }

            @Override
            public void onFailure(Request request, String msg) {
                hideLoadingDialog();
                toast(msg);
            }
        });
    }

    @Override
    public void initComponentEvent() {
    }

    @Override
    public void initComponentValue() {
        // When the extra is missing nothing is built and pagerAdapter stays null.
        courseSerie = (CourseSerieEntity) getIntent().getSerializableExtra(SERIES_COURSE_KEY);
        if (courseSerie != null) {
            seriesType = courseSerie.series_type;
            // The guide dialog appears only when no course is recommended and the guide flag has
            // not been saved as 1. The flag is written when the level test tip is tapped while a
            // level test entry exists. level_test_course must be non-null here.
            if (courseSerie.level_test_course.recommend_course_id==0&&PreferenceUtils.getInt(this, "key_course_test_guide", 0) != 1) {
                // 显示课程引导
                showGuideDialog();
            }
            applyCourseSerie(courseSerie);
            setupPager();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the shown series and builds a new adapter; the guide flag is not checked on
        // this path.
        courseSerie= (CourseSerieEntity) intent.getSerializableExtra(SERIES_COURSE_KEY);
        if(courseSerie!=null){
            seriesType= courseSerie.series_type;
            applyCourseSerie(courseSerie);
            setupPager();
        }
    }

    /**
     * Mutates the series entity in place and rebuilds catalogList and pageGroups. Header entries
     * are only inserted when a course does not already start with one (after course 0's type 5
     * level test entry), so applying the same entity again adds nothing.
     */
    private void applyCourseSerie(CourseSerieEntity courseSeries) {
        // 推荐索引
        int recommendIndex = findRecommendIndex(courseSeries);

        // Copies the series type and owning course id into each catalog and sets lock to 1 for
        // catalogs the helper reports unlocked. Nothing here sets lock back to 0.
        for (int i = 0; i < courseSeries.course_info.size(); i++) {
            for (int j = 0; j < courseSeries.course_info.get(i).course_catalog_list.size(); j++) {
                courseSeries.course_info.get(i).course_catalog_list.get(j).series_type = courseSeries.series_type;
                courseSeries.course_info.get(i).course_catalog_list.get(j).course_id = courseSeries.course_info.get(i).course_id;
				// 这里是单个解锁
				if (lockHelper.isUnlocked(courseSeries.course_info.get(i).course_catalog_list.get(j))) {
					courseSeries.course_info.get(i).course_catalog_list.get(j).lock = 1;
				}
            }
        }
        // 判断整个课是否解锁
        for (int i = 0; i < courseSeries.course_info.size(); i++) {
            for (int j = 0; j < courseSeries.course_info.get(i).course_catalog_list.size(); j++) {
                if (courseSeries.course_info.get(i).course_catalog_list.get(j).lock != 1) {
                    courseSeries.course_info.get(i).is_all_lock = 1;
                    break;
                }
            }
        }

        // Purchase fields: a series-level group_code wins and sets buy_all to 1. Otherwise a
        // course-level group_code sets buy_all to 0. Otherwise buy_all becomes 1 only when
        // is_all_lock is still 0.
        for (int i = 0; i < courseSeries.course_info.size(); i++) {
            for (int j = 0; j < courseSeries.course_info.get(i).course_catalog_list.size(); j++) {
                if (!TextUtils.isEmpty(courseSeries.group_code)) {
                    courseSeries.course_info.get(i).course_catalog_list.get(j).group_code = courseSeries.group_code;
                    courseSeries.course_info.get(i).course_catalog_list.get(j).if_have_use = courseSeries.if_have_use;
                    courseSeries.course_info.get(i).course_catalog_list.get(j).buy_all = 1;
                } else if (!TextUtils.isEmpty(courseSeries.course_info.get(i).group_code)) {
                    courseSeries.course_info.get(i).course_catalog_list.get(j).group_code = courseSeries.course_info.get(i).group_code;
                    courseSeries.course_info.get(i).course_catalog_list.get(j).if_have_use = courseSeries.course_info.get(i).if_have_use;
                    courseSeries.course_info.get(i).course_catalog_list.get(j).buy_all = 0;
                } else {
                    if (courseSeries.course_info.get(i).is_all_lock == 0) {
                        courseSeries.course_info.get(i).course_catalog_list.get(j).buy_all = 1;
                    }
                }
            }
        }

        // Builds the type 4 header for each course. With no recommended course its catalog_can_go
        // is never set here. Example with recommendIndex 1: courses 0 and 1 can go, and course 2
        // can go only if the last entry of course 1 has status 2.
        for (int i = 0; i < courseSeries.course_info.size(); i++) {
            CourseCatalogEntity group = new CourseCatalogEntity();
            group.catalog_type = 4;
            if (recommendIndex != -1)
                if (recommendIndex >= i) {
                    group.catalog_can_go = 1;
                } else {
                    if (courseSeries.course_info.get(i - 1).course_catalog_list.size() > 0) {
                        if (courseSeries.course_info.get(i - 1).course_catalog_list.get(courseSeries.course_info.get(i - 1).course_catalog_list.size() - 1).study_status == 2) {
                            group.catalog_can_go = 1;
                        }
                    }
                }

            // Strips every non-digit from the trimmed title. For example, "Level 3 Course" gives
            // "3", which labels the header and follows the fixed prefix on type 3 catalogs.
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(courseSeries.course_info.get(i).title.trim());
            group.catalog_en_text = m.replaceAll("").trim();
            for (int j = 0; j < courseSeries.course_info.get(i).course_catalog_list.size(); j++) {
                if (courseSeries.course_info.get(i).course_catalog_list.get(j).catalog_type == 3) {
                    courseSeries.course_info.get(i).course_catalog_list.get(j).catalog_en_text = "等级考核level" + m.replaceAll("").trim();
                }
               // 判断是否可点击
				if (courseSeries.course_info.get(i).course_catalog_list.get(j).lock == 1&&group.catalog_can_go==1) {
					if (j==0){
						courseSeries.course_info.get(i).course_catalog_list.get(j).catalog_can_go= 1;
					}else {
						if (courseSeries.course_info.get(i).course_catalog_list.get(j).study_status != 0){
							courseSeries.course_info.get(i).course_catalog_list.get(j).catalog_can_go = 1;
						}else {
							if(courseSeries.course_info.get(i).course_catalog_list.get(j-1).study_status == 2)
								courseSeries.course_info.get(i).course_catalog_list.get(j).catalog_can_go = 1;
						}
					}
                }
            }
            //  添加组标签
            if (courseSeries.course_info.get(i).course_catalog_list != null && courseSeries.course_info.get(i).course_catalog_list.size() > 0) {
                // 如果已有group的,不需要添加 (course 0 holds it after the type 5 level test entry)
                int head = courseSeries.course_info.get(i).course_catalog_list.get(0).catalog_type == 5 ? 1 : 0;
                if(courseSeries.course_info.get(i).course_catalog_list.get(head).catalog_type!=4){
                    courseSeries.course_info.get(i).course_catalog_list.add(head, group);
                }else {
                    // An existing header only takes the newly computed catalog_can_go; the fresh
                    // group object is discarded.
                    courseSeries.course_info.get(i).course_catalog_list.get(head).catalog_can_go = group.catalog_can_go;
                }

            }
        }
        // 添加等级测试
        if (courseSeries.course_info.size() > 0) {
            if (courseSeries.course_info.get(0).course_catalog_list != null && courseSeries.course_info.get(0).course_catalog_list.size() > 0) {
                if (courseSeries.course_info.get(0).course_catalog_list.get(0).catalog_type !=5){
                    levelTestCatalog = new CourseCatalogEntity();
                    levelTestCatalog.catalog_type = 5;
                    levelTestCatalog.catalog_can_go = 1;
                    levelTestCatalog.level_test_course = courseSeries.level_test_course;
                    levelTestCatalog.level_test_course.series_type= courseSeries.series_type;
                    levelTestCatalog.level_test_course.series_name= courseSeries.series_name;
                    courseSeries.course_info.get(0).course_catalog_list.add(0, levelTestCatalog);
                }else
                    courseSeries.course_info.get(0).course_catalog_list.get(0).level_test_course = courseSeries.level_test_course;
            }
        }

        // 分页
        catalogList.clear();
        pageGroups.clear();
        for (int i = 0; i < courseSeries.course_info.size(); i++)
            catalogList.addAll(courseSeries.course_info.get(i).course_catalog_list);


        // The second argument is the page size passed to splitIntoGroups.
        pageGroups.addAll(DensityHelper.splitIntoGroups(catalogList, 5));

        // 把列表反转
        for (int i = 0; i < pageGroups.size(); i++) {
            Collections.reverse(pageGroups.get(i));
        }

        Collections.reverse(pageGroups);
    }

    /**
     * Returns the index of the first course whose course_id equals the recommended id, or -1 when
     * none matches.
     */
    private int findRecommendIndex(CourseSerieEntity courseSeries) {
        for (int i = 0; i < courseSeries.course_info.size(); i++) {
            if (courseSeries.level_test_course.recommend_course_id == courseSeries.course_info.get(i).course_id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when the series has no recommended course id above 0. A stored position wins.
     * Otherwise the search takes the first unfinished catalog that isUnlocked, from the recommended
     * course onward, and then the last finished catalog anywhere. It returns 0 if neither exists.
     */
    private int findLastPositionCatalog(CourseSerieEntity courseSeries){
        int catalogId=0;
        if(courseSeries.level_test_course.recommend_course_id >0) {
            // 获取最后一个位置 catalog id
            catalogId = PreferenceUtils.getInt(this, "key_course_last_position_id" + courseSeries.series_type + "_" + OwnApplicationLike.getUserId(), 0);
            if (catalogId <= 0) {
                // 循环找第一个没有学完的
                boolean find = false;
                CourseEntity course;
                // 从推荐课开始查找
                for (int i = 0; i < courseSeries.course_info.size(); i++) {
                    // When findRecommendIndex returns -1, i >= -1 holds for every course, so the
                    // search starts at the first course.
                    if (i >= findRecommendIndex(courseSeries)) {
                        course = courseSeries.course_info.get(i);
                        for (int j = 0; j < course.course_catalog_list.size(); j++) {
                            if (course.course_catalog_list.get(j).study_status != 2 && lockHelper.isUnlocked(course.course_catalog_list.get(j))) {
                                catalogId = course.course_catalog_list.get(j).catalog_id;
                                find = true;
                                break;
                            }
                        }
                        if (find) {
                            break;
                        }
                    }
                }
                // 找最后一个学完的
                if (!find) {
                    // Later matches overwrite earlier ones, so the result is the last finished
                    // catalog in series order.
                    catalogId = 0;
                    for (int i = 0; i < courseSeries.course_info.size(); i++) {
                        course = courseSeries.course_info.get(i);
                        for (int j = 0; j < course.course_catalog_list.size(); j++) {
                            if (course.course_catalog_list.get(j).study_status == 2) {
                                catalogId = course.course_catalog_list.get(j).catalog_id;
                            }
                        }
                    }
                }
            }
        }
        return catalogId;
    }


    private void setupPager() {
        // A fresh adapter is made on each call, so onNewIntent does not reuse fragments built for
        // the previous series. courseSerie must be non-null.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(findPageForCatalog(findLastPositionCatalog(courseSerie)));
    }

    /**
     * Returns the page index to show for a catalog id and flags that entry with if_last_position
     * 1. Flags are cleared first so that one entry is marked; the clearing is skipped when the id
     * is 0 or below.
     */
    private int findPageForCatalog(int catalogId) {

        if (catalogId > 0) {
            // 先把所有的都设置为没有到标志
            for (int i = 0; i < pageGroups.size(); i++) {
                for (int j = 0; j < pageGroups.get(i).size(); j++) {
                    pageGroups.get(i).get(j).if_last_position = 0;
                }
            }

            for (int i = 0; i < pageGroups.size(); i++) {
                for (int j = 0; j < pageGroups.get(i).size(); j++) {
                    if (pageGroups.get(i).get(j).catalog_id == catalogId) {
                        pageGroups.get(i).get(j).if_last_position = 1;
                        // Returns the first page that holds the id, searching in display order.
                        return i;
                    }
                }
            }
        }

        if(pageGroups.size()>0){
            // When catalogId is 0 or not found, the last page is chosen and its last element is
            // marked. That page holds the start of the series reversed, so this is the first entry
            // of the flattened list.
            List<CourseCatalogEntity> lastPage = pageGroups.get(pageGroups.size()-1);
            lastPage.get(lastPage.size()-1).if_last_position=1;
        }


        // 0 when there are no pages, which also keeps setCurrentItem in range.
        return pageGroups.size() > 0 ? pageGroups.size() - 1 : 0;
    }

    /**
     * Overlays the guide layout on the whole window, then inflates the level test item from its
     * stub and places it. Tapping the item opens the level check screen when a level test entry
     * exists, and removes the overlay either way.
     */
    private void showLevelTestTip() {
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        final View guideView = View.inflate(this, R.layout.guide_level_tips, null);
        ViewUtils.inject(this, guideView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        guideView.setLayoutParams(lp);
        decorView.addView(guideView);

        testCourseStub.setLayoutResource(R.layout.course_item_test);
        RelativeLayout levelTestView = (RelativeLayout) testCourseStub.inflate();
        // The item is square, 16.9 percent of the screen width; on a 1080 px wide screen it is 182
        // px.
        int width = (int) (DensityHelper.getScreenWidth(this) * 0.169);
        int height = (int) (DensityHelper.getScreenWidth(this) * 0.169);
        // 设置位置
        layoutGuideViews(levelTestView, width, height);
        ((TextView) levelTestView.findViewById(R.id.tv_test_title)).setText("水平测试");
        levelTestView.findViewById(R.id.iv_last_position_5).setVisibility(View.GONE);
        levelTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (levelTestCatalog !=null) {
                    LevelCheckActivity.start(CoursePathActivity.this, levelTestCatalog.level_test_course);
                    // Saving the flag stops initComponentValue from showing the guide dialog
                    // again.
                    PreferenceUtils.putInt(CoursePathActivity.this, "key_course_test_guide", 1);
                }else {
                    toast("课程信息有误");
                }

                decorView.removeView(guideView);
            }
        });
    }

    /**
     * Only action type 1 opens the level test tip; any other type does nothing here.
     */
    private void showGuideDialog() {
        courseBottomDialog = CourseBottomDialog.newInstance("").setListener(new CourseBottomDialog.CourseBottomListener() {
            @Override
            public void onAction(int type) {
                if (type == 1) {
                    showLevelTestTip();
                }
            }
        });
        courseBottomDialog.show(CoursePathActivity.this);
    }


    /**
     * Centres the test item on a point 46 dp right of sp_1 at the bottom edge of sp, and places
     * the guide text above it. Example: width 182 px at density 3 gives a left margin of 138 - 91
     * = 47 px and a top margin of -91 px.
     */
    private void layoutGuideViews(RelativeLayout levelTestView, int width, int height) {
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width, height);
        lp1.addRule(RelativeLayout.RIGHT_OF, R.id.sp_1);
        lp1.addRule(RelativeLayout.BELOW, R.id.sp);
        lp1.setMargins(DensityHelper.dpToPx(this, 46) - width / 2, -height / 2, 0, 0);
        levelTestView.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(DensityHelper.dpToPx(this, 151), DensityHelper.dpToPx(this, 73));
        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.sp_1);
        lp2.addRule(RelativeLayout.BELOW, R.id.sp);
        // The text box sits 10 dp plus the item height above that point, shifted left by a quarter
        // of the item width.
        lp2.setMargins(DensityHelper.dpToPx(this, 46) - width / 4, -(DensityHelper.dpToPx(this, 10) + height), 0, 0);
        guideWordView.setLayoutParams(lp2);
    }

    /**
     * Builds one CourseGuideFragment per page of pageGroups and always reads the lists as they are
     * at that moment.
     */
    private class CoursePagerAdapter extends FragmentStatePagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageGroups.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that every page changed, so notifyDataSetChanged recreates all
            // fragments; this is needed because the page lists are rebuilt in place.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the page list, which the cast requires to be an ArrayList, along with the
            // position and the catalog_can_go of the previous page's last entry, or 0 for page 0.
            // That entry is the one right after this page in series order: for page 1 [e9..e5] it
            // is e10.
            return CourseGuideFragment.newInstance((ArrayList<CourseCatalogEntity>) pageGroups.get(position), position, position > 0 ? pageGroups.get(position - 1).get(pageGroups.get(position - 1).size() - 1).catalog_can_go : 0,
                    courseSerie.level_test_course != null ?courseSerie.level_test_course : null);
        }
    }
}
