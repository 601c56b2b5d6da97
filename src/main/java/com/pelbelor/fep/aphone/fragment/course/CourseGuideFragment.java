/*
 * Renders one page of a course map: five catalog slots placed along six path segments over a
 * background, plus a back button and a buy or join button. newInstance packs the arguments and
 * onCreate reads them back. onCreateView injects the views, then runs initComponentEvent and
 * initComponentValue. The latter pads the catalog list to five and measures the screen, then sets
 * the background, path images, slot views and buy button in that order. Catalog index i always
 * maps to slot 4 - i, so the list's last entry lands on the first stub and path segment. Each
 * slot's view and click handler are chosen by catalog_type; when a test course has
 * recommend_course_id 0, clicks on types 1, 3 and 4 open the level test prompt instead.
 */
package com.pelbelor.fep.aphone.fragment.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.course.LevelCheckActivity;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.course.TestQuestionActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.dialog.CourseCenterDialog;
import com.pelbelor.fep.aphone.dialog.QlCommonDialog;
import com.pelbelor.fep.aphone.dialog.CourseWebLauncher;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import zhl.common.utils.DensityHelper;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.Locale;

import zhl.common.base.BaseFragment;

/**
 * setOnClickListener(this) in initComponentEvent makes this fragment the listener for the back and
 * buy views, so their taps arrive in onClick below.
 */
public class CourseGuideFragment extends BaseFragment {
    private static final String KEY_CATALOG_CAN_GO = "KEY_CATALOG_CAN_GO";

    private static final String KEY_SERIES_COURSE = "SERISE_COURSE";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_TEST_COURSE = "key_testcourse";

    @ViewInject(R.id.iv_course_back)
    private ImageView backImage;
    @ViewInject(R.id.rl_root_view)
    private RelativeLayout rootLayout;
    @ViewInject(R.id.tv_buy_course)
    private TextView buyCourseText;

    @ViewInject(R.id.path1)
    private ImageView path1Image;
    @ViewInject(R.id.path2)
    private ImageView path2Image;
    @ViewInject(R.id.path3)
    private ImageView path3Image;
    @ViewInject(R.id.path4)
    private ImageView path4Image;
    @ViewInject(R.id.path5)
    private ImageView path5Image;
    @ViewInject(R.id.path6)
    private ImageView path6Image;

    @ViewInject(R.id.vs_1)
    private ViewStub levelStub1;
    @ViewInject(R.id.vs_2)
    private ViewStub levelStub2;
    @ViewInject(R.id.vs_3)
    private ViewStub levelStub3;
    @ViewInject(R.id.vs_4)
    private ViewStub levelStub4;
    @ViewInject(R.id.vs_5)
    private ViewStub levelStub5;

    /**
     * Holds path1 to path6 in order. Indexes 0 to 4 follow the slot of the same index, and index 5
     * (path6) depends only on catalogCanGo.
     */
    private ImageView[] pathImages;
    /**
     * Holds stubs vs_1 to vs_5 in slot order. A ViewStub can be inflated only once, so
     * inflateLevelViews must run only once per created view.
     */
    private ViewStub[] levelStubs;

    /**
     * testCourse may be null; every reader of it checks for that. The catalog list and test course
     * travel as Serializable values.
     */
    public static CourseGuideFragment newInstance(ArrayList<CourseCatalogEntity> catalogs,
                                                  int position, int catalogCanGo, CourseEntity testCourse) {
        CourseGuideFragment fragment = new CourseGuideFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SERIES_COURSE, catalogs);
        args.putInt(KEY_POSITION, position);
        args.putInt(KEY_CATALOG_CAN_GO, catalogCanGo);
        args.putSerializable(KEY_TEST_COURSE, testCourse);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Pixel width of the screen. Every slot's width and height is a fraction of it, so it must be
     * set before inflateLevelViews.
     */
    private int screenWidth;
    private ArrayList<CourseCatalogEntity> catalogs;
    /**
     * Page position, used only to pick one of three backgrounds. It is unrelated to the slot index
     * parameter of inflateLevel and setItemLayoutParams.
     */
    private int position;
    /**
     * 1 draws path6 in its done style; any other value draws it undone.
     */
    private int catalogCanGo;
    /**
     * When non-null with recommend_course_id 0, the buy button is hidden and course clicks lead to
     * showLevelTestDialog.
     */
    private CourseEntity testCourse;
    /**
     * Assigned only by updateBuyButton on the branches that show the button, and opened by the buy
     * click.
     */
    private String buyUrl;

