/*
 * Shows the home course tab: a header with the user's avatar, name and coin count, an endlessly
 * looping ad carousel, and below them a list of course series, each labeled with the catalog where
 * the learner stands. Creating the view starts the series request (type 201). Its success computes
 * each series' labels and, while no adapter exists, requests the ads (type 200). Only the ad reply
 * or the ad failure builds the header, the list and the adapter. Resume, visibility changes and
 * event-bus notifications refresh the header, start or stop the carousel timer and recompute
 * labels in place. A per-user, per-series catalog id kept in preferences makes later visits show
 * the same position.
 */
package com.pelbelor.fep.aphone.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.entity.JumpOpEntity;
import com.pelbelor.fep.aphone.entity.UserEntity;
import com.pelbelor.fep.aphone.entity.course.CourseAdEntity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.helper.CatalogLockHelper;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.ui.ScaleDraweeView;
import com.pelbelor.fep.aphone.ui.ScaleViewPager;
import com.pelbelor.fep.aphone.ui.TouchOutsideLinearView;
import com.pelbelor.fep.aphone.ui.ScalePageTransformer;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.fep.aphone.util.DensityUtil;
import com.pelbelor.fep.aphone.util.JumpOpHelper;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseFragment;
import zhl.common.request.RequestCallback;
import zhl.common.request.Request;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.JsonHp;

/**
 * Serves as click listener for the sign title and as request callback for both request types,
 * which request.getType() tells apart.
 */
public class HomeCourseFragment extends BaseFragment implements View.OnClickListener, RequestCallback {
	@ViewInject(R.id.list_view)
	private ListView listView;

	@ViewInject(R.id.rl_loading)
	private RequestLoadingView loadingView;
	/**
	 * Set by a catalog status event just before the series request is re-sent; while true, a
	 * series response that finds no adapter does not go on to request ads.
	 */
	private boolean needReload;
	@ViewInject(R.id.iv_head)
	SimpleDraweeView avatarView;
	@ViewInject(R.id.tv_user_name)
	TextView userNameView;
	@ViewInject(R.id.tv_user_coin)
	TextView userCoinView;
	@ViewInject(R.id.vp_extra_header)
	ScaleViewPager headerPager;
	@ViewInject(R.id.linear_with_viewpager)
	TouchOutsideLinearView touchOutsideLayout;
	@ViewInject(R.id.ll_points)
	LinearLayout pageIndicatorLayout;
	@ViewInject(R.id.rl_ad_course)
	RelativeLayout adLayout;
	@ViewInject(R.id.iv_sign_title)
	ImageView signTitleView;
	/**
	 * 轮播的广告
	 */
	List<CourseAdEntity> adList = new ArrayList<>();

	/**
	 * Replaced wholesale by each series response; the adapter reads this field on every call, so
	 * notifyDataSetChanged alone shows a new list.
	 */
	private List<CourseSerieEntity> seriesList = null;
	private CourseSerieAdapter seriesAdapter = null;

	/**
	 * Decides whether a catalog counts as unlocked when a first position is picked; refreshed on
	 * user info changes.
	 */
	private CatalogLockHelper progressChecker = new CatalogLockHelper();

	/**
	 * The arguments bundle is empty; the fragment takes no parameters.
	 */
	public static HomeCourseFragment newInstance() {
		Bundle b = new Bundle();
		HomeCourseFragment fragment = new HomeCourseFragment();
		fragment.setArguments(b);
		return fragment;
	}

	/**
	 * Message 1 advances the carousel one page and reposts itself after 5000 ms, so one posted
	 * message keeps it turning until the queue is cleared; each starter clears pending messages
	 * first so only one chain runs.
	 */
	private Handler autoScrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// The chain ends when there are no ads.
					if (adList.size() > 0) {
						headerPager.setCurrentItem(headerPager
								.getCurrentItem() + 1);
						sendEmptyMessageDelayed(1, 5000);
					}
					break;

				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = LayoutInflater.from(getContext()).inflate(R.layout.home_extra_course_ft, container, false);
		ViewUtils.inject(this, view);
		// Registered here and unregistered in onDestroyView, so events arrive only while the view
		// exists.
		EventBus.getDefault().register(this);

		initComponentEvent();
		initComponentValue();