    /**
     * Indexed by slot, with numbering opposite to the view ids. Slot 0 (path1) uses the path_6
     * drawable and slot 4 (path5) uses path_2; the path_1 drawables are used only for path6 in
     * updatePathImages.
     */
    int[] doImages = new int[]{R.drawable.course_path_6_do, R.drawable.course_path_5_do,
            R.drawable.course_path_4_do, R.drawable.course_path_3_do,
            R.drawable.course_path_2_do};
    int[] unDoImages = new int[]{R.drawable.course_path_6_undo, R.drawable.course_path_5_undo,
            R.drawable.course_path_4_undo, R.drawable.course_path_3_undo,
            R.drawable.course_path_2_undo};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The list read here is padded in place by initComponentValue, so entries are inserted
            // into this same list object.
            catalogs = (ArrayList<CourseCatalogEntity>) getArguments().getSerializable(KEY_SERIES_COURSE);
            position = getArguments().getInt(KEY_POSITION);
            catalogCanGo = getArguments().getInt(KEY_CATALOG_CAN_GO);
            testCourse = (CourseEntity) getArguments().getSerializable(KEY_TEST_COURSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_guide, container, false);
        // Injection must precede both init calls, because they dereference the @ViewInject fields.
        ViewUtils.inject(this, view);
        initComponentEvent();
        initComponentValue();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initComponentEvent() {
        backImage.setOnClickListener(this);
        buyCourseText.setOnClickListener(this);
    }

    /**
     * Padding must come first, since every later step reads catalog indices 0 to 4. screenWidth
     * must be set before inflateLevelViews sizes the slots.
     */
    @Override
    public void initComponentValue() {
        //填满5个catalog,不够的填充type=0
        while (catalogs.size() < 5) {
            // Placeholders are inserted at the front, so real catalogs keep the highest indices
            // and fill slots from 0 upward. For example, three real catalogs end up at indices 2
            // to 4 and land in slots 2, 1 and 0. A list already holding five or more entries is
            // not changed.
            CourseCatalogEntity catalogEntity = new CourseCatalogEntity();
            catalogEntity.catalog_type = 0;
            catalogs.add(0, catalogEntity);
        }

        screenWidth = DensityHelper.getScreenWidth(getContext());
        setRootBackground();
        initPathImages();
        inflateLevelViews();
        updateBuyButton();
    }

    /**
     * The button is hidden at once for a test course with recommend_course_id 0. Otherwise the
     * first qualifying catalog, scanning down from index 4, alone decides visibility, label and
     * buyUrl.
     */
    private void updateBuyButton() {
        if (testCourse != null && testCourse.recommend_course_id == 0) {
            buyCourseText.setVisibility(View.GONE);
            return;
        }
        // Index 4 is slot 0, so the scan starts at the first slot on the path. Types 4 and 5 are
        // skipped; padded type 0 entries still qualify. If all five are skipped, visibility and
        // buyUrl stay as they were.
        for (int i = 4; i >= 0; i--) {
            //跳过大级别和水平测试
            if (catalogs.get(i).catalog_type >= 4) {
                continue;
            }
            // A catalog with a group code offers joining the study group until if_have_use becomes
            // nonzero. Without a group code, it offers purchase only while buy_all is 0.
            if (!TextUtils.isEmpty(catalogs.get(i).group_code)) {
                //有群编码
                if (catalogs.get(i).if_have_use == 0) {
                    //没有使用群编码
                    buyCourseText.setVisibility(View.VISIBLE);
                    buyCourseText.setText("加入学习群");
                    if (catalogs.get(i).buy_all == 1) {
                        // With buy_all 1 the join link carries only course_type; otherwise
                        // course_id is appended too.
                        buyUrl = "https://courses.example/ql-app/stu-app/"
                                + "views/join-club/join-club-number.html?business_id=10&course_type=" + catalogs
                                .get(i).series_type;
                    } else {
                        buyUrl = "https://courses.example/ql-app/stu-app/"
                                + "views/join-club/join-club-number.html?business_id=10&course_type=" + catalogs
                                .get(i).series_type + "&course_id=" + catalogs.get(i).course_id;
                    }
                } else {
                    //已使用群编码
                    buyCourseText.setVisibility(View.GONE);
                }
            } else {
                //无群编码
                if (catalogs.get(i).buy_all == 0) {
                    //未购买
                    buyCourseText.setVisibility(View.VISIBLE);
                    buyCourseText.setText("购买课程");
                    // For example, series_type 2 and course_id 57 append
                    // "&course_type=2&course_id=57" to this base link.
                    buyUrl = "https://courses.example/ql-app/stu-app/"
                            + "views/buy-course/buy-course.html?business_id=10";
                    buyUrl += String.format(Locale.CHINESE, "&course_type=%d&course_id=%d",
                            catalogs.get(i).series_type, catalogs.get(i).course_id);
                } else {
                    //已购买
                    buyCourseText.setVisibility(View.GONE);
                }
            }
            //执行一次退出
            return;
        }
    }

    private void setRootBackground() {
        int[] rootImages = new int[]{R.drawable.course_path_bg_3, R.drawable.course_path_bg_2,
                R.drawable.course_path_bg_1};
        // Cycles through three backgrounds: positions 0, 3 and 6 get bg_3, position 1 gets bg_2,
        // and position 4 (4 % 3 = 1) also gets bg_2.
        rootLayout.setBackgroundResource(rootImages[position % 3]);
    }

    private void inflateLevelViews() {
        // Catalog i goes to stub 4 - i with slot index 4 - i. So catalogs[0] fills vs_5 (slot 4)
        // and catalogs[4] fills vs_1 (slot 0).
        levelStubs = new ViewStub[]{levelStub1, levelStub2, levelStub3, levelStub4, levelStub5};

        for (int i = 0; i < catalogs.size(); i++) {
            inflateLevel(levelStubs.length - 1 - i, levelStubs[levelStubs.length - 1 - i], catalogs.get(i));
        }
    }

    /**
     * The position parameter here is the slot index 0 to 4 and hides the fragment's page position
     * field. Each case inflates its own layout, sizes it from screenWidth and attaches its own
     * click handler.
     */
    private void inflateLevel(int position, ViewStub stub, final CourseCatalogEntity catalog) {
        int tempW = 0;
        int tempH = 0;
        switch (catalog.catalog_type) {
            case 1:
                stub.setLayoutResource(R.layout.course_item_small);
                RelativeLayout levelItem = (RelativeLayout) stub.inflate();

                tempW = (int) (screenWidth * 0.1);
                // Height keeps a 130:144 width-to-height ratio. With screenWidth 1080, tempW is
                // 108 and tempH is (int)(108 * 144 / 130) = 119.
                tempH = (int) (screenWidth * 0.1 * 144 / 130);

                setItemLayoutParams(position, levelItem, tempW, tempH);

                TextView itemSmallName = (TextView) levelItem.findViewById(R.id.tv_course_title);
                ImageView smallLastPosition = (ImageView) levelItem.findViewById(R.id.iv_last_position_1);
                if (catalog.if_last_position == 1) {
                    smallLastPosition.setVisibility(View.VISIBLE);
                } else {
                    smallLastPosition.setVisibility(View.GONE);
                }
                itemSmallName.setText(catalog.catalog_zh_text + "\n" + "level");
                ImageView itemSmallLock = (ImageView) levelItem.findViewById(R.id.iv_lock);
                //是否解锁
                if (catalog.lock == 1) {
                    // lock 1 means unlocked here. When catalog_can_go is 1, the status switch
                    // below replaces this icon for study_status 0, 1 and 2; any other status keeps
                    // the lock icon.
                    itemSmallLock.setImageResource(R.drawable.course_unlock);
                } else {
                    itemSmallLock.setImageResource(R.drawable.course_lock);
                }
                //是否可以学习
                if (catalog.catalog_can_go == 1) {
                    levelItem.setBackgroundResource(R.drawable.course_level_orange);
                    switch (catalog.study_status) {
                        case 0:
                            itemSmallLock.setImageResource(R.drawable.unstudy_icon);
                            break;
                        case 1:
                            itemSmallLock.setImageResource(R.drawable.studying_icon);
                            break;
                        case 2:
                            itemSmallLock.setImageResource(R.drawable.study_done_icon);
                            break;
                    }
                } else {
                    levelItem.setBackgroundResource(R.drawable.course_level_grey);
                }

                levelItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a gating test course: an unlocked course opens the study guide
                        // only if it can be reached, else a prompt to finish earlier courses. A
                        // locked course (lock not 1) opens the web launcher with its course type
                        // and id.
                        if (testCourse == null || testCourse.recommend_course_id != 0) {
                            if (catalog.lock == 1) {
                                if (catalog.catalog_can_go != 1) {
                                    CourseCenterDialog.newInstance("请先完成之前课程的学习！").show(getActivity());
                                } else {
                                    StudyGuideActivity.start(getContext(), catalog);
                                }
                            } else {
                                String courseParams = String.format(Locale.CHINESE, "&course_type=%d&course_id=%d",
                                        catalog.series_type, catalog.course_id);
                                CourseWebLauncher.launch(getContext(), courseParams);
                            }
                        } else {
                            showLevelTestDialog();
                        }
                    }
                });
                break;
            case 4:
                stub.setLayoutResource(R.layout.course_item_big);
                RelativeLayout catalogView = (RelativeLayout) stub.inflate();

                tempW = (int) (screenWidth * 0.166);
                // A ratio of 217:259 gives 179 by 214 pixels at screenWidth 1080.
                tempH = (int) (screenWidth * 0.166 * 259 / 217);
                setItemLayoutParams(position, catalogView, tempW, tempH);

                TextView catalogItemName = (TextView) catalogView.findViewById(R.id.course_level_title);
                catalogItemName.setText(catalog.catalog_en_text);
                ImageView catalogLastPosition = (ImageView) catalogView.findViewById(R.id.iv_last_position_4);
                if (catalog.if_last_position == 1) {
                    catalogLastPosition.setVisibility(View.VISIBLE);
                } else {
                    catalogLastPosition.setVisibility(View.GONE);
                }
                if (catalog.catalog_can_go == 1) {
                    catalogView.setBackgroundResource(R.drawable.course_big_level_yellow);
                } else {
                    catalogView.setBackgroundResource(R.drawable.course_big_grey_ungo);
                }

                catalogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (testCourse == null || testCourse.recommend_course_id != 0) {
                            // A reachable level has no click action; only an unreachable one shows
                            // the prompt to finish earlier levels and pass the earlier
                            // assessments.
                            if (catalog.catalog_can_go != 1) {
                                CourseCenterDialog.newInstance("请先完成之前级别的所有课程学习并通过之前的等级考核！").show(getActivity());
                            }
                        } else {
                            showLevelTestDialog();
                        }
                    }
                });
                break;
            case 3:
                stub.setLayoutResource(R.layout.course_item_assessment);
                RelativeLayout scoreAssessment = (RelativeLayout) stub.inflate();

                tempW = (int) (screenWidth * 0.12);
                // A ratio of 160:143 makes this tile wider than tall, for example 129 by 115 at
                // screenWidth 1080.
                tempH = (int) (screenWidth * 0.12 * 143 / 160);
                setItemLayoutParams(position, scoreAssessment, tempW, tempH);

                TextView assessmentName = (TextView) scoreAssessment.findViewById(R.id.tv_as_title);
                String enTitle = catalog.catalog_en_text;
                // The title is split after its first four characters, so catalog_en_text must have
                // at least four. For example, "TestA" shows as "Test" over "A".
                assessmentName.setText(enTitle.substring(0, 4) + "\n" + enTitle.substring(4, enTitle.length()));
                ImageView assessLastPosition = (ImageView) scoreAssessment.findViewById(R.id.iv_last_position_3);
                if (catalog.if_last_position == 1) {
                    assessLastPosition.setVisibility(View.VISIBLE);
                } else {
                    assessLastPosition.setVisibility(View.GONE);
                }
                if (catalog.catalog_can_go == 1) {
                    scoreAssessment.setBackgroundResource(R.drawable.course_level_assessment_ok);
                } else {
                    scoreAssessment.setBackgroundResource(R.drawable.course_level_assessment_no);
                }
                scoreAssessment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (testCourse == null || testCourse.recommend_course_id != 0) {
                            if (catalog.lock == 1) {
                                if (catalog.catalog_can_go != 1) {
                                    CourseCenterDialog.newInstance("请先完成该级别的所有课程学习！").show(getActivity());
                                } else if (!isRecentlyModified(catalog)) {
                                    TestQuestionActivity.startPractice(getContext(), catalog);
                                } else {
                                    CourseCenterDialog.newInstance("一天只能挑战一次哦！").show(getActivity());
                                }
                            } else {
                                String courseParams = String.format(Locale.CHINESE, "&course_type=%d&course_id=%d",
                                        catalog.series_type, catalog.course_id);
                                CourseWebLauncher.launch(getContext(), courseParams);
                            }
                        } else {
                            showLevelTestDialog();
                        }
                    }
                });
                break;
            case 5:
                stub.setLayoutResource(R.layout.course_item_test);
                RelativeLayout levelCheck = (RelativeLayout) stub.inflate();
                // The level test tile always uses the "on" background and never shows the
                // last-position marker, whatever the catalog flags say.
                levelCheck.setBackgroundResource(R.drawable.course_level_test_on);

                tempW = (int) (screenWidth * 0.169);
                tempH = (int) (screenWidth * 0.169);
                setItemLayoutParams(position, levelCheck, tempW, tempH);

                TextView levelCheckName = (TextView) levelCheck.findViewById(R.id.tv_test_title);
                levelCheckName.setText("水平测试");
                levelCheck.findViewById(R.id.iv_last_position_5).setVisibility(View.GONE);

                levelCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other types, this click skips the testCourse check and starts
                        // the check with the catalog's own level_test_course.
                        LevelCheckActivity.start(getContext(), catalog.level_test_course);
                    }
                });
                break;
            default:
                // Type 0 placeholders and any unhandled type inflate the big layout but stay
                // INVISIBLE. The slot therefore keeps its space while showing nothing, and it gets
                // no custom layout params or click handler.
                stub.setLayoutResource(R.layout.course_item_big);
                RelativeLayout empty = (RelativeLayout) stub.inflate();
                empty.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private boolean isRecentlyModified(CourseCatalogEntity catalog) {
        // last_modify_time is compared in seconds, and the age is converted to hours. Something
        // modified 90000 seconds ago is 25 hours old and returns false; a timestamp in the future
        // gives a negative age and returns true.
        return (System.currentTimeMillis() / 1000 - catalog.last_modify_time) /
                60.0 / 60.0 < 24;
    }

    /**
     * Each slot is anchored to its own vs_n_1 view and placed below one path segment. The negative
     * top margin of half the height centres the tile vertically on that segment's bottom edge.
     */
    private void setItemLayoutParams(int position, RelativeLayout layout, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        switch (position) {
            case 0:
                params.addRule(RelativeLayout.RIGHT_OF, R.id.vs_1_1);
                params.addRule(RelativeLayout.BELOW, R.id.path2);
                // The horizontal margin puts the tile's centre a fixed number of dp from the
                // anchor's edge. For example, at density 3 with width 108, 46 dp is 138 px, so the
                // left margin is 138 - 54 = 84.
                params.setMargins(DensityHelper.dpToPx(getContext(), 46) - (width / 2), -(height / 2), 0, 0);
                break;
            case 1:
                params.addRule(RelativeLayout.RIGHT_OF, R.id.vs_2_1);
                params.addRule(RelativeLayout.BELOW, R.id.path3);
                params.setMargins(DensityHelper.dpToPx(getContext(), 38) - (width / 2), -(height / 2), 0, 0);
                break;
            case 2:
                // Slots 2 to 4 sit to the left of their anchors, so the same centring is applied
                // through the right margin instead of the left.
                params.addRule(RelativeLayout.LEFT_OF, R.id.vs_3_1);
                params.addRule(RelativeLayout.BELOW, R.id.path4);
                params.setMargins(0, -(height / 2), DensityHelper.dpToPx(getContext(), 8) - (width / 2), 0);
                break;
            case 3:
                params.addRule(RelativeLayout.LEFT_OF, R.id.vs_4_1);
                params.addRule(RelativeLayout.BELOW, R.id.path5);
                params.setMargins(0, -(height / 2), DensityHelper.dpToPx(getContext(), 41) - (width / 2), 0);
                break;
            case 4:
                params.addRule(RelativeLayout.LEFT_OF, R.id.vs_5_1);
                params.addRule(RelativeLayout.BELOW, R.id.path6);
                params.setMargins(0, -(height / 2), DensityHelper.dpToPx(getContext(), 49) - (width / 2), 0);
                break;
        }
        layout.setLayoutParams(params);
    }

    private void initPathImages() {
        pathImages = new ImageView[]{path1Image, path2Image, path3Image, path4Image, path5Image, path6Image};
        // Images are set for all six segments first; setPathVisibility then hides any segment at
        // or past the count.
        updatePathImages();

        int catalogCount = countStartedCatalogs();
        setPathVisibility(catalogCount);
    }

    private int countStartedCatalogs() {
        int count = 0;
        for (CourseCatalogEntity catalog : catalogs) {
            // Counts entries with catalog_type above 0, which excludes the padded placeholders.
            if (catalog.catalog_type > 0) {
                count++;
            }
        }

        // When all five slots are real, the count becomes 6 so that path6, past the last slot, is
        // shown as well.
        if (count == 5) {
            count++;
        }
        return count;
    }

    private void setPathVisibility(int count) {
        // For example, three real catalogs give a count of 3, so path1 to path3 are visible and
        // path4 to path6 are INVISIBLE, keeping their layout space.
        for (int i = 0; i < count; i++) {
            pathImages[i].setVisibility(View.VISIBLE);
        }
        for (int i = count; i < pathImages.length; i++) {
            pathImages[i].setVisibility(View.INVISIBLE);
        }
    }

    private void updatePathImages() {
        // path6 has no catalog of its own and follows the page-level catalogCanGo argument.
        if (catalogCanGo == 1) {
            path6Image.setImageResource(R.drawable.course_path_1_do);
        } else {
            path6Image.setImageResource(R.drawable.course_path_1_undo);
        }

        for (int i = 0; i < catalogs.size(); i++) {
            // Uses the same reversal as inflateLevelViews. catalogs[4] can go, so path1 (slot 0)
            // shows course_path_6_do; catalogs[0] cannot, so path5 (slot 4) shows
            // course_path_2_undo.
            int slot = catalogs.size() - 1 - i;
            if (catalogs.get(i).catalog_can_go == 1) {
                pathImages[slot].setImageResource(doImages[slot]);
            } else {
                pathImages[slot].setImageResource(unDoImages[slot]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_course_back:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.tv_buy_course:
                // Opens whichever link updateBuyButton last stored for the first qualifying
                // catalog.
                CommonWebViewActivity.start(getActivity(), buyUrl, true);
                break;
        }
    }

    public void showLevelTestDialog() {
        // Button result 0 only dismisses the dialog. Result 1 starts the level check with the
        // fragment's testCourse, or shows a course-info error toast when testCourse is null.
        QlCommonDialog.newInstance("学习课程前请先进行英语水平测试！", "去测试").setListener(new QlCommonDialog
                .QlCommonDialogListener
                () {
            @Override
            public void onResult(int which) {
                switch (which) {
                    case 0:
                        break;
                    case 1:
                        if (testCourse != null) {
                            LevelCheckActivity.start(getActivity(), testCourse);
                            // After the check starts, a flag is stored in preferences under
                            // key_course_test_guide with value 1.
                            PreferenceUtils.putInt(getActivity(), "key_course_test_guide", 1);
                        } else {
                            toast("课程信息有误");
                        }
                        break;
                }
            }
        }).show(getActivity());
    }
}