		return view;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
		seriesList = null;
		// The adapter belongs to the list view just destroyed; the next view builds its own.
		seriesAdapter = null;
	}

	@Override
	public void initComponentEvent() {

	}

	private void refreshUserInfo() {
		// The header fields are injected only once createHeaderView has run, so before that this
		// method does nothing.
		if (userCoinView != null) {
			UserEntity userInfo = OwnApplicationLike.getUserInfo();
			// Integer division by 100, so a gold value of 250 shows as 2.
			userCoinView.setText(String.valueOf(userInfo.userGold.gold / 100));
			if (!DensityHelper.isEmpty(userInfo.avatar_url)) {
				avatarView.setImageURI(ImageLoader.getUri(userInfo.avatar_url));
			} else {
				avatarView.setImageURI(ImageLoader.getResUri(R.drawable.default_head));
			}
			userNameView.setText(DensityUtil.getDisplayName(userInfo));
			signTitleView.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		// Restarts the carousel with a fresh 5-second delay, clearing any pending step first so
		// two chains never overlap.
		if (adList != null && adList.size() > 0) {
			autoScrollHandler.removeCallbacksAndMessages(null);
			autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
		}
		refreshUserInfo();

		// Only the first resume asks UserManager to refresh the user; later header updates arrive
		// as UserInfoChangedEvent.
		if (firstResume) {
			UserManager.refreshUser();
			firstResume = false;
		}
		// Labels are recomputed on every resume so that, after returning from a course, each row
		// shows the catalog now saved or unlocked.
		if (seriesList != null && seriesList.size() > 0) {
			for (int i = 0; i < seriesList.size(); i++) {
				loadCourseProgress(seriesList.get(i), i);
			}
			if (seriesAdapter != null) {
				seriesAdapter.notifyDataSetChanged();
			}

		}
		super.onResume();
	}

	/**
	 * Refreshes the header and unlock state, then redraws the rows; the labels already stored on
	 * each series are not recomputed here.
	 */
	public void onEventMainThread(UserInfoChangedEvent event) {
		refreshUserInfo();
		progressChecker.refresh();
		if (seriesAdapter != null) {
			seriesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		// Stops auto-scroll while paused; onResume starts it again.
		autoScrollHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * Cleared on the first onResume so the user refresh runs once per fragment instance.
	 */
	boolean firstResume = true;

	@Override
	protected void onVisible() {
		super.onVisible();
		if (adList != null && adList.size() > 0) {
			autoScrollHandler.removeCallbacksAndMessages(null);
			autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
		}
	}

	@Override
	protected void onInvisible() {
		super.onInvisible();
		autoScrollHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void initComponentValue() {
		loadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener() {
			@Override
			public void onReload() {
				loadingView.showLoading("正在加载课程资源，请稍候...");
				// A retry repeats only the series request; its success then moves on to ads as on
				// first load.
				executeRequest(RequestFactory.create(201, 2), HomeCourseFragment.this);
			}
		});

		// The loading overlay appears only when there is nothing to show yet; an already filled
		// list stays visible while the request refreshes it.
		if (seriesList == null || seriesList.size() == 0) {
			seriesList = new ArrayList<>();
			loadingView.showLoading("正在加载课程资源，请稍候...");
		}
		executeRequest(RequestFactory.create(201, 2), this);
	}

	/**
	 * Builds a fresh adapter and header each time it runs; it is reached from the ad reply or ad
	 * failure, which the series response triggers only while seriesAdapter is null.
	 */
	private void initListView() {
		seriesAdapter = new CourseSerieAdapter();
		View headerView = createHeaderView();
		listView.addHeaderView(headerView);
		View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.course_empty, listView, false);
		listView.setEmptyView(emptyView);
		if (adList != null && adList.size() > 0) {
			adLayout.setVisibility(View.VISIBLE);
			// Starting far from 0 on the endless pager lets the user swipe backward; page 3000
			// shows ad 3000 % size, for example ad 0 with 4 ads or ad 4 with 7.
			headerPager.setCurrentItem(3000);
			autoScrollHandler.removeCallbacksAndMessages(null);
			autoScrollHandler.sendEmptyMessageDelayed(1, 5000);
		}
		listView.setAdapter(seriesAdapter);
		seriesAdapter.notifyDataSetChanged();
	}

	private View createHeaderView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.frame_extra_header, listView, false);
		// Injects the header's fields from this newly inflated view, which is why refreshUserInfo
		// only takes effect from here on.
		ViewUtils.inject(this, view);
		// Creates one dot per ad now in adList, so the dot count matches the ads at header
		// creation.
		initPageIndicator();
		refreshUserInfo();
		touchOutsideLayout.setView(headerPager);
		final ScalePageTransformer scalePageTransformer = new ScalePageTransformer();
		headerPager.setPageTransformer(true, scalePageTransformer);
		headerPager.setOffscreenPageLimit(2);
		headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Highlights the dot at position % adList.size(); with no ads there are no dots,
				// so the loop body and its modulo never run.
				for (int index = 0; index < pageIndicatorLayout.getChildCount(); index++) {
					if (index == position % adList.size()) {
						pageIndicatorLayout.getChildAt(index).setBackgroundResource(R.drawable.round_p);
					} else {

						pageIndicatorLayout.getChildAt(index).setBackgroundResource(R.drawable.round_gray_point);
					}
				}

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {


			}
		});
		headerPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Endless count: each page position maps onto adList by modulo, so paging never
				// reaches an end.
				return Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = LayoutInflater.from(getContext()).inflate(R.layout.frame_extra_header_item, container, false);
				ScaleDraweeView draweeView = (ScaleDraweeView) v.findViewById(R.id.sdv_img);
				// The ad is chosen by modulo, so with 4 ads page 3005 shows ad 1.
				draweeView.setImageURI(ImageLoader.getUri(adList
						.get(position % adList.size()).image_url));
				// The ad travels on the view's tag so the click handler knows which one was
				// tapped.
				draweeView.setTag(adList.get(position % adList.size()));
				draweeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CourseAdEntity adEntity = (CourseAdEntity) v.getTag();
						if (!TextUtils.isEmpty(adEntity.jump_op)) {
							try {
								// jump_op holds a JSON jump description; the series list is handed
								// over before jumping, and any parse or jump exception is printed
								// and the tap has no further effect.
								JumpOpEntity opEntity = JsonHp.fromJson(adEntity.jump_op, JumpOpEntity.class);
								JumpOpHelper.setCourseSeries(seriesList);
								JumpOpHelper.handleJump(getActivity(), opEntity, false);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});

				container.addView(v);

				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// instantiateItem returns the page view itself, so that view is what gets removed.
				if (object instanceof View) {
					container.removeView((View) object);
				}
			}

			@Override
			public int getItemPosition(Object object) {

				return super.getItemPosition(object);
			}
		});
		return view;
	}

	private void initPageIndicator() {
		// Clearing first keeps dots from piling up when the header is rebuilt.
		pageIndicatorLayout.removeAllViews();
		int adSize = adList.size();
		if (adSize > 0) {
			for (int i = 0; i < adSize; i++) {
				View pointView = new View(getContext());
				pointView.setBackgroundResource(R.drawable.round_gray_point);
				// Each dot is 6 dp square with 5 dp margins on both sides, so neighbouring dots
				// sit 10 dp apart.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityHelper.dpToPx(getContext(), 6), DensityHelper.dpToPx(getContext(), 6));
				lp.leftMargin = DensityHelper.dpToPx(getContext(), 5);
				lp.rightMargin = DensityHelper.dpToPx(getContext(), 5);
				pointView.setLayoutParams(lp);
				pageIndicatorLayout.addView(pointView);
			}
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_sign_title:
				// Opens the weekly standard page in the common web view.
				CommonWebViewActivity.start(getActivity(), "https://student.example/app/stu-app/views/week-reach-standard/week-reach-standard.html", true);
				break;
			default:
				break;
		}

	}

	@Override
	public void onSuccess(Request request, Response response) {
		if (response.isSuccess()) {
			switch (request.getType()) {
				case 201:
					// Labels are computed before the redraw so each row shows its current catalog.
					seriesList = (List<CourseSerieEntity>) response.getData();
					if (seriesList != null && seriesList.size() > 0) {
						for (int i = 0; i < seriesList.size(); i++) {
							loadCourseProgress(seriesList.get(i), i);
						}
					}
					// An existing adapter means the list is already built and a redraw is enough;
					// otherwise the ad request follows, and its result builds the list.
					if (seriesAdapter != null) {
						seriesAdapter.notifyDataSetChanged();
					} else {
						if (!needReload) {
							executeRequest(RequestFactory.create(200, 18), this);
						}
					}
					// The reload mark holds for one response only, so a later retry builds it.
					needReload = false;
					break;
				case 200:
					adList = (List<CourseAdEntity>) response.getData();
					initListView();
					loadingView.hideLoading();
					break;
			}
		} else {
			// A reply marked unsuccessful passes the current list and the server message to the
			// loading view.
			loadingView.showFailure(seriesList, response.getMessage());
		}
	}

	@Override
	public void onFailure(Request request, String errMsg) {
		switch (request.getType()) {
			case 201:
				// A network failure on the series request shows an error, from which the reload
				// listener can retry.
				loadingView.showError(errMsg);
				break;
			case 200:
				// Without ads the list is still built from whatever adList already holds; the
				// context check skips this once the fragment is detached.
				if (getContext() != null) {
					loadingView.hideLoading();
					initListView();
				}
				break;
		}
	}

	/**
	 * 课程目录状态更改通知
	 */
	public void onEventMainThread(CatalogStatusEvent event) {
		// Marks the next series response as a reload, so a response that finds no adapter
		// refreshes the data without starting the ad request.
		needReload = true;
		executeRequest(RequestFactory.create(201, 2), this);
	}

	/**
	 * Produces one row per series, reading the fragment's seriesList on each call.
	 */
	public class CourseSerieAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public Object getItem(int position) {
			return getSerie(position);
		}

		@Override
		public int getCount() {
			return seriesList.size();
		}

		public CourseSerieEntity getSerie(int i) {
			return seriesList.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SerieViewHolder serieViewHolder = null;
			CourseSerieEntity serieEntity = getSerie(position);
			// Row views and their holders are recycled, so every field below must be set again for
			// each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.frame_extra_item, parent, false);
				serieViewHolder = new SerieViewHolder(convertView);
				convertView.setTag(serieViewHolder);
			} else {
				serieViewHolder = (SerieViewHolder) convertView.getTag();
			}
			//课程系列title
			serieViewHolder.titleView.setText(serieEntity.series_name);
			serieViewHolder.bgImageView.setImageURI(ImageLoader.getUri(serieEntity.serirs_icon_url));
			serieViewHolder.itemLayout.setOnClickListener(this);
			// The series on the tag tells onClick which row was tapped.
			serieViewHolder.itemLayout.setTag(serieEntity);
			//二级课程title
			serieViewHolder.titleSecondView.setText(serieEntity.course_title);
			//课程小图标
			serieViewHolder.iconView.setImageURI(ImageLoader.getUri(serieEntity.last_img_url));
			//课程最后学习的目录
			serieViewHolder.courseTitleView.setText(serieEntity.catalog_text);

			return convertView;
		}


		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rl_course_item:
					CourseSerieEntity serieEntity = (CourseSerieEntity) v.getTag();
					// Opens the course path screen for the tapped series.
					CoursePathActivity.launch(getContext(), serieEntity);
					break;
			}
		}

		class SerieViewHolder {
			@ViewInject(R.id.tv_title)
			TextView titleView;
			@ViewInject(R.id.sdv_course_bg)
			SimpleDraweeView bgImageView;
			@ViewInject(R.id.tv_title_second)
			TextView titleSecondView;
			@ViewInject(R.id.sdv_course_icon)
			SimpleDraweeView iconView;
			@ViewInject(R.id.tv_course_title)
			TextView courseTitleView;
			@ViewInject(R.id.rl_course_item)
			RelativeLayout itemLayout;

			/**
			 * Binds the annotated fields to the row's views.
			 */
			SerieViewHolder(View v) {
				ViewUtils.inject(this, v);
			}
		}
	}

	/**
	 * 计算课程系列当前展示的学习位置：
	 * 1.有上次保存的目录就使用它
	 * 2.否则从推荐课程起取第一个已解锁且未学完的目录
	 * 3.再没有就取最后一个已学完的目录，都没有则显示测试
	 */
	private void loadCourseProgress(CourseSerieEntity serieEntity, int index) {
		//如果是测试课，
		if (serieEntity.level_test_course.recommend_course_id == 0) {
			// A recommended course id of 0 makes the series show the level test.
			setCourseLabels(index, "Test", serieEntity.level_test_course.image_url, "英语水平测试");
		} else {
			//其他课程系列
			int saved_catalog_id = PreferenceUtils.getInt(getActivity(), "key_course_last_position_id" + serieEntity.series_type + "_" + OwnApplicationLike.getUserId(), 0);
			if (saved_catalog_id <= 0) {//第一次进入
				boolean success = false;
				for (int i = 0; i < serieEntity.course_info.size(); i++) {
					// Skips courses before the recommended one; with course ids 11, 12 and 13 and
					// recommendation 12, the scan starts at index 1.
					if (i >= findTestCourseIndex(serieEntity)) {
						CourseEntity courseEntity = serieEntity.course_info.get(i);
						for (int j = 0; j < courseEntity.course_catalog_list.size(); j++) {
							CourseCatalogEntity catalogEntity = courseEntity.course_catalog_list.get(j);
							//已解锁未学习的
							if (courseEntity.course_catalog_list.get(j).study_status != 2) {
								if (this.progressChecker.isUnlocked(courseEntity.course_catalog_list.get(j))) {
									setCourseLabels(index, courseEntity.title, catalogEntity.image_url, catalogEntity.catalog_en_text);
									PreferenceUtils.putInt(getActivity(), "key_course_last_position_id" + serieEntity.series_type + "_" + OwnApplicationLike.getUserId(), courseEntity.course_catalog_list.get(j).catalog_id);
									success = true;
									break;
								}

							}
						}
						// Leaves the outer loop as well once a catalog is found.
						if (success) {
							break;
						}
					}
				}
				if (!success) {
					// Scans every course; each studied catalog overwrites the labels and the saved
					// id, so the last studied catalog in list order wins.
					for (int i = 0; i < serieEntity.course_info.size(); i++) {

						CourseEntity courseEntity = serieEntity.course_info.get(i);
						for (int j = 0; j < courseEntity.course_catalog_list.size(); j++) {
							CourseCatalogEntity catalogEntity = courseEntity.course_catalog_list.get(j);
							if (courseEntity.course_catalog_list.get(j).study_status == 2) {
								//解锁的话最后一个已学过的
								setCourseLabels(index, courseEntity.title, catalogEntity.image_url, catalogEntity.catalog_en_text);
								PreferenceUtils.putInt(getActivity(), "key_course_last_position_id" + serieEntity.series_type + "_" + OwnApplicationLike.getUserId(), courseEntity.course_catalog_list.get(j).catalog_id);
								success = true;
							}
						}
					}
				}
				//一个都没解锁就锁定测试
				if (!success) {
					// Falls back to the level test when no catalog qualified; nothing is saved, so
					// the search runs again on the next call.
					setCourseLabels(index, "Test", serieEntity.level_test_course.image_url, "英语水平测试");
				}
			} else {
				// The break below leaves only the inner loop, so if the saved id appears in more
				// than one course, the last one wins; with no match the labels stay as they were.
				for (int i = 0; i < serieEntity.course_info.size(); i++) {
					CourseEntity courseEntity = serieEntity.course_info.get(i);
					for (int j = 0; j < courseEntity.course_catalog_list.size(); j++) {
						CourseCatalogEntity catalogEntity = courseEntity.course_catalog_list.get(j);
						if (courseEntity.course_catalog_list.get(j).catalog_id == saved_catalog_id) {

							setCourseLabels(index, courseEntity.title, catalogEntity.image_url, catalogEntity.catalog_en_text);
							break;
						}
					}
				}
			}
		}


	}

	/**
	 * index must be the series' position in seriesList; every caller passes it together with
	 * seriesList.get(index).
	 */
	private void setCourseLabels(int index, String course_title, String last_img_url, String catalog_text) {
		seriesList.get(index).last_img_url = last_img_url;
		seriesList.get(index).course_title = course_title;
		seriesList.get(index).catalog_text = catalog_text;
	}

	/**
	 * Returns the index of the course whose id matches the recommended id, or 0 when none does, so
	 * the scan then covers every course.
	 */
	private int findTestCourseIndex(CourseSerieEntity serieEntity) {
		for (int i = 0; i < serieEntity.course_info.size(); i++) {
			if (serieEntity.level_test_course.recommend_course_id == serieEntity.course_info.get(i).course_id) {
				return i;
			}
		}
		return 0;
	}
}
